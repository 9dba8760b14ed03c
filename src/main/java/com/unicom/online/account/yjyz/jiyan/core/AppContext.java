package com.unicom.online.account.yjyz.jiyan.core;

import android.content.Context;

/**
 * Process-wide values of the SDK, set once by LoginClient before anything else runs.
 */
public final class AppContext {
    private static Context context;
    private static String appKey;

    /**
     * The app id and the SDK name and versions identify the caller; only the context and the app
     * key are read later. Also starts the remote settings load, once per process.
     */
    public static void init(Context ctx, String appId, String key, String sdkName, String sdkVersion,
                            int sdkVersionCode) {
        // The application context is kept, so a passed Activity is not held for the process
        // lifetime.
        context = ctx.getApplicationContext();
        appKey = key;
        // Comes last, so both fields are set before the background load starts.
        Agent.start();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String toBaseUrl(String host) {
        return "https://" + host;
    }
}
