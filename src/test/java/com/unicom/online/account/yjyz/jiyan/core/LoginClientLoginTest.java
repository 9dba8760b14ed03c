package com.unicom.online.account.yjyz.jiyan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;
import backend.Callbacks;

import com.unicom.online.account.yjyz.JiYanEntity;
import com.unicom.online.account.yjyz.LoginCallback;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginClientLoginTest {
    private LoginClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    @Before
    public void setUp() {
        // The backend stubs take the carrier's phone from this property: 13800138000 masks to
        // 138****8000.
        System.setProperty("stubs.phone", "13800138000");
        client = new LoginClient(RuntimeEnvironment.getApplication(), "qp-demo-app", "qp-demo-key");
    }

    @Test
    public void loginAnswersCarrierResultOnMainThreadAndKeepsConfig() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        // The callback must run on the main looper thread, which is checked below.
        client.login(new LoginCallback() {
            @Override
            public void onComplete(Object value) {
                thread.set(Thread.currentThread());
                result.set(value);
            }
        });
        LoginResult login = (LoginResult) Callbacks.await(result);
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals(32, login.getAccessCode().length());
        assertEquals("138****8000", login.getFakeMobile());
        assertTrue(login.getExp() > System.currentTimeMillis());
        assertEquals(32, login.getSeq().length());

        // The second login reuses the kept config and sends no new initSec, so the last body is
        // the same object.
        JSONObject initRequest = BackendServer.lastBody("/api/initSec");
        assertTrue(CoreCalls.login(client) instanceof LoginResult);
        assertSame(initRequest, BackendServer.lastBody("/api/initSec"));
    }

    @Test
    public void keptConfigAnswersAtOnce() throws Exception {
        CoreCalls.login(client);
        final AtomicReference<Object> answer = new AtomicReference<>();
        // With a config kept, request answers before it returns.
        ConfigLoader.getInstance().request(new ResultCallback() {
            @Override
            public void onSuccess(Object config) {
                answer.set(config);
            }

            @Override
            public void onError(Object error) {
            }
        });
        assertNotNull(answer.get());
    }

    @Test
    public void modeReachesCarrierLogin() throws Exception {
        // The carrier login refuses mode 7 with code 2 and accepts mode 1, which shows the mode is
        // passed through.
        client.setMode(7);
        JiYanEntity error = (JiYanEntity) CoreCalls.login(client);
        assertEquals(Integer.valueOf(2), error.getCode());
        assertEquals("unsupported mode 7", error.getMsg());
        client.setMode(1);
        assertTrue(CoreCalls.login(client) instanceof LoginResult);
    }

    @Test
    public void nullCallbackDoesNothing() throws Exception {
        CoreCalls.login(client);
        // A null callback must not throw when the main looper runs its queued work.
        client.login(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchTokenAnswersDeviceToken() throws Exception {
        Object[] first = CoreCalls.fetchToken();
        assertEquals("ok", first[0]);
        assertEquals(32, ((String) first[1]).length());
        // The token is kept, so a second fetch gives the same value. The token request carries the
        // device id.
        assertEquals(first[1], CoreCalls.fetchToken()[1]);
        assertEquals(RemoteSettings.fetchDeviceId(), BackendServer.lastBody("/api/token/get").getString("duid"));
    }
}
