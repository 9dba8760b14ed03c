/*
 * Stores a random device id in the ".duid" file and a device record map in the ".dinf" file, both
 * through FileUtil in the app's directory. collect loads the record, remembers when it was last
 * filled, and hands it to CheckThread. collectInfo fills the record's "info" with hardware values
 * and ids from two IdProviders, then stamps "time". refresh and updateDuid change single keys, and
 * saveInfo writes the record back. isCollectionDue gates collection on the remote di setting and
 * its gap.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

/**
 * Keeps the device id and the device record, and collects device information into the record
 * when the settings ask for it. CheckThread runs the collection.
 */
final class DeviceProbe {
    /**
     * Static, so one lock object is shared by every DeviceProbe.
     */
    static final Object lock = new Object();

    boolean active;
    private long lastCollection;
    private final Context context = AppContext.getContext();

    /**
     * Returns the stored device id, or an empty string.
     */
    final String loadDeviceId() {
        Object id = FileUtil.readObject(path(".duid"));
        // A missing file or a non-String value both give "".
        return id instanceof String ? (String) id : "";
    }

    final String createDeviceId() {
        // The UUID's 32 hex digits without the dashes. It is written to ".duid" before it is
        // returned.
        String id = UUID.randomUUID().toString().replace("-", "");
        FileUtil.writeObject(path(".duid"), id);
        return id;
    }

    final void collect() {
        HashMap record = (HashMap) FileUtil.readObject(path(".dinf"));
        if (record == null) {
            record = new HashMap();
        }
        Object time = record.get("time");
        // With no stored Long time this is 0. The elapsed time then counts from the epoch, so
        // collection is due as soon as di is enabled and the gap is shorter than that.
        lastCollection = time instanceof Long ? (Long) time : 0L;
        new CheckThread(this, record).start();
    }

    /**
     * Only checks that "info" is present, not how old it is.
     */
    static boolean hasCachedInfo(DeviceProbe probe, HashMap record) {
        return record.get("info") != null;
    }

    final boolean isCollectionDue() {
        return RemoteSettings.isDiEnabled()
                && System.currentTimeMillis() - lastCollection >= RemoteSettings.getDiGapMillis();
    }

    static void collectInfo(DeviceProbe probe, HashMap record) {
        AppInfo appInfo = AppInfo.getInstance(probe.context);
        HashMap info = new HashMap();
        info.put("model", AppInfo.getModel());
        info.put("manufacturer", AppInfo.getManufacturer());
        info.put("osVersion", AppInfo.getOsVersion());
        info.put("sdkInt", AppInfo.getSdkVersion());
        info.put("resolution", appInfo.getScreenResolution());
        info.put("androidId", appInfo.getAndroidId(true));
        info.put("uuid", appInfo.getUuid());
        info.put("serial", appInfo.getSerial(true));
        info.put("mac", appInfo.getWifiMac(true));
        info.put("rom", appInfo.getRomVersion());
        info.put("uiMode", appInfo.getUiModeName());
        info.put("tablet", appInfo.isTablet());
        info.put("storage", appInfo.getStorageInfo());
        info.put("memory", appInfo.getMemoryInfo());
        // PropertyIdProvider is asked first, so its non-empty ids win. The reflection provider
        // fills only the keys still missing. For example, an oaid of "" from the first provider
        // and "x" from the second leaves "x".
        IdProvider[] providers = {new PropertyIdProvider(probe.context), new ReflectIdProvider(probe.context)};
        for (IdProvider provider : providers) {
            if (provider.isSupported()) {
                IdResult ids = provider.getIds();
                putIfAbsent(info, "oaid", ids.oaid);
                putIfAbsent(info, "vaid", ids.vaid);
                putIfAbsent(info, "aaid", ids.aaid);
                putIfAbsent(info, "udid", ids.udid);
            }
        }
        record.put("info", info);
        // This stamp is what the next collect reads back into lastCollection.
        record.put("time", Long.valueOf(System.currentTimeMillis()));
    }

    /**
     * Updates the values that change between runs; true if any of them changed.
     */
    final boolean refresh(HashMap record) {
        AppInfo appInfo = AppInfo.getInstance(context);
        boolean changed = update(record, "network", appInfo.getNetworkType());
        // The appVersion update sits on the left of the ||, so it runs even when the network
        // already changed. Putting changed first would skip it.
        return update(record, "appVersion", appInfo.getVersionName()) || changed;
    }

    static void updateDuid(DeviceProbe probe, HashMap record, String duid) {
        String id = RemoteSettings.fetchDeviceId();
        // The record is only written when the id fetched from RemoteSettings differs from the one
        // passed in.
        if (!id.equals(duid)) {
            record.put("duid", id);
        }
    }

    static void saveInfo(DeviceProbe probe, HashMap record) {
        FileUtil.writeObject(probe.path(".dinf"), record);
    }

    private static boolean update(HashMap record, String key, Object value) {
        // Null-safe equality: a null value matches a missing key, so nothing is stored and false
        // is returned.
        if (value == null ? record.get(key) == null : value.equals(record.get(key))) {
            return false;
        }
        record.put(key, value);
        return true;
    }

    private static void putIfAbsent(HashMap info, String key, String value) {
        if (value != null && !value.isEmpty() && info.get(key) == null) {
            info.put(key, value);
        }
    }

    private String path(String name) {
        return FileUtil.getFile(context, name).getAbsolutePath();
    }
}
