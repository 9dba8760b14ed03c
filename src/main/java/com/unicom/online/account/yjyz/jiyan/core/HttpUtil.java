/*
 * Blocking HTTP helpers built on HttpURLConnection. request builds a JSON or form-encoded body
 * from a parameter map, post sends a prepared body, and download streams a GET response into an
 * OutputStream; all three funnel into doRequest, while sendRaw writes its body directly. Every
 * connection comes from openConnection, which applies strict hostname checking and positive
 * timeouts. With no callback, doRequest returns the UTF-8 body text; with one, the callback reads
 * the response and null is returned. Checked exceptions escape unchecked through sneakyThrow.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class HttpUtil {
    /**
     * params must not be null, because size() is called on it unconditionally. Every key and value
     * is cast to String.
     */
    public static String request(boolean get, String url, HashMap params, HashMap headers,
                               String contentType, boolean followRedirects, int connectTimeout,
                               int readTimeout, ResponseCallback callback) {
        String query = null;
        if (params.size() > 0) {
            // For a JSON content type the whole map becomes one JSON string. If get is true,
            // doRequest appends that string to the URL as-is.
            if ("application/json".equals(contentType)) {
                query = JsonMaps.toJson(params);
            } else {
                StringBuffer sb = new StringBuffer();
                // Pairs are joined in HashMap iteration order, so the order is not fixed. For
                // example, {a:"1", b:"x y"} yields "a=1&b=x%20y" or "b=x%20y&a=1".
                for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    sb.append(urlEncode((String) entry.getKey()));
                    sb.append("=");
                    sb.append(urlEncode((String) entry.getValue()));
                }
                query = sb.toString();
            }
        }
        return doRequest(get, url, query, contentType, headers, followRedirects, connectTimeout, readTimeout, callback);
    }

    public static String post(String url, String data, String contentType, HashMap headers,
                             int connectTimeout, int readTimeout, ResponseCallback callback) {
        return doRequest(false, url, data, contentType, headers, false, connectTimeout, readTimeout, callback);
    }

    /**
     * Unlike doRequest, this sets no request method or Content-Type and does not use fixed-length
     * streaming. The connection is opened before the body is written.
     */
    public static void sendRaw(String url, HashMap headers, String body, int connectTimeout,
                               int readTimeout, ResponseCallback callback) {
        try {
            HttpURLConnection conn = openConnection(url, connectTimeout, readTimeout);
            conn.setDoOutput(true);
            if (headers != null) {
                for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                    conn.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
            }
            conn.setInstanceFollowRedirects(false);
            conn.connect();

            if (body != null && body.length() > 0) {
                byte[] data = body.getBytes("utf-8");
                int len = data.length;
                OutputStream os = conn.getOutputStream();
                os.write(data, 0, len);
                os.flush();
                os.close();
            }

            // The finally block makes sure the connection is disconnected even when the callback
            // throws. The callback's error then propagates unchecked.
            if (callback != null) {
                try {
                    callback.onResponse(new HttpConnectionResponse(conn));
                } finally {
                    conn.disconnect();
                }
            } else {
                conn.disconnect();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The GET uses a 10 s connect timeout and a 120 s read timeout. The caller keeps ownership of
     * out, which is flushed but never closed here.
     */
    public static void download(String url, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        doRequest(true, url, null, null, null, false, 10000, 120000,
                  new StreamCopyCallback(buf, out));
        out.flush();
    }

    private static String doRequest(boolean get, String url, String body, String contentType, HashMap headers,
                               boolean followRedirects, int connectTimeout, int readTimeout, ResponseCallback callback) {
        try {
            if (get && body != null && body.length() > 0) {
                url = url + "?" + body;
            }
            HttpURLConnection conn = openConnection(url, connectTimeout, readTimeout);
            if (headers != null) {
                for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                    conn.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
            }
            // Caller headers are applied before Content-Type, so an explicit contentType overrides
            // a "Content-Type" entry in headers.
            conn.setInstanceFollowRedirects(followRedirects);
            if (!TextUtils.isEmpty(contentType)) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            if (get) {
                conn.setRequestMethod("GET");
                conn.connect();
            } else {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Connection", "Keep-Alive");
                // A POST with an empty body writes nothing and skips the explicit connect. The
                // later getResponseCode or callback call opens the connection implicitly.
                if (body != null && body.length() > 0) {
                    byte[] data = body.getBytes("utf-8");
                    int len = data.length;
                    // Fixed-length streaming sends the exact UTF-8 byte count rather than
                    // buffering the body. This must happen before connect, and the byte count
                    // differs from body.length() for non-ASCII text.
                    conn.setFixedLengthStreamingMode(len);
                    conn.connect();
                    OutputStream os = conn.getOutputStream();
                    os.write(data, 0, len);
                    os.flush();
                    os.close();
                }
            }
            try {
                // Without a callback, the body is read line by line and re-joined with '\n'. Line
                // terminators are therefore normalised, and a trailing newline is dropped.
                if (callback == null) {
                    int status = conn.getResponseCode();
                    InputStream is = null;
                    InputStreamReader isr = null;
                    BufferedReader reader = null;
                    StringBuilder sb = new StringBuilder();
                    try {
                        if (status == 200) {
                            is = conn.getInputStream();
                            isr = new InputStreamReader(is, Charset.forName("utf-8"));
                        } else {
                            isr = new InputStreamReader(conn.getErrorStream(), Charset.forName("utf-8"));
                        }
                        reader = new BufferedReader(isr);
                        String line;
                        while ((line = reader.readLine()) != null) {
                            if (sb.length() > 0) {
                                sb.append('\n');
                            }
                            sb.append(line);
                        }
                        // A non-200 body is still read fully so it can be included in the thrown
                        // message.
                        if (status != 200) {
                            throw new Throwable("http request status: " + status + ", error: " + sb.toString());
                        }
                        return sb.toString();
                    } finally {
                        FileUtil.closeQuietly(reader, isr, is);
                    }
                }
                // From here the callback owns reading the response, and the return value is null.
                callback.onResponse(new HttpConnectionResponse(conn));
                return null;
            } finally {
                // This runs in both branches, after the text has been read or the callback has
                // finished.
                conn.disconnect();
            }
        } catch (Throwable t) {
            // Checked exceptions such as IOException leave the method undeclared, so callers
            // catching only RuntimeException will not see them.
            throw sneakyThrow(t);
        }
    }

    private static HttpURLConnection openConnection(String urlStr, int connectTimeout, int readTimeout)
            throws IOException, IllegalAccessException, KeyManagementException, NoSuchAlgorithmException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        Object tokens = null;
        boolean isStatic = false;
        Field methodTokensField = null;
        try {
            // If the field does not exist on this runtime, the exception is swallowed and tokens
            // stays null, so the PATCH step below is skipped.
            methodTokensField = HttpURLConnection.class.getDeclaredField("methodTokens");
            isStatic = Modifier.isStatic(methodTokensField.getModifiers());
            methodTokensField.setAccessible(true);
            // The field may be static or per-instance depending on the runtime, so it is read from
            // null or from conn accordingly.
            if (isStatic) {
                tokens = methodTokensField.get(null);
            } else {
                tokens = methodTokensField.get(conn);
            }
        } catch (Throwable ignored) {
        }
        // Add "PATCH" to the allowed request methods
        if (tokens != null) {
            // The new array is the old one with "PATCH" appended. It is written back to the same
            // place the old value came from.
            String[] oldTokens = (String[]) tokens;
            String[] newTokens = new String[oldTokens.length + 1];
            System.arraycopy(oldTokens, 0, newTokens, 0, oldTokens.length);
            newTokens[oldTokens.length] = "PATCH";
            methodTokensField.setAccessible(true);
            if (isStatic) {
                methodTokensField.set(null, newTokens);
            } else {
                methodTokensField.set(conn, newTokens);
            }
        }
        // Below Froyo, keep-alive is switched off through a JVM-wide system property, which
        // affects every later connection in the process.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
        // Only HTTPS connections get the strict verifier. Plain HTTP connections have no hostname
        // check to set.
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        }
        // Zero or negative timeouts leave the connection's defaults in place.
        if (connectTimeout > 0) {
            conn.setConnectTimeout(connectTimeout);
        }
        if (readTimeout > 0) {
            conn.setReadTimeout(readTimeout);
        }
        return conn;
    }

    private static String urlEncode(String s) {
        String encoded;
        try {
            // A null key or value becomes an empty string, so a pair with a null value is sent as
            // "k=".
            if (s == null) {
                return "";
            }
            encoded = URLEncoder.encode(s, "utf-8");
            // URLEncoder turns spaces into '+', while a literal '+' is already "%2B". Replacing
            // '+' therefore touches only spaces: "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
            return TextUtils.isEmpty(encoded) ? encoded : encoded.replace("+", "%20");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as RuntimeException at each call site, so any
        // Throwable escapes undeclared. Callers write "throw sneakyThrow(t)" to satisfy flow
        // analysis, because the method never returns.
        throw (T) thrown;
    }
}
