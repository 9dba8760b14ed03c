package com.unicom.online.account.yjyz.jiyan.core;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Loads the remote settings in the background, once per process; LoadThread does the work.
 */
final class Agent {
    /**
     * Read and set only under the class lock in start, so only the first call starts LoadThread.
     */
    private static boolean started = false;

    ObjectStore store;

    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        new LoadThread(new Agent()).start();
    }

    /**
     * Keeps the time of the previous settings load and stamps the current one.
     */
    final void prepare() {
        // The old stamp is copied before it is overwritten, so both times stay available.
        Object last = store.getObject("load_time");
        if (last != null) {
            store.putObject("previous_load_time", last);
        }
        store.putObject("load_time", Long.valueOf(System.currentTimeMillis()));
    }

    /**
     * Returns the server's settings, or null when the request failed.
     */
    static HashMap fetchConfig() {
        // A one-element array lets the callback hand its value back; post runs on this thread, so
        // it is set before the return.
        final HashMap[] answer = new HashMap[1];
        HttpClient.getInstance().post(ParamsHolder.instance.buildParams(), SdkConfig.host + "/api/gcf",
                new HttpCallback() {
                    @Override
                    public void onSuccess(Object error) {
                    }

                    @Override
                    public void onError(Object result) {
                        // HttpClient delivers the server's answer through onError, so this is the
                        // success path.
                        answer[0] = (HashMap) result;
                    }
                });
        return answer[0];
    }

    /**
     * Turns on each setting named in the comma-separated list and saves the settings.
     */
    static void applyFnc(String fnc) {
        // A copy, so saveConfig swaps in a whole new map rather than changing the one readers
        // hold.
        HashMap settings = new HashMap(RemoteSettings.config);
        // Names are trimmed and blanks skipped: "a, ,b" turns on "a" and "b".
        for (String name : fnc.split(",")) {
            if (!TextUtils.isEmpty(name.trim())) {
                settings.put(name.trim(), "1");
            }
        }
        RemoteSettings.saveConfig(settings);
    }
}
