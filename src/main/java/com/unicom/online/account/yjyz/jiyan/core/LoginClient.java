/*
 * Public entry point. The constructor records the context and app keys, touches ConfigLoader so
 * its config request starts early, and builds the LoginManager that login and setMode forward to.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.content.Context;

import com.unicom.online.account.yjyz.LoginCallback;

public final class LoginClient {
    private LoginManager manager;

    public LoginClient(Context context, String appId, String appKey) {
        AppContext.init(context, appId, appKey, StringTable2.get(57), "2.0.9", 20009);
        ConfigLoader.getInstance();
        this.manager = new LoginManager(context);
    }

    public final void login(LoginCallback callback) {
        // A null callback is ignored and no login starts.
        if (callback == null) return;
        LoginCallbackAdapter callbackAdapter = new LoginCallbackAdapter(callback);
        this.manager.login(callbackAdapter);
    }

    public final void setMode(int mode) {
        this.manager.setMode(mode);
    }
}
