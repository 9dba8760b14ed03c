/*
 * Checks AppInfo's device getters against values planted through Robolectric shadows: build
 * fields, screen size, UI mode, secure settings, installed packages, network type, storage and
 * memory figures, and identifiers kept on disk. Each test sets a shadow value, grants the needed
 * permission or storage state, and then reads the value back through AppInfo, so within a test
 * those setup steps must come before the getter that depends on them. The uuid, serial and MAC
 * tests also read the files behind those values; the serial and MAC files pass through Crypto.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.UiModeManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    /**
     * Static so it outlives the per-test instances; each test's app may be a new Application, and
     * files AppInfo writes are found only under the context it holds.
     */
    static Application first;
    Application app = RuntimeEnvironment.getApplication();
    AppInfo info = AppInfo.getInstance(app);

    {
        if (first == null) first = app; // the context AppInfo keeps
    }

    @Test
    public void deviceValues() {
        // The padded model comes back without its outer spaces, so getModel trims.
        ShadowBuild.setModel(" Pixel 9 ");
        ShadowBuild.setVersionRelease("14");
        assertEquals("Pixel 9", AppInfo.getModel());
        assertEquals("14", AppInfo.getOsVersion());
        // CoreUtilTest expects the same "320x470" in landscape, so the smaller side is reported
        // first whatever the orientation.
        assertEquals("320x470", info.getScreenResolution());
        shadowOf((UiModeManager) info.getSystemService("uimode")).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
        assertEquals("NORMAL", info.getUiModeName());
        Settings.Secure.putString(app.getContentResolver(), "android_id", "aid1");
        // The boolean gates the read: true returns the stored setting, false gives null even
        // though a value exists.
        assertEquals("aid1", info.getAndroidId(true));
        assertNull(info.getAndroidId(false));
        assertTrue(info.isPackageInstalled(app.getPackageName()));
        assertFalse(info.isPackageInstalled("no.such.pkg"));
    }

    /**
     * Plants a connected network of the given type plus a telephony subtype, then returns
     * AppInfo's label for that state.
     */
    String net(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) info.getSystemService("connectivity");
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) info.getSystemService("phone")).setNetworkType(subtype);
        return info.getNetworkType();
    }

    @Test
    public void networkType() {
        // Without ACCESS_NETWORK_STATE the label is "none" even though wifi is connected.
        assertEquals("none", net(ConnectivityManager.TYPE_WIFI, 0));
        shadowOf(app).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
        assertEquals("wifi", net(ConnectivityManager.TYPE_WIFI, 0));
        // Subtypes use TelephonyManager's constants: 13 is LTE and maps to "4G", 3 is UMTS and
        // maps to "3G", 1 is GPRS and maps to "2G".
        assertEquals("4G", net(ConnectivityManager.TYPE_MOBILE, 13));
        assertEquals("3G", net(ConnectivityManager.TYPE_MOBILE, 3));
        assertEquals("2G", net(ConnectivityManager.TYPE_MOBILE, 1));
    }

    @Test
    public void storageAndMemory() {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Arguments are block count, free blocks and available blocks; with ShadowStatFs's
        // 4096-byte block, 10, 5 and 3 give 40960, 20480 and 12288 bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10, 5, 3);
        // The sdcard entry reads this path: 20 blocks × 4096 = 81920 total.
        ShadowStatFs.registerStats(info.getExternalStoragePath(), 20, 6, 4);
        HashMap s = info.getStorageInfo();
        HashMap d = (HashMap) s.get("data");
        assertEquals(40960L, d.get("total"));
        assertEquals(20480L, d.get("free"));
        assertEquals(12288L, d.get("available"));
        assertEquals(81920L, ((HashMap) s.get("sdcard")).get("total"));

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 100;
        mi.totalMem = 400;
        mi.lowMemory = true;
        mi.threshold = 50;
        shadowOf((ActivityManager) info.getSystemService("activity")).setMemoryInfo(mi);
        HashMap m = info.getMemoryInfo();
        assertEquals(100L, m.get("available"));
        assertEquals(400L, m.get("total"));
        // The lowMemory boolean is reported as the long 1, and every memory figure comes back as a
        // Long.
        assertEquals(1L, m.get("isLow"));
        assertEquals(50L, m.get("threshold"));
    }

    @Test
    public void uuidIsKeptAndStored() throws Exception {
        String u = info.getUuid();
        // Parsing and re-printing gives the same string, so getUuid returns a canonical UUID, and
        // the second call returns the same value.
        assertEquals(u, UUID.fromString(u).toString());
        assertEquals(u, info.getUuid());
        // Resolved against first because that is the context AppInfo holds; the uuid is stored as
        // a serialized char array.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(FileUtil.getFile(first, ".mdk")))) {
            assertEquals(u, String.valueOf((char[]) in.readObject()));
        }
    }

    @Test
    public void serialAndMacKeptThroughCrypto() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowBuild.setSerial("SER123");
        assertEquals("SER123", info.getSerial(true));
        File slw = FileUtil.getFileInDir(app, ".slw", true);
        // The stored .slw copy decrypts, with the key from StringTable2 entry 6, to the serial, so
        // getSerial(true) saved what it returned.
        assertEquals("SER123", Crypto.decrypt(StringTable2.get(6), (byte[]) FileUtil.readObject(slw.getPath())));

        File mcw = FileUtil.getFileInDir(app, ".mcw", true);
        // Plants a MAC encrypted under this literal key, with spaces around it; getWifiMac(false)
        // returns it trimmed.
        FileUtil.writeObject(mcw.getPath(), Crypto.encrypt("PLACEHOLDER_KEY0", " a4:5e:60:12:34:56 "));
        assertEquals("a4:5e:60:12:34:56", info.getWifiMac(false));
    }
}
