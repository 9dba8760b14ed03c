/*
 * Runs ProbeThread over a device record planted in .dinf and checks what it refreshes, collects
 * and stores, depending on the settings "di" and "digap". probe saves the settings, writes the
 * record, sets the file's time to 1000, runs the thread and waits; if the time is still 1000,
 * nothing was written. The last test checks how saveConfig's keys and a .dddi file decide the
 * flags and the gap that RemoteSettings reports.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceProbeTest {
    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new LoginClient(app, "qp-demo-app", "qp-demo-key");
        Waits.settle(); // offline, the start's settings load fails; let it and its probe finish
    }

    private static HashMap map(Object... pairs) {
        HashMap map = new HashMap();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Runs a probe over the record; returns the stored record, or null when nothing was stored. */
    private HashMap probe(HashMap settings, HashMap record) throws Exception {
        RemoteSettings.saveConfig(settings);
        File file = FileUtil.getFile(app, ".dinf");
        FileUtil.writeObject(file.getAbsolutePath(), record);
        file.setLastModified(1000);
        new ProbeThread().start();
        Waits.settle();
        // A changed modification time shows the probe rewrote the file, and only then is the
        // record read back.
        return file.lastModified() == 1000 ? null : (HashMap) FileUtil.readObject(file.getAbsolutePath());
    }

    private static long ago(long millis) {
        return System.currentTimeMillis() - millis;
    }

    @Test
    public void dueProbeCollectsRefreshesKeepsDeviceIdAndStores() throws Exception {
        // 90 s old against a 60 s gap means the probe is due: info is collected, time renewed and
        // duid set to the current device id.
        long old = ago(90000);
        HashMap record = probe(map("di", "1", "digap", "60"), map("time", old, "duid", "old"));
        assertTrue(((Map) record.get("info")).containsKey("model"));
        assertNotEquals(old, record.get("time"));
        assertTrue(record.containsKey("network"));
        assertEquals(RemoteSettings.getDeviceId(), record.get("duid"));
    }

    @Test
    public void recordWithInfoIsCollectedAgainEvenWhenNotDue() throws Exception {
        // No di flag and a fresh time, yet an existing "info" key is enough to collect again.
        HashMap record = probe(map(), map("info", map(), "time", ago(0)));
        assertTrue(((Map) record.get("info")).containsKey("model"));
        assertEquals(RemoteSettings.getDeviceId(), record.get("duid"));
    }

    @Test
    public void notDueProbeOnlyRefreshes() throws Exception {
        // 30 s old is under the 60 s gap, so no info or duid is added; only network and appVersion
        // are refreshed, with "0" replaced by the real version.
        HashMap record = probe(map("di", "1", "digap", "60"), map("time", ago(30000), "appVersion", "0"));
        assertNull(record.get("info"));
        assertNull(record.get("duid"));
        assertTrue(record.containsKey("network"));
        assertEquals(AppInfo.getInstance(app).getVersionName(), record.get("appVersion"));
    }

    @Test
    public void unchangedRecordIsNotStored() throws Exception {
        AppInfo info = AppInfo.getInstance(app);
        // The record already holds the current network and version, so nothing changes and the
        // file is not rewritten.
        assertNull(probe(map(), map("network", info.getNetworkType(), "appVersion", info.getVersionName())));
    }

    @Test
    public void settingsFlagsDddiAndDigap() {
        RemoteSettings.saveConfig(map());
        assertTrue(RemoteSettings.isEnabled());
        assertFalse(RemoteSettings.isLnoEnabled());
        assertFalse(RemoteSettings.isDiEnabled());
        // With no "digap" the gap is 2592000000 ms, that is 30 days; "digap" is given in seconds,
        // so "60" gives 60000 ms.
        assertEquals(2592000000L, RemoteSettings.getDiGapMillis());
        RemoteSettings.saveConfig(map("lno", "1", "di", "1", "digap", "60"));
        assertTrue(RemoteSettings.isLnoEnabled());
        assertTrue(RemoteSettings.isDiEnabled());
        assertEquals(60000L, RemoteSettings.getDiGapMillis());
        // "to" = "1" turns every flag off even though lno and di are set.
        RemoteSettings.saveConfig(map("to", "1", "lno", "1", "di", "1"));
        assertFalse(RemoteSettings.isEnabled());
        assertFalse(RemoteSettings.isLnoEnabled());
        assertFalse(RemoteSettings.isDiEnabled());
        // With a .dddi file present, conn "0" turns off isEnabled and di, and an empty config then
        // reports di on, unlike the empty config before the file existed.
        FileUtil.writeObject(FileUtil.getFile(app, ".dddi").getAbsolutePath(), "");
        RemoteSettings.saveConfig(map("conn", "0"));
        assertFalse(RemoteSettings.isEnabled());
        assertFalse(RemoteSettings.isDiEnabled());
        RemoteSettings.saveConfig(map());
        assertTrue(RemoteSettings.isDiEnabled());
    }
}
