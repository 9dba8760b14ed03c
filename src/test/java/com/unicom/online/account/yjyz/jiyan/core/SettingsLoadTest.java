package com.unicom.online.account.yjyz.jiyan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import backend.BackendServer;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsLoadTest {

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    private static Object stored(Application app, String key) {
        ObjectStore store = new ObjectStore(app);
        // Opens the same store, in mode 0, that holds the load times.
        store.openStore("top_time", 0);
        return store.getObject(key);
    }

    @Test
    public void startLoadsSettingsWithOneRetryAppliesFncAndStartsProbe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ObjectStore seed = new ObjectStore(app);
        seed.openStore("top_time", 0);
        // A seeded load_time of 5 lets the test see it move to previous_load_time after the load.
        seed.putObject("load_time", 5L);
        // The seeded value is confirmed stored before the start reads it.
        assertTrue(Waits.until(() -> Long.valueOf(5).equals(stored(app, "load_time"))));
        // A seeded id must be sent as duid in the settings request.
        FileUtil.writeObject(FileUtil.getFile(app, ".duid").getAbsolutePath(), "seeded-id");

        new LoginClient(app, "qp-demo-app", "qp-demo-key");
        // The server comes up only after the first request failed, while the load waits to retry.
        assertTrue(Waits.until(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(
                t -> t instanceof LoadThread && t.getState() == Thread.State.TIMED_WAITING)));
        BackendServer.start();
        Waits.settle();

        JSONObject body = BackendServer.lastBody("/api/gcf");
        assertEquals("qp-demo-key", body.getString("appkey"));
        assertEquals("seeded-id", body.getString("duid"));
        HashMap saved = (HashMap) FileUtil.readObject(FileUtil.getFile(app, ".gcf").getAbsolutePath());
        // Settings are saved as strings in .gcf and applied at once: lno=1 turns on isLnoEnabled.
        assertEquals("3600", saved.get("digap"));
        assertEquals("1", saved.get("lno"));
        assertTrue(RemoteSettings.isLnoEnabled());
        // The successful load starts a probe, which stores a record with info.
        HashMap record = (HashMap) FileUtil.readObject(FileUtil.getFile(app, ".dinf").getAbsolutePath());
        assertNotNull(record.get("info"));
        // After a successful load, the old load_time moves to previous_load_time and load_time
        // takes a later value.
        assertTrue(Waits.until(() -> Long.valueOf(5).equals(stored(app, "previous_load_time"))
                && (Long) stored(app, "load_time") > 5));
    }
}
