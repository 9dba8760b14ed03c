package com.unicom.online.account.yjyz.jiyan.core;

import static org.junit.Assert.assertEquals;

import backend.BackendServer;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginClientStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void startLoadsConfigKeepsItAndReportsOnePv() throws Exception {
        new LoginClient(RuntimeEnvironment.getApplication(), "qp-demo-app", "qp-demo-key");
        // Waits for both the config load and the first pv report, which arrive from separate
        // background work.
        CoreCalls.until(() -> ConfigLoader.getInstance().loaded && BackendServer.pvReports().size() > 0);
        JSONObject init = BackendServer.lastBody("/api/initSec");
        // A fresh start sends duid 0 and old=false to initSec.
        assertEquals(0, init.getInt("duid"));
        assertEquals(false, init.getBoolean("old"));
        assertEquals("qp-demo-key", init.getString("appkey"));
        HashMap carrier = (HashMap) ConfigLoader.getInstance().config.get("cuccLogin");
        assertEquals("cu-demo-client", carrier.get("clientId"));
        assertEquals(ConfigLoader.getInstance().config, MapCache.load());
        // Leaves time for any second pv report to arrive. Exactly one must be sent per start.
        Thread.sleep(300);
        assertEquals(1, BackendServer.pvReports().size());
        assertEquals(RemoteSettings.getDeviceId(), BackendServer.pvReports().get(0).getString("duid"));
    }
}
