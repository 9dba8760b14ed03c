/*
 * Process-wide holder of the SDK config map. Loading the class starts an asynchronous init
 * request. After that, request answers from memory, then from MapCache, and otherwise leaves the
 * caller in pendingCallback for ConfigLoadCallback to answer.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.util.HashMap;

public final class ConfigLoader {
    private static ConfigLoader instance = new ConfigLoader();

    HashMap config = null;
    volatile boolean loaded = false;
    ResultCallback pendingCallback;

    private ConfigLoader() {
        load();
    }

    public static ConfigLoader getInstance() {
        return instance;
    }

    private void load() {
        loaded = false;
        SdkConfig.initSdk(new ConfigLoadCallback(this));
    }

    public final void request(ResultCallback callback) {
        // Stored before any check so that a load still running can reach this caller, and cleared
        // once the caller is answered here.
        pendingCallback = callback;

        if (config == null) {
            HashMap cached;
            if ((cached = MapCache.load()) == null) {
                // Retry only when the previous load has already finished
                if (loaded) {
                    load();
                }
                return;
            }
            config = cached;
            callback.onSuccess(config);
            pendingCallback = null;
        } else {
            callback.onSuccess(config);
            pendingCallback = null;
        }
    }
}
