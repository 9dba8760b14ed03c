/*
 * Keeps a config map cached both in memory and in a ".gcf" file, and keeps a device id in a static
 * field. Each flag check first loads the map lazily, falling back to an empty map. With no stored
 * config, isEnabled is true and the other flags are off. saveConfig replaces both the in-memory
 * and the file copy.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public final class RemoteSettings {
    static volatile HashMap config = null;
    static String cachedId = null;

    public static synchronized String getDeviceId() {
        // Unlike fetchDeviceId, this loads the id without caching it and never creates one, so it
        // can return an empty value.
        return !TextUtils.isEmpty(cachedId) ? cachedId : new DeviceProbe().loadDeviceId();
    }

    /**
     * Tries the cache, then the stored id, and then creates a new id. The result is cached for
     * later calls.
     */
    public static synchronized String fetchDeviceId() {
        if (TextUtils.isEmpty(cachedId)) {
            cachedId = new DeviceProbe().loadDeviceId();
        }

        if (TextUtils.isEmpty(cachedId)) {
            cachedId = new DeviceProbe().createDeviceId();
        }

        return cachedId;
    }

    public static synchronized void startProbeIfEnabled() {
        if (isEnabled()) {
            new ProbeThread().start();
        }

    }

    public static void saveConfig(HashMap newConfig) {
        // The in-memory map is set before the file is written, so later flag checks use it without
        // rereading the file.
        config = newConfig;
        File file = FileUtil.getFile(AppContext.getContext(), ".gcf");
        FileUtil.writeObject(file.getAbsolutePath(), newConfig);
    }

    public static boolean isEnabled() {
        loadConfig();
        // A missing key reads as "null" through String.valueOf, so an empty map counts as enabled.
        return !String.valueOf(config.get("to")).equals("1") && !String.valueOf(config.get("conn")).equals("0");
    }

    public static boolean isLnoEnabled() {
        loadConfig();
        return isEnabled() && String.valueOf(config.get("lno")).equals("1");
    }

    public static boolean isDiEnabled() {
        loadConfig();
        if(isEnabled()) {
            String di = String.valueOf(config.get("di"));
            // The ".dddi" file existing turns this flag on even when "di" is not "1".
            return di.equals("1") || FileUtil.getFile(AppContext.getContext(), ".dddi").exists();
        } else {
            return false;
        }
    }

    public static long getDiGapMillis() {
        loadConfig();

        try {
            // The "digap" value is in seconds, so "60" gives 60000 ms. A missing or non-numeric
            // value makes parseLong throw, and the fixed fallback is returned.
            return Long.parseLong(String.valueOf(config.get("digap"))) * 1000L;
        } catch (Throwable e) {
            return 2592000000L;
        }
    }

    private static void loadConfig() {
        // The file is read only while no map is cached. Once a map is set, it is not reread until
        // saveConfig replaces it.
        if (config == null) {
            try {
                File file = FileUtil.getFile(AppContext.getContext(), ".gcf");
                config = (HashMap) FileUtil.readObject(file.getAbsolutePath());
            } catch (Throwable e) {
            }
        }

        if (config == null) {
            // A missing or unreadable file leaves an empty map, so the flag checks never call get
            // on null.
            config = new HashMap();
        }

    }
}
