package com.unicom.online.account.yjyz.jiyan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import backend.BackendServer;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsOffTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void switchedOffSettingsStartNoProbeAndLoadRunsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The lite app's settings carry to=1, so the load starts no probe and no .dinf file is
        // written.
        new LoginClient(app, "qp-lite-app", "qp-lite-key");
        Waits.settle();
        HashMap saved = (HashMap) FileUtil.readObject(FileUtil.getFile(app, ".gcf").getAbsolutePath());
        assertEquals("1", saved.get("to"));
        assertFalse(FileUtil.getFile(app, ".dinf").exists());
        // A second start in the same process loads nothing.
        new LoginClient(app, "qp-lite-app", "qp-lite-key");
        // Checked at once, with no wait: no LoadThread may exist after the second start.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof LoadThread));
    }
}
