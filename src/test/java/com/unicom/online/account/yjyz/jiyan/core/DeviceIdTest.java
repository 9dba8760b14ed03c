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
        // Holding Settings2's lock keeps the start's background requests from asking for an id first.
        synchronized (Settings2.class) {
            new LoginClient(app, "qp-demo-app", "qp-demo-key");
            assertEquals("", Settings2.getDeviceId());
            assertFalse(file.exists());
            id = Settings2.fetchDeviceId();
            assertFalse(id.isEmpty());
            assertEquals(id, Settings2.fetchDeviceId());
            assertEquals(id, Settings2.getDeviceId());
            assertEquals(id, FileUtil.readObject2(file.getAbsolutePath()));
        }
        assertEquals(id, ParamsHolder.instance.buildParams().get("duid"));
    }
}
