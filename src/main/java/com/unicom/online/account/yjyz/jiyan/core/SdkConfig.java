/*
 * Holds the API host and starts the token and init requests, each on a new thread so that callers
 * do not block on the network.
 */
package com.unicom.online.account.yjyz.jiyan.core;

public final class SdkConfig {
    public static final String host = AppContext.toBaseUrl("api.service.example");
    private static boolean initialized = false;

    public static void fetchToken(ResultCallback callback) {
        new Thread(new TokenTask(callback)).start();
    }

    public static void initSdk(ResultCallback callback) {
        new Thread(new InitTask(callback)).start();
    }
}
