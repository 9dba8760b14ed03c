/*
 * Declares what callers use: pre-fetching and requesting a login token with results reported
 * through callbacks, cancelling or closing the authorization page, setting a WebViewClient, and
 * three query methods. OneLoginSdkImpl implements it.
 */
package com.welronia.yp.onelogin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebViewClient;

import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.welronia.yp.onelogin.callback.AbsQPResultCallback;
import com.welronia.yp.onelogin.callback.QPResultCallback;

public interface OneLoginSdk {

    void preGetToken2(@Nullable QPResultCallback resultCallback);

    void requestToken2(@NonNull OneLoginThemeConfig requestThemeConfig, @NonNull final AbsQPResultCallback callback);

    void cancel2();

    void dismissAuthActivity2();

    void setWebViewClient2(WebViewClient webViewClient);

    String getSecurityPhone2();

    String getSimOperator2(Context context);

    boolean isPrivacyChecked2();
}
