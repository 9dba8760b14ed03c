package com.welronia.yp.onepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import backend.BackendServer;
import backend.Callbacks;

import com.welronia.yp.onepass.callback.QPResultCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QPOnePassTest {
    private Application app;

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
        app = RuntimeEnvironment.getApplication();
        QPOnePass.debug = false;
    }

    /** Collects one outcome: "ok" or "fail", then the JSON. */
    static class Result implements QPResultCallback {
        final AtomicReference<String[]> value = new AtomicReference<>();

        @Override
        public void onSuccess(String result) {
            value.set(new String[]{"ok", result});
        }

        @Override
        public void onFail(String error) {
            value.set(new String[]{"fail", error});
        }

        JSONObject await(String outcome) throws Exception {
            String[] got = Callbacks.await(value);
            assertNotNull("no callback", got);
            assertEquals(got[1], outcome, got[0]);
            return new JSONObject(got[1]);
        }
    }

    private JSONObject requestToken(String appId, String phone, String outcome) throws Exception {
        Result result = new Result();
        QPOnePass.getInstance().init(app, appId).requestToken(phone, result);
        return result.await(outcome);
    }

    @Test
    public void requestTokenSubmitsHelperTokenAndAnswersCid() throws Exception {
        JSONObject answer = requestToken("qp-demo-app", "13800138000", "ok");
        assertEquals("gt-demo-7f3a", PrefsStore.getInstance(app).getJyAppId());
        JSONObject submitted = BackendServer.lastBody("/api/oneverify/submitToken");
        assertEquals(answer.getString("cid"), submitted.getString("cid"));
        assertEquals(answer.getString("token"), submitted.getString("token"));
        assertEquals(answer.getString("process_id"), submitted.getString("process_id"));
        assertEquals("13800138000", submitted.getString("phone"));
        Map<String, Object> payload = new HashMap<>();
        payload.put("cid", OnePassApi.startOneVerify(app, "qp-demo-app").getBody().getString("cid"));
        payload.put("token", "t");
        assertEquals("success", OnePassApi.submitToken(payload).getBody().getString("msg"));
    }

    @Test
    public void phoneRefusedByHelperFailsWithItsJson() throws Exception {
        assertEquals("phone must have 11 digits", requestToken("qp-demo-app", "1380013", "fail").getString("msg"));
    }

    @Test
    public void unknownAppIdFailsWithStatusAndMessage() throws Exception {
        JSONObject answer = requestToken("no-such-app", "13800138000", "fail");
        assertEquals(400, answer.getInt("status"));
        assertEquals("unknown appId", answer.getString("msg"));
    }

    @Test
    public void getPhoneAndCancelReachHelper() throws Exception {
        OnePassClient client = QPOnePass.getInstance().init(app, "qp-demo-app");
        Result result = new Result();
        client.requestToken("13600136000", result);
        result.await("ok");
        assertEquals("13600136000", client.getPhone());
        client.cancel();
        assertNull(client.getPhone());
    }

    @Test
    public void smsCodeFromServerVerifiesAndWrongCodeFails() throws Exception {
        QPOnePass.getInstance().init(app, "qp-demo-app");
        Result started = new Result();
        QPOnePass.getInstance().startSmsVerify("register", "13500135000", started);
        String cid = started.await("ok").getString("cid");
        String code = BackendServer.smsCode("13500135000");
        Result wrong = new Result();
        QPOnePass.getInstance().verifySmsCode(cid, code.equals("000000") ? "111111" : "000000", wrong);
        JSONObject refused = wrong.await("fail");
        assertEquals(400, refused.getInt("status"));
        assertEquals("wrong verification code", refused.getString("msg"));
        Result right = new Result();
        QPOnePass.getInstance().verifySmsCode(cid, code, right);
        assertEquals("success", right.await("ok").getString("msg"));
        Result unknownApp = new Result();
        QPOnePass.getInstance().init(app, "no-such-app");
        QPOnePass.getInstance().startSmsVerify("register", "13500135000", unknownApp);
        assertEquals(400, unknownApp.await("fail").getInt("status"));
        long now = System.currentTimeMillis();
        JSONObject body = OnePassApi.startSmsVerify("register", "no-such-app", "13500135000", now).getBody();
        assertTrue(Math.abs(Long.parseLong(body.getString("timestamp")) - now) < 60000);
    }

    @Test
    public void commonHeadersReachServer() throws Exception {
        requestToken("qp-demo-app", "13800138000", "ok");
        String path = "/api/oneverify/start";
        assertTrue(BackendServer.lastHeader(path, "User-Agent").length() > 0);
        assertTrue(BackendServer.lastHeader(path, "x-params").contains("captchaId=qp-demo-app;"));
        assertTrue(BackendServer.lastHeader(path, "x-params").contains("sdkVersion=2.0.3;"));
    }

    @Test
    public void debugTurnsLoggingOnAndOff() throws Exception {
        requestToken("no-such-app", "13800138000", "fail");
        assertTrue(ShadowLog.getLogsForTag("onepass_log").isEmpty());
        QPOnePass.debug = true;
        requestToken("no-such-app", "13800138000", "fail");
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("onepass_log").get(0).type);
    }
}
