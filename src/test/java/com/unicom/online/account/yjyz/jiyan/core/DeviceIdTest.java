/*
 * Checks that RemoteSettings creates a device id only on the first fetch and afterwards returns
 * the same one, keeps it in memory and in the .duid file, and that ParamsHolder puts it into the
 * request params under "duid". Building the LoginClient with the demo app id and key starts the
 * core.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void fetchCreatesOneIdKeepsItAndParamsCarryIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = FileUtil.getFile(app, ".duid");
        String id;
        // Holding RemoteSettings's lock keeps the start's background requests from asking for an id first.
        synchronized (RemoteSettings.class) {
            new LoginClient(app, "qp-demo-app", "qp-demo-key");
            // Before any fetch the id is "" and no .duid file exists.
            assertEquals("", RemoteSettings.getDeviceId());
            assertFalse(file.exists());
            id = RemoteSettings.fetchDeviceId();
            assertFalse(id.isEmpty());
            assertEquals(id, RemoteSettings.fetchDeviceId());
            assertEquals(id, RemoteSettings.getDeviceId());
            assertEquals(id, FileUtil.readObject(file.getAbsolutePath()));
        }
        // Checked after the lock is released, when the start's own work may run again.
        assertEquals(id, ParamsHolder.instance.buildParams().get("duid"));
    }
}
