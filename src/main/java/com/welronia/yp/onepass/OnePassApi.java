/*
 * Client for the verification backend. Each public call builds a payload map, converts it with
 * JsonUtils and sends it through postJson, which POSTs JSON over HTTPS and reduces the reply to an
 * ApiResult holding a status code, message and raw body string. The public methods then parse that
 * body into a JSONObject on HTTP 200. Every call blocks on the network and belongs on a worker
 * thread.
 */
package com.welronia.yp.onepass;

import android.content.Context;
import android.support.annotation.WorkerThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class OnePassApi {

    /**
     * Sent with every request; null sends none. Entries are applied before Content-Type, so a
     * Content-Type entry here is overwritten.
     */
    public static Map<String, String> requestHeaders;

    private static void applyHeaders(URLConnection conn) {
        if (requestHeaders != null) {
            for (String key : requestHeaders.keySet()) {
                conn.setRequestProperty(key, requestHeaders.get(key));
            }
        }
    }

    /**
     * On 200 the body is read and URL-decoded as UTF-8, so '+' turns into a space and %XX escapes
     * are decoded. On any other status msg holds the raw error body. For 400, msg becomes the
     * body's msg field when the body is JSON, and body becomes the server Date header as epoch
     * milliseconds in a string. Any exception, including a missing error stream, gives code -1
     * with the exception message.
     */
    @WorkerThread
    private static ApiResult<String> postJson(String function, JSONObject args) {
        ApiResult<String> result = new ApiResult<>();
        InputStream is = null;
        HttpsURLConnection conn = null;
        try {
            URL url = new URL("https://mobileauth.onepass.example/" + function);
            conn = (HttpsURLConnection) url.openConnection();
            applyHeaders(conn);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // Only the connect timeout is set; reading the response has no timeout here.
            conn.setConnectTimeout(5000);
            byte[] bytes = args.toString().getBytes();
            OutputStream os = conn.getOutputStream();
            os.write(bytes);
            os.flush();
            os.close();
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                is = conn.getInputStream();
                String resultBody = URLDecoder.decode(readStream(is), "UTF-8");
                result.setCode(HttpURLConnection.HTTP_OK);
                result.setBody(resultBody);
            } else {
                is = conn.getErrorStream();
                String msg = readStream(is);
                result.setCode(conn.getResponseCode());
                result.setMsg(msg);
                if (result.getCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    Map<String, String> headers = readHeaders(conn);
                    if (headers.containsKey("Date")) {
                        result.setBody(String.valueOf(Date.parse(
                                headers.get("Date"))));
                    }
                    // 取响应中的 msg 作为错误信息
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        result.setMsg(jsonObject.optString("msg"));
                    } catch (Exception ignored) {

                    }
                }
                Logger.logError(url.getPath() + " " + result.toString());
            }
        } catch (Exception ex) {
            result.setCode(-1);
            result.setMsg(ex.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != conn) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Walks header fields by index until the first null value. On HttpURLConnection index 0 is
     * usually the status line with a null key. A repeated header name keeps only its last value,
     * and keys keep the server's case, so the "Date" lookup in postJson matches only that exact
     * spelling.
     */
    private static Map<String, String> readHeaders(HttpURLConnection conn) {
        Map<String, String> result = new LinkedHashMap<>();
        int i = 0;
        while (true) {
            String headerValue = conn.getHeaderField(i);
            if (headerValue == null) {
                break;
            }
            result.put(conn.getHeaderFieldKey(i), headerValue);
            i++;
        }
        return result;
    }

    /**
     * Code and msg are copied from postJson. The body is parsed only on 200 and stays null if that
     * text isn't JSON, even though the code still reads 200.
     */
    @WorkerThread
    public static ApiResult<JSONObject> startOneVerify(Context context, String appId) {

        Map<String, Object> payload = new HashMap<>();
        payload.put("appId", appId);
        payload.put("clientType", "Android");

        ApiResult<String> apiResult = postJson("api/oneverify/start", JsonUtils.toJsonObject(payload));
        ApiResult<JSONObject> result = new ApiResult<>();
        result.setCode(apiResult.getCode());
        result.setMsg(apiResult.getMsg());

        if (apiResult.getCode() == 200) {
            try {
                result.setBody(new JSONObject(apiResult.getBody()));
            } catch (JSONException ignored) {

            }
        }
        return result;
    }


    /**
     * Sends the caller-built payload as given, with nested maps, lists or JSONObject values
     * converted by JsonUtils; result handling matches startOneVerify.
     */
    @WorkerThread
    public static ApiResult<JSONObject> submitToken(Map<String, Object> payload) {

        ApiResult<String> apiResult = postJson("api/oneverify/submitToken", JsonUtils.toJsonObject(payload));
        ApiResult<JSONObject> result = new ApiResult<>();
        result.setCode(apiResult.getCode());
        result.setMsg(apiResult.getMsg());

        if (apiResult.getCode() == 200) {
            try {
                result.setBody(new JSONObject(apiResult.getBody()));
            } catch (JSONException ignored) {

            }
        }
        return result;
    }

    /**
     * sign is the URL-safe Base64 of the client id followed by the MD5 hex of the seed. A JSON
     * parse failure on 200 turns into code -1 with the exception text.
     */
    @WorkerThread
    public static ApiResult<JSONObject> startSmsVerify(String type, String appId, String phone,
                                                       long now) {
        // A fresh id for each call: the 32 hex digits of a random UUID without dashes, wrapped in
        // braces, 34 characters in all.
        String clientId = "{" + UUID.randomUUID().toString().trim().replaceAll("-", "") + "}";
        // Fields are joined with "|", and the client id follows the timestamp with no separator,
        // e.g. "a|t|p|1700000000000{...}".
        String seed = appId + "|" + type + "|" + phone + "|" + now + clientId;
        // md5Hex returns 32 hex characters, so the text encoded next is normally 66 characters:
        // the 34-character client id, then the digest.
        String sig = clientId + DeviceUtils.md5Hex(seed);
        sig = DeviceUtils.base64Encode(sig);
        Map<String, Object> payload = new HashMap<>();
        payload.put("appId", appId);
        payload.put("phone", phone);
        payload.put("timestamp", now);
        payload.put("sign", sig);
        payload.put("clientType", "Android");

        ApiResult<String> apiResult = postJson("api/smsverify/start", JsonUtils.toJsonObject(payload));
        ApiResult<JSONObject> result = new ApiResult<>();
        result.setCode(apiResult.getCode());
        result.setMsg(apiResult.getMsg());
        if (apiResult.getCode() == 200) {
            try {
                result.setBody(new JSONObject(apiResult.getBody()));
            } catch (JSONException e) {
                result.setCode(-1);
                result.setMsg(e.toString());
            }
        } else if (apiResult.getCode() == 400) {
            try {
                // postJson has already reduced the error body to its msg.
                JSONObject object = new JSONObject().put("msg", result.getMsg());
                object.put("timestamp", apiResult.getBody());
                result.setBody(object);
            } catch (JSONException e) {
                result.setCode(-1);
                result.setBody(new JSONObject());
            }
        }
        return result;
    }

    /**
     * Sends cid and verificationCode; result handling matches startOneVerify.
     */
    @WorkerThread
    public static ApiResult<JSONObject> verifySmsCode(Context context, String cid, String verifyCode) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("cid", cid);
        payload.put("verificationCode", verifyCode);

        ApiResult<String> apiResult = postJson("api/smsverify/verify", JsonUtils.toJsonObject(payload));
        ApiResult<JSONObject> result = new ApiResult<>();
        result.setCode(apiResult.getCode());
        result.setMsg(apiResult.getMsg());
        if (apiResult.getCode() == 200) {
            try {
                result.setBody(new JSONObject(apiResult.getBody()));
            } catch (JSONException ignored) {

            }
        }
        return result;
    }



    /**
     * Decodes with the platform default charset and drops line breaks, so a multi-line body comes
     * back joined with no separator.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String data = "";
        StringBuffer buffer = new StringBuffer();
        while ((data = reader.readLine()) != null) {
            buffer.append(data);
        }
        return buffer.toString();
    }

    /**
     * code is the HTTP status, or -1 when the request or parsing failed locally; only 200 counts
     * as success, and msg and body may be null.
     */
    static public class ApiResult<T> {

        private int code;
        private String msg;
        private T body;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public T getBody() {
            return body;
        }

        public void setBody(T body) {
            this.body = body;
        }

        public boolean isSuccess() {
            return code == 200;
        }

        @Override
        public String toString() {
            return "code = " + getCode() + " msg = " + msg + " body = " + getBody();
        }
    }
}
