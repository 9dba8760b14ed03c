package com.unicom.online.account.yjyz.jiyan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.unicom.online.account.yjyz.JiYanEntity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginClientUnknownKeyTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void pendingLoginGetsServerErrorAndNextLoginLoadsAgain() throws Exception {
        LoginClient client = new LoginClient(RuntimeEnvironment.getApplication(), "qp-demo-app", "no-such-key");
        // The server's refusal reaches the pending login as -11002, with the server's message at
        // the end.
        JiYanEntity error = (JiYanEntity) CoreCalls.login(client);
        assertEquals(Integer.valueOf(-11002), error.getCode());
        assertTrue(error.getMsg(), error.getMsg().endsWith("unknown appkey"));

        // A failed load keeps no config, so the next login sends a new initSec request.
        JSONObject firstLoad = BackendServer.lastBody("/api/initSec");
        assertTrue(CoreCalls.login(client) instanceof JiYanEntity);
        assertNotSame(firstLoad, BackendServer.lastBody("/api/initSec"));
    }

    @Test
    public void fetchTokenReportsServerError() throws Exception {
        new LoginClient(RuntimeEnvironment.getApplication(), "qp-demo-app", "no-such-key");
        // fetchToken passes the server's status and message through as a JiYanEntity, where login
        // maps them to -11002.
        Object[] result = CoreCalls.fetchToken();
        assertEquals("error", result[0]);
        assertEquals(Integer.valueOf(400), ((JiYanEntity) result[1]).getCode());
        assertEquals("unknown appkey", ((JiYanEntity) result[1]).getMsg());
    }
}
