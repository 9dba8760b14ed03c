package com.geetest.onelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebViewClient;

import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the carrier one-tap sign-in SDK. There is no carrier and no auth page: the SIM's
 * number is the system property "stubs.phone", a pre-get holds for two minutes and is used up by
 * one token, a token is refused when the SIM's number changed since the pre-get, and the auth
 * page counts as shown from a token request until it is dismissed or cancelled.
 * Results reach the listener on the main thread.
 */
public class OneLoginHelper {
    private static final long VALIDITY_MILLIS = 120000L;
    private static final OneLoginHelper instance = new OneLoginHelper();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, View> registeredViews = new LinkedHashMap<>();
    private Context context;
    private String appId;
    private String phone;
    private long preGetTime;
    private boolean authPageShown;
    private WebViewClient webViewClient;

    public static OneLoginHelper with() {
        return instance;
    }

    public synchronized OneLoginHelper init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public synchronized boolean isInitSuccess() {
        return context != null;
    }

    public void preGetToken(String appId, int timeout, AbstractOneLoginListener listener) {
        JSONObject result;
        synchronized (this) {
            String phone = System.getProperty("stubs.phone", "");
            if (context == null) {
                result = answer(-1, "not initialised");
            } else if (TextUtils.isEmpty(appId)) {
                result = answer(-2, "app id is empty");
            } else if (!phone.matches("\\d{11}")) {
                result = answer(-3, "no phone number on this SIM");
            } else {
                this.appId = appId;
                this.phone = phone;
                preGetTime = System.currentTimeMillis();
                result = answer(200, "success");
                put(result, "operatorType", getSimOperator(context));
                put(result, "number", getSecurityPhone());
            }
        }
        deliver(listener, result);
    }

    public synchronized boolean isPreGetTokenSuccess() {
        return preGetTime > 0;
    }

    public synchronized boolean isAccessCodeExpired() {
        return System.currentTimeMillis() - preGetTime > VALIDITY_MILLIS;
    }

    /**
     * The real SDK opens the carrier's auth page here and calls onResult with the token only after
     * the user taps that page's login button, while this stub decides at once and posts the
     * result, so the listener's onAuthActivityCreate, onLoginButtonClick and privacy callbacks are
     * never called.
     */
    public void requestToken(OneLoginThemeConfig themeConfig, AbstractOneLoginListener listener) {
        JSONObject result;
        synchronized (this) {
            String simPhone = System.getProperty("stubs.phone", "");
            if (!isPreGetTokenSuccess() || isAccessCodeExpired()) {
                result = answer(-4, "no valid pre-get token");
            } else {
                authPageShown = true;
                if (!phone.equals(simPhone)) {
                    result = answer(-5, "the SIM changed since the pre-get");
                } else {
                    result = answer(200, "success");
                    put(result, "token", UUID.randomUUID().toString().replace("-", ""));
                    put(result, "process_id", UUID.randomUUID().toString().replace("-", ""));
                    put(result, "app_id", appId);
                    put(result, "operatorType", getSimOperator(context));
                    preGetTime = 0;
                }
            }
        }
        deliver(listener, result);
    }

    public synchronized void addRegisterView(String viewId, View view) {
        registeredViews.put(viewId, view);
    }

    /**
     * The views registered for the auth page, by id.
     */
    public synchronized Map<String, View> getRegisteredViews() {
        return new LinkedHashMap<>(registeredViews);
    }

    public synchronized void dismissAuthActivity() {
        authPageShown = false;
    }

    public synchronized void cancel() {
        authPageShown = false;
        preGetTime = 0;
        phone = null;
    }

    public synchronized void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    /**
     * The pre-get's number, masked, while the pre-get holds.
     */
    public synchronized String getSecurityPhone() {
        return isPreGetTokenSuccess() ? phone.substring(0, 3) + "****" + phone.substring(7) : null;
    }

    /**
     * "CM", "CU" or "CT" for the SIM's carrier, or an empty string.
     */
    public String getSimOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? "" : String.valueOf(manager.getSimOperator());
        if (operator.matches("460(00|02|04|07|08)")) {
            return "CM";
        } else if (operator.matches("460(01|06|09)")) {
            return "CU";
        } else if (operator.matches("460(03|05|11)")) {
            return "CT";
        }
        return "";
    }

    /**
     * The stand-in's auth page shows its privacy box checked.
     */
    public synchronized boolean isPrivacyChecked() {
        return authPageShown;
    }

    private void deliver(final AbstractOneLoginListener listener, final JSONObject result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }

    private static JSONObject answer(int status, String msg) {
        JSONObject result = new JSONObject();
        put(result, "status", status);
        put(result, "msg", msg);
        return result;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
