package com.unicom.online.account.yjyz.jiyan.core;

import com.unicom.online.account.yjyz.JiYanEntity;

import java.util.HashMap;

/**
 * Posts parameter maps to the backend on the calling thread; see HttpCallback for how the outcome
 * is reported.
 */
public final class HttpClient {
    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    public final void post(HashMap params, String url, HttpCallback callback) {
        try {
            HashMap headers = new HashMap();
            headers.put("Content-Type", "application/json");
            byte[] data = new RequestContext(url, headers, JsonMaps.toJson(params)).send();
            // The parsed answer goes to onError, as HttpCallback defines; a parse failure is
            // caught below.
            callback.onError(JsonMaps.parseMap(new String(data, "utf-8")));
        } catch (Throwable t) {
            // Every throwable, including a non-200 status, reaches onSuccess as a JiYanEntity.
            callback.onSuccess(toError(t));
        }
    }

    /**
     * Sends the params form-encoded, so every value must be a String.
     */
    public final void post(HashMap params, String url, boolean form, HttpCallback callback) {
        if (!form) {
            post(params, url, callback);
            return;
        }
        try {
            // No redirects, 15-second timeouts, no extra headers; a null callback makes the body
            // come back as a string.
            String answer = HttpUtil.request(false, url, params, null,
                    "application/x-www-form-urlencoded", false, 15000, 15000, null);
            callback.onError(JsonMaps.parseMap(answer));
        } catch (Throwable t) {
            callback.onSuccess(toError(t));
        }
    }

    /**
     * Reads the status and the server's msg from what HttpUtil and ByteArrayResponseHandler
     * throw; anything else is a failure of the request itself, with code -1.
     */
    private static JiYanEntity toError(Throwable t) {
        // valueOf turns a null message into "null" instead of throwing.
        String text = String.valueOf(t.getMessage());
        int code = -1;
        String prefix = "http request status: ";
        int split = text.indexOf(", error: ");
        // "http request status: 403, error: {"msg":"denied"}" gives code 403 and msg "denied".
        if (text.startsWith(prefix) && split > 0) {
            code = Integer.parseInt(text.substring(prefix.length(), split));
            text = text.substring(split + ", error: ".length());
        }
        HashMap answer = JsonMaps.parseMap(text);
        // An httpStatus in the body overrides the status from the message.
        if (answer.get("httpStatus") instanceof Integer) {
            code = (Integer) answer.get("httpStatus");
        }
        // Without a msg, the throwable's own text is the message.
        String msg = answer.get("msg") != null ? String.valueOf(answer.get("msg")) : t.toString();
        return new JiYanEntity(code, msg, "", "");
    }
}
