package com.unicom.online.account.yjyz.jiyan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.unicom.online.account.yjyz.JiYanEntity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginClientNoCarrierTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void configWithoutCarrierFailsLogin() throws Exception {
        // The lite app's config has no carrier entry, so login fails with -11002 and the
        // carrier-config message.
        LoginClient client = new LoginClient(RuntimeEnvironment.getApplication(), "qp-lite-app", "qp-lite-key");
        JiYanEntity error = (JiYanEntity) CoreCalls.login(client);
        assertEquals(Integer.valueOf(-11002), error.getCode());
        assertEquals("获取运营商配置信息失败", error.getMsg());
    }

    @Test
    public void emptyTokenAnswerIsAnError() throws Exception {
        new LoginClient(RuntimeEnvironment.getApplication(), "qp-lite-app", "qp-lite-key");
        // An empty token answer comes back as an "error" pair holding a Throwable, not a
        // JiYanEntity.
        Object[] result = CoreCalls.fetchToken();
        assertEquals("error", result[0]);
        assertTrue(result[1] instanceof Throwable);
    }
}
