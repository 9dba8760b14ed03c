/*
 * Leaves onSuccess and onFail to subclasses. Each auth page hook here does nothing until it is
 * overridden.
 */
package com.welronia.yp.onelogin.callback;

import android.app.Activity;

/**
 * 取号回调, 授权页面的事件可按需重写
 */
public abstract class AbsQPResultCallback implements QPResultCallback {

    public void onPrivacyClick(String privacyName, String privacyUrl) {
    }

    public void onPrivacyCheckBoxClick(boolean checked) {
    }

    public void onAuthWebActivityCreate(Activity activity) {
    }

    public void onAuthActivityCreate(Activity activity) {
    }

    public void onLoginButtonClick() {
    }
}
