package com.geetest.onepassv2;

import android.text.TextUtils;

import com.geetest.onepassv2.listener.OnePassListener;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the carrier number-check SDK: an 11-digit phone and a non-empty app id get a
 * token for that phone, anything else is refused. It answers on the calling thread.
 */
public class OnePassHelper {
    private static final OnePassHelper instance = new OnePassHelper();

    private String phone;

    public static OnePassHelper with() {
        return instance;
    }

    public void getToken(String phone, String appId, OnePassListener listener) {
        JSONObject result = new JSONObject();
        try {
            if (phone == null || !phone.matches("\\d{11}")) {
                result.put("status", -1).put("msg", "phone must have 11 digits");
            } else if (TextUtils.isEmpty(appId)) {
                result.put("status", -2).put("msg", "app id is empty");
            } else {
                synchronized (this) {
                    this.phone = phone;
                }
                result.put("status", 200).put("msg", "success")
                        .put("token", UUID.randomUUID().toString().replace("-", ""))
                        .put("process_id", UUID.randomUUID().toString().replace("-", ""));
                listener.onTokenSuccess(result);
                return;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onTokenFail(result);
    }

    /**
     * The phone of the last token, until cancel.
     */
    public synchronized String getPhone() {
        return phone;
    }

    public synchronized void cancel() {
        phone = null;
    }
}
