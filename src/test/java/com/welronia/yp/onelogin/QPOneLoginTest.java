package com.welronia.yp.onelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebViewClient;

import backend.BackendServer;
import backend.Callbacks;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.welronia.yp.onelogin.callback.AbsQPResultCallback;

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

@RunWith(RobolectricTestRunner.class)
public class QPOneLoginTest {
    private static final String PHONE = "13800138000";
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
        // Stubbed carrier phone. Changing it after a pre-get makes the helper fail, as the -5 test
        // does.
        System.setProperty("stubs.phone", PHONE);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46001");
        // Each test starts with this SIM operator and a cancelled helper, so no pre-get or auth
        // page carries over from an earlier test.
        OneLoginHelper.with().cancel();
    }

    /** Collects one outcome: "ok" or "fail", then the JSON. */
    static class Result extends AbsQPResultCallback {
        /**
         * Set by whichever callback fires. Callbacks.await waits on it.
         */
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
            // The message is the raw answer, so a wrong outcome shows what came back.
            assertEquals(got[1], outcome, got[0]);
            return new JSONObject(got[1]);
        }
    }

    private JSONObject preGet(OneLoginSdk sdk, String outcome) throws Exception {
        Result result = new Result();
        sdk.preGetToken2(result);
        return result.await(outcome);
    }

    private JSONObject requestToken(OneLoginSdk sdk, String outcome) throws Exception {
        Result result = new Result();
        sdk.requestToken2(new OneLoginThemeConfig(), result);
        return result.await(outcome);
    }

    @Test
    public void preGetTokenKeepsProviderAppIdAndAnswersCid() throws Exception {
        // init keeps both the caller's app id and the provider app id the server answered.
        JSONObject answer = preGet(QPOneLogin.getInstance().init(app, "qp-demo-app"), "ok");
        assertEquals(200, answer.getInt("status"));
        assertEquals("CU", answer.getString("operatorType"));
        assertEquals("success", answer.getString("msg"));
        assertTrue(answer.getString("cid").length() > 0);
        assertEquals("gt-demo-7f3a", Prefs.getInstance(app).getString("KEY_JY_APP_ID", ""));
        assertEquals("qp-demo-app", Prefs.getInstance(app).getString("KEY_STRING_APP_ID", ""));
    }

    @Test
    public void preGetTokenWithUnknownAppIdFailsWithServerMessage() throws Exception {
        // For an unknown app id, the server's 400 and message pass through, tagged with the step
        // that failed.
        JSONObject answer = preGet(QPOneLogin.getInstance().init(app, "no-such-app"), "fail");
        assertEquals(400, answer.getInt("status"));
        assertEquals("unknown appId", answer.getString("msg"));
        assertEquals("preGetToken start", answer.getString("method"));
    }

    @Test
    public void requestTokenPreGetsThenSubmitsTokenAndTimings() throws Exception {
        // requestToken2 runs the pre-get itself, then submits the helper's token with the cid and
        // timings.
        JSONObject answer = requestToken(QPOneLogin.getInstance().init(app, "qp-demo-app"), "ok");
        assertEquals("v2.0.3", answer.getString("sdk"));
        // Token, process_id and app_id go to the server but stay out of the caller's answer.
        assertFalse(answer.has("token") || answer.has("process_id") || answer.has("app_id"));
        JSONObject submitted = BackendServer.lastBody("/api/oneget/submitToken");
        assertEquals(answer.getString("cid"), submitted.getString("cid"));
        assertEquals(32, submitted.getString("token").length());
        assertEquals("gt-demo-7f3a", submitted.getJSONObject("pparams").getString("app_id"));
        JSONObject timings = submitted.getJSONObject("extension");
        assertTrue(timings.has("preGetToken") && timings.has("jyRequestToken"));
        // Submitting directly against a fresh cid also succeeds, with any token value.
        Map<String, Object> params = new HashMap<>();
        params.put("cid", ApiClient.startOneGet("qp-demo-app").getBody().getString("cid"));
        params.put("token", "t");
        assertEquals("success", ApiClient.submitToken(params).getBody().getString("msg"));
    }

    @Test
    public void helperFailureDismissesAuthPageAndFailsWithMinusFive() throws Exception {
        OneLoginSdk sdk = QPOneLogin.getInstance().init(app, "qp-demo-app");
        preGet(sdk, "ok");
        // A different phone after the pre-get makes the helper's token call fail. The answer is
        // -5, the auth page is dismissed and privacy is unchecked.
        System.setProperty("stubs.phone", "13900139000");
        JSONObject answer = requestToken(sdk, "fail");
        assertEquals(-5, answer.getInt("errorCode"));
        assertEquals(ErrorMessages.getErrorMessage(-5), answer.getString("extra_msg"));
        assertFalse(sdk.isPrivacyChecked2());
    }

    @Test
    public void refusedTokenFailsWithServerMessage() throws Exception {
        // The helper's pre-get comes from another client, so this one submits no cid of its own.
        preGet(QPOneLogin.getInstance().init(app, "qp-demo-app"), "ok");
        Result result = new Result();
        QPOneLogin.getInstance().init(app, "qp-demo-app").requestToken2(new OneLoginThemeConfig(), result);
        // Read directly, since this failure is a plain message that Result.await would fail to
        // parse as JSON.
        String[] got = Callbacks.await(result.value);
        assertEquals("fail", got[0]);
        assertEquals("unknown or used cid", got[1]);
    }

    @Test
    public void helperCallsReachTheHelper() throws Exception {
        OneLoginSdk sdk = QPOneLogin.getInstance().init(app, "qp-demo-app");
        assertEquals("CU", sdk.getSimOperator2(app));
        preGet(sdk, "ok");
        assertEquals("138****8000", sdk.getSecurityPhone2());
        assertFalse(sdk.isPrivacyChecked2());
        requestToken(sdk, "ok");
        // A completed token request leaves privacy checked until the auth page is dismissed.
        assertTrue(sdk.isPrivacyChecked2());
        sdk.setWebViewClient2(new WebViewClient());
        sdk.dismissAuthActivity2();
        assertFalse(sdk.isPrivacyChecked2());
        preGet(sdk, "ok");
        // cancel2 drops the pre-got phone, so the masked number reads null.
        sdk.cancel2();
        assertNull(sdk.getSecurityPhone2());
    }

    @Test
    public void smsCodeFromServerVerifiesAndWrongCodeFails() throws Exception {
        QPOneLogin.getInstance().init(app, "qp-demo-app");
        Result started = new Result();
        QPOneLogin.getInstance().startSmsVerify("login", "13700137000", started);
        String cid = started.await("ok").getString("cid");
        Result wrong = new Result();
        String code = BackendServer.smsCode("13700137000");
        // Any code other than the real one forces the wrong-code path.
        QPOneLogin.getInstance().verifySms(cid, code.equals("000000") ? "111111" : "000000", wrong);
        assertEquals("wrong verification code", wrong.await("fail").getString("msg"));
        Result right = new Result();
        QPOneLogin.getInstance().verifySms(cid, code, right);
        assertEquals("13700137000", right.await("ok").getString("phone"));
        Result refused = new Result();
        // Re-initing with an unknown app id makes the next start fail with the server's 400.
        QPOneLogin.getInstance().init(app, "no-such-app");
        QPOneLogin.getInstance().startSmsVerify("login", "13700137000", refused);
        assertEquals(400, refused.await("fail").getInt("status"));
        long now = System.currentTimeMillis();
        // The answer's timestamp must lie within a minute of the one sent.
        JSONObject body = ApiClient.startSmsVerify("login", "no-such-app", "13700137000", now).getBody();
        assertTrue(Math.abs(Long.parseLong(body.getString("timestamp")) - now) < 60000);
    }

    @Test
    public void registeredViewReachesHelperBeforeTokenCall() throws Exception {
        View view = new View(app);
        // Registered before init. The view must still reach the helper by the time of the token
        // call.
        QPOneLogin.getInstance().registerView("other_login", view);
        preGet(QPOneLogin.getInstance().init(app, "qp-demo-app"), "ok");
        assertSame(view, OneLoginHelper.with().getRegisteredViews().get("other_login"));
    }

    @Test
    public void commonHeadersReachServerWithLocationWhenPermitted() throws Exception {
        // Location goes into the common headers only when both location permissions are granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.5);
        location.setLongitude(121.25);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        OneLoginSdk sdk = QPOneLogin.getInstance().init(app, "qp-demo-app");
        // The location header is filled in the background, so this waits up to 5 s before the
        // request that should carry it.
        long end = System.currentTimeMillis() + 5000;
        while (!ApiClient.commonHeaders.containsKey("x-location") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        preGet(sdk, "ok");
        String path = "/api/oneget/start";
        assertTrue(BackendServer.lastHeader(path, "User-Agent").contains("2.0.3"));
        // x-params carries captchaId=<app id>; and x-location gives lat and lon as set above.
        assertTrue(BackendServer.lastHeader(path, "x-params").contains("captchaId=qp-demo-app;"));
        assertEquals("lat=31.5,lon=121.25", BackendServer.lastHeader(path, "x-location"));
    }
}
