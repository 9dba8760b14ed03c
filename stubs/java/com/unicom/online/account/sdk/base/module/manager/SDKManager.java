package com.unicom.online.account.sdk.base.module.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the carrier login SDK. Once initialised with a client id and secret, a login in
 * mode 0, 1 or 2 answers code 0 with an access code for the SIM's number (the system property
 * "stubs.phone"), shown masked; anything else answers a non-zero code and a message. It answers
 * on the calling thread.
 */
public class SDKManager {
    private static String clientId;
    private static String clientSecret;

    public interface LoginListener {
        void onResult(int code, String msg, int status, Object response, String seq);
    }

    public static synchronized void init(Context context, String id, String secret) {
        clientId = id;
        clientSecret = secret;
    }

    public static void login(int mode, LoginListener listener) {
        String seq = UUID.randomUUID().toString().replace("-", "");
        String phone = System.getProperty("stubs.phone", "");
        synchronized (SDKManager.class) {
            if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
                listener.onResult(1, "not initialised with a client id and secret", 1, null, seq);
                return;
            }
        }
        if (mode < 0 || mode > 2) {
            listener.onResult(2, "unsupported mode " + mode, 1, null, seq);
        } else if (!phone.matches("\\d{11}")) {
            listener.onResult(3, "no phone number on this SIM", 1, null, seq);
        } else {
            JSONObject response = new JSONObject();
            try {
                response.put("accessCode", UUID.randomUUID().toString().replace("-", ""))
                        .put("fakeMobile", phone.substring(0, 3) + "****" + phone.substring(7))
                        .put("exp", System.currentTimeMillis() + 600000L);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onResult(0, "success", 0, response.toString(), seq);
        }
    }
}
