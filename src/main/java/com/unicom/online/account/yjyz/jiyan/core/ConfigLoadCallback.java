/*
 * Receives the result of the init request started by ConfigLoader.load. It stores a successful
 * config in the loader and in MapCache, and passes either outcome to whichever caller is waiting
 * in pendingCallback.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.util.HashMap;

final class ConfigLoadCallback implements ResultCallback {
    final ConfigLoader owner;

    ConfigLoadCallback(ConfigLoader loader) {
        this.owner = loader;
    }

    @Override
    public final void onSuccess(Object result) {
        owner.config = (HashMap) result;
        MapCache.save(owner.config);
        owner.loaded = true;

        if (owner.pendingCallback != null) {
            owner.pendingCallback.onSuccess(owner.config);
        }
    }

    @Override
    public final void onError(Object error) {
        // Setting loaded on failure too lets the next request with an empty cache start a new
        // load.
        owner.loaded = true;

        if (owner.pendingCallback != null) {
            owner.pendingCallback.onError(error);
        }
    }
}
