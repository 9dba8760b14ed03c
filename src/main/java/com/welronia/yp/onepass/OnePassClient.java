/*
 * Contract for the token-based phone verification client; requestToken reports its outcome through
 * a non-null callback.
 */
package com.welronia.yp.onepass;

import android.support.annotation.NonNull;

import com.welronia.yp.onepass.callback.QPResultCallback;

public interface OnePassClient {

    void requestToken(String phone, @NonNull QPResultCallback callback);

    String getPhone();

    void cancel();
}
