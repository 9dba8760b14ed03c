/*
 * Tests the id providers that read oaid, vaid and aaid from content providers. Ids is registered
 * under the three URIs built from StringTable entries 95 to 97, and a system property named by
 * entry 94 marks support. values maps each URI string to its answer, and setUp clears it so every
 * test starts with no ids. The tests cover support detection, refreshing on change notices, and
 * DeviceProbe.collectInfo adding ids only when a provider is supported.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class IdProviderTest {
    /**
     * Static and concurrent because the provider instances Robolectric creates read the same map
     * the test writes.
     */
    static final Map<String, String> values = new ConcurrentHashMap<>();

    /** Stands in for the device's id providers: answers each URI with its value in "value". */
    public static class Ids extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
            // An unknown URI gives an empty cursor, not null.
            if (values.containsKey(uri.toString())) {
                cursor.addRow(new Object[] {values.get(uri.toString())});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private Application app;
    private Uri[] uris;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        uris = new Uri[] {Uri.parse(StringTable.getString(95)),
                Uri.parse(StringTable.getString(96) + app.getPackageName()),
                Uri.parse(StringTable.getString(97) + app.getPackageName())};
        for (Uri uri : uris) {
            // The same class serves every authority, answering from values by the full URI.
            Robolectric.setupContentProvider(Ids.class, uri.getAuthority());
        }
        values.clear();
    }

    private void setIds(String oaid, String vaid, String aaid) {
        String[] ids = {oaid, vaid, aaid};
        for (int i = 0; i < 3; i++) {
            values.put(uris[i].toString(), ids[i]);
        }
    }

    private static void supported() {
        // Setting this property to "1" makes PropertyIdProvider report itself as supported.
        ShadowSystemProperties.override(StringTable.getString(94), "1");
    }

    @Test
    public void propertyProviderReadsIdsAndTakesChangedValues() {
        supported();
        setIds("o1", "v1", "");
        PropertyIdProvider provider = new PropertyIdProvider(app);
        assertTrue(provider.isSupported());
        assertEquals("o1", provider.getIds().oaid);
        assertEquals("v1", provider.getIds().vaid);
        // An empty aaid falls back to AppInfo's uuid.
        assertEquals(AppInfo.getInstance(app).getUuid(), provider.getIds().aaid);

        setIds("o2", "v2", "a2");
        // After notifyChange on each URI, getIds returns the new values, so the provider rereads
        // on change instead of keeping the first ones.
        for (Uri uri : uris) {
            app.getContentResolver().notifyChange(uri, null);
        }
        assertEquals("o2", provider.getIds().oaid);
        assertEquals("v2", provider.getIds().vaid);
        assertEquals("a2", provider.getIds().aaid);
    }

    @Test
    public void providersWithoutPropertyOrSupplierAreUnsupported() {
        // Without the property, and with nothing for ReflectIdProvider to find, both report
        // unsupported.
        assertFalse(new PropertyIdProvider(app).isSupported());
        assertFalse(new ReflectIdProvider(app).isSupported());
    }

    @Test
    public void collectInfoTakesIdsOnlyFromSupportedProviders() throws Exception {
        // Starts the core and waits for its work to finish before probing.
        new LoginClient(app, "qp-demo-app", "qp-demo-key");
        Waits.settle();
        setIds("o1", "v1", "a1");
        HashMap record = new HashMap();
        DeviceProbe.collectInfo(new DeviceProbe(), record);
        // The ids are set, but without the property they are not added to info.
        assertFalse(((Map) record.get("info")).containsKey("oaid"));

        supported();
        DeviceProbe.collectInfo(new DeviceProbe(), record);
        Map info = (Map) record.get("info");
        assertEquals("o1", info.get("oaid"));
        assertEquals("v1", info.get("vaid"));
        assertEquals("a1", info.get("aaid"));
        // No "udid" is added, even with a supported provider.
        assertFalse(info.containsKey("udid"));
    }
}
