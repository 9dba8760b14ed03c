/*
 * Sends JSON bodies by HTTPS POST to one fixed host and wraps each outcome in ApiResult, whose
 * code is the HTTP status or -1 when anything throws. All networking sits in post: it applies
 * commonHeaders, writes the body, reads the success or error stream, and for a 400 puts the
 * server's Date header, as epoch milliseconds, into the body. Each endpoint method builds a
 * parameter map, calls post and re-parses a 200 body into a JSONObject. Every call blocks on
 * network I/O, hence the @WorkerThread marks.
 */
package com.welronia.yp.onelogin;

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

class ApiClient {

    /**
     * 请求的公共头
     */
    static Map<String, String> commonHeaders;

    /**
     * Every request URL is this prefix followed by the action path, so action paths such as
     * "api/oneget/start" carry no leading slash.
     */
    private static final String host = "https://mobileauth.example/";

    /**
     * 添加公共请求头
     *
     * @param conn URL连接
     */
    private static void addHeaders(URLConnection conn) {
        // commonHeaders is shared static state and may be null, in which case no extra headers are
        // sent. It is applied before post sets Content-Type, so a Content-Type entry in it is
        // replaced by the JSON type.
        if (commonHeaders != null) {
            for (String key : commonHeaders.keySet()) {
                conn.setRequestProperty(key, commonHeaders.get(key));
            }
        }
    }

    /**
     * 发起一个POST请求
     *
     * @param actionUri 请求路径
     * @param params    请求参数
     * @return HTTP 返回包装类ApiResult
     */
    @WorkerThread
    private static ApiResult<String> post(String actionUri, JSONObject params) {
        ApiResult<String> result = new ApiResult<>();
        InputStream is = null;
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(host + actionUri);
            conn = (HttpsURLConnection) url.openConnection();
            addHeaders(conn);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(5000);
            OutputStream out = conn.getOutputStream();
            out.write(params.toString().getBytes());
            out.flush();
            out.close();

            // getResponseCode sends the request and waits for the reply. Only exactly 200 takes
            // the success path. Every other status, including other 2xx codes, reads the error
            // stream instead.
            if (200 == conn.getResponseCode()) {
                is = conn.getInputStream();
                // The body lines are joined and then URL-decoded as UTF-8, so a "%20" or "+" in
                // the reply becomes a space before callers parse it as JSON.
                String data = URLDecoder.decode(readStream(is), "UTF-8");
                result.setCode(200);
                result.setBody(data);
            } else {
                is = conn.getErrorStream();
                // If the server sent no error body, getErrorStream returns null and readStream
                // throws. The result then ends as code -1 with that exception's message.
                String msg = readStream(is);

                result.setCode(conn.getResponseCode());
                result.setMsg(msg);

                // For a 400 only, the body carries the Date header converted to epoch milliseconds
                // as a string. startSmsVerify hands this value to its caller as the timestamp.
                if (result.getCode() == 400) {
                    Map<String, String> headers = readHeaders(conn);
                    if (headers.containsKey("Date")) {
                        String date = headers.get("Date");
                        // Date.parse throws IllegalArgumentException for a value it cannot read.
                        // The outer catch turns that into code -1, and the 400 status is lost.
                        long time = Date.parse(date);
                        result.setBody(String.valueOf(time));
                    }

                    // 错误消息
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // A JSON error body without a msg field yields an empty string here. A
                        // non-JSON body leaves the raw text in msg.
                        result.setMsg(jsonObject.optString("msg"));
                    } catch (Exception ignore) {
                    }
                }
                Logger.error(url.getPath() + " " + result.toString());
            }
        } catch (Exception e) {
            // Any failure, from a bad URL or a timeout to an unreadable reply, becomes code -1
            // with a null body. msg is null when the exception carries no message.
            result.setCode(-1);
            result.setMsg(e.getMessage());
        } finally {
            if (null != is) {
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

    private static Map<String, String> readHeaders(HttpURLConnection conn) {
        Map<String, String> headers = new LinkedHashMap<>();

        // Header fields are read by index until getHeaderField returns null. Keys are stored as
        // the server sent them, so the "Date" lookup in post is case-sensitive. A repeated key
        // keeps only its last value.
        for (int i = 0; ; i++) {
            String headerValue = conn.getHeaderField(i);
            if (headerValue == null) {
                break;
            }
            headers.put(conn.getHeaderFieldKey(i), headerValue);
        }
        return headers;
    }

    /**
     * OneGet 开始获取
     *
     * @param appId 应用ID
     * @return 结果
     */
    @WorkerThread
    static ApiResult<JSONObject> startOneGet(String appId) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("appId", appId);
        request.put("clientType", "Android");
        // Any status other than 200 is passed on with a null body, which drops the Date-header
        // value of a 400. A 200 whose body is not JSON also keeps code 200 with a null body.
        ApiResult<String> result = post("api/oneget/start", JsonUtils.toJsonObject(request));

        ApiResult<JSONObject> jsonResult = new ApiResult<>();
        jsonResult.setCode(result.getCode());
        jsonResult.setMsg(result.getMsg());
        if (result.getCode() == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.getBody());
                jsonResult.setBody(jsonObject);
            } catch (JSONException e) {
            }
        }
        return jsonResult;
    }

    /**
     * 提交token
     *
     * @param params 请求参数
     * @return 结果
     */
    @WorkerThread
    static ApiResult<JSONObject> submitToken(Map<String, Object> params) {
        // JsonUtils.toJsonObject converts params, so keys must be Strings and null values are left
        // out of the request.
        ApiResult<String> result = post("api/oneget/submitToken", JsonUtils.toJsonObject(params));

        ApiResult<JSONObject> jsonResult = new ApiResult<>();
        jsonResult.setCode(result.getCode());
        jsonResult.setMsg(result.getMsg());
        if (result.getCode() == 200) {
            try {
                jsonResult.setBody(new JSONObject(result.getBody()));
            } catch (JSONException e) {
            }
        }
        return jsonResult;
    }

    /**
     * 发送短信验证
     *
     * @param type      类型
     * @param appId     应用ID
     * @param phone     手机号
     * @param timestamp 时间戳
     * @return 结果
     */
    @WorkerThread
    static ApiResult<JSONObject> startSmsVerify(String type, String appId, String phone, long timestamp) {
        String nonce = UUID.randomUUID().toString().trim().replaceAll("-", "");
        nonce = "{" + nonce + "}";
        // The nonce is the 32 hex digits of a random UUID with its hyphens removed, wrapped in
        // braces. With appId "a", type "t", phone "p" and timestamp 1000, the signed text is
        // "a|t|p|1000{32 hex}". Its MD5 is 32 hex digits, and the nonce is prefixed again to make
        // 66 ASCII characters. URL-safe Base64 of those 66 bytes is 88 characters.
        String signContent = appId + "|" + type + "|" + phone + "|" + timestamp + nonce;
        signContent = SdkUtils.md5(signContent);
        signContent = nonce + signContent;
        String sign = SdkUtils.base64Encode(signContent);

        HashMap<String, Object> request = new HashMap<>();
        request.put("appId", appId);
        request.put("phone", phone);
        request.put("timestamp", timestamp);
        request.put("sign", sign);
        request.put("clientType", "Android");
        ApiResult<String> result = post("api/smsverify/start", JsonUtils.toJsonObject(request));

        ApiResult<JSONObject> jsonResult = new ApiResult<>();
        jsonResult.setCode(result.getCode());
        jsonResult.setMsg(result.getMsg());
        if (result.getCode() == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.getBody());
                jsonResult.setBody(jsonObject);
            } catch (JSONException e) {
                // Unlike the other endpoints, a 200 with unparseable JSON is reported here as code
                // -1 with the parse error as msg.
                jsonResult.setCode(-1);
                jsonResult.setMsg(e.toString());
            }
        } else if (result.getCode() == 400) {
            try {
                // post has already reduced the error body to its msg.
                JSONObject jsonObject = new JSONObject().put("msg", jsonResult.getMsg());
                // result.getBody() is null when the 400 reply had no Date header. org.json drops a
                // key put with null, so timestamp is then absent.
                jsonObject.put("timestamp", result.getBody());
                jsonResult.setBody(jsonObject);
            } catch (JSONException e) {
                jsonResult.setCode(-1);
                jsonResult.setBody(new JSONObject());
            }
        }
        return jsonResult;
    }

    /**
     * 校验验证码
     *
     * @param cid  流水ID
     * @param code 验证码
     * @return 结果
     */
    @WorkerThread
    static ApiResult<JSONObject> verifySms(Context context, String cid, String code) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("cid", cid);
        request.put("verificationCode", code);
        ApiResult<String> result = post("api/smsverify/verify", JsonUtils.toJsonObject(request));

        ApiResult<JSONObject> jsonResult = new ApiResult<>();
        jsonResult.setCode(result.getCode());
        jsonResult.setMsg(result.getMsg());
        if (result.getCode() == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.getBody());
                jsonResult.setBody(jsonObject);
            } catch (JSONException e) {
            }
        }
        return jsonResult;
    }

    /**
     * 读取Stream中的内容，以字符串形式返回
     *
     * @param is 输入
     * @return 字符串
     * @throws IOException IO异常
     */
    private static String readStream(InputStream is) throws IOException {
        // InputStreamReader uses the platform default charset and readLine strips line breaks, so
        // a multi-line reply is joined into one line. The caller closes the stream.
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        while ((line = in.readLine()) != null) {
            buffer.append(line);
        }
        return buffer.toString();
    }

    /**
     * Carries one request outcome from post through the endpoint methods to their callers. Fields
     * stay 0 and null until set.
     */
    public static class ApiResult<T> {
        /**
         * 返回的HTTP状态码，异常时为 -1
         */
        private int code;
        /**
         * 错误信息
         */
        private String msg;
        /**
         * 返回的内容
         */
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
            return "code = " + getCode() + " msg = " + getMsg() + " body = " + getBody();
        }
    }
}
