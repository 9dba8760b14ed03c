/*
 * Logs in with the carrier SDK in two steps. First ConfigLoader loads the carrier config through
 * LoginConfigCallback, and only when that succeeds does SDKManager.login run with the stored mode.
 * A code of 0 becomes a LoginResult; any other code becomes a JiYanEntity. A failure while loading
 * the config is passed on unchanged. deliver posts every outcome to the main thread.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.unicom.online.account.sdk.base.module.manager.SDKManager;
import com.unicom.online.account.yjyz.JiYanEntity;

/**
 * Loads the carrier config, then logs in through SDKManager; every result reaches the callback on
 * the main thread.
 */
final class LoginManager {
    /**
     * Read when SDKManager.login actually runs, not when login is called. A setMode call made
     * before the config load finishes still takes effect.
     */
    private int mode;

    /**
     * The context is not kept: the carrier SDK is initialised with AppContext's.
     */
    LoginManager(Context context) {
    }

    final void setMode(int mode) {
        this.mode = mode;
    }

    final void login(final ResultCallback callback) {
        ConfigLoader.getInstance().request(new LoginConfigCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object unused) {
                SDKManager.login(mode, new SDKManager.LoginListener() {
                    @Override
                    public void onResult(int code, String msg, int status, Object response, String seq) {
                        // Only code 0 counts as success. The response and seq go into the
                        // LoginResult unchanged.
                        if (code == 0) {
                            deliver(callback, true, new LoginResult(code, msg, status, response, seq));
                        } else {
                            deliver(callback, false, new JiYanEntity(code, msg, "", ""));
                        }
                    }
                });
            }

            @Override
            public void onError(Object error) {
                deliver(callback, false, error);
            }
        }));
    }

    /**
     * Both success and error go through MainHandler, so the callback never runs on the thread that
     * produced the result.
     */
    private static void deliver(final ResultCallback callback, final boolean success, final Object result) {
        MainHandler.post(0, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
                return true;
            }
        });
    }
}
