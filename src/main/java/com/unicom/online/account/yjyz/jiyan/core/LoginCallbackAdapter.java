/*
 * Adapts the public LoginCallback to ResultCallback. Success and error both reach the same
 * onComplete, so the caller can tell them apart only from the result object.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import com.unicom.online.account.yjyz.LoginCallback;

final class LoginCallbackAdapter implements ResultCallback {
    private LoginCallback callback;

    LoginCallbackAdapter(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        callback.onComplete(result);
    }

    @Override
    public final void onError(Object result) {
        callback.onComplete(result);
    }
}
