/*
 * Converts plain Java maps, collections and arrays into org.json values for request bodies, and
 * builds the small msg/status JSON strings handed to callers as results. toJsonObject,
 * collectionToJson and arrayToJson all pass each element through wrapValue, which calls back into
 * them for nested containers. findGeetestAppId extracts, from the start-verify response, the app
 * id that OnePassClientImpl passes to the token helper.
 */
package com.welronia.yp.onepass;

import android.text.TextUtils;

import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonUtils {

    /**
     * Returns the appId of the first provider entry named "geetest", or "" when there is none; a
     * missing providers array throws inside the try and also yields "".
     */
    static String findGeetestAppId(JSONObject body) {
        try {
            JSONArray providers = body.optJSONArray("providers");
            for (int i = 0; i < providers.length(); i++) {
                JSONObject provider = providers.getJSONObject(i);
                String name = provider.optString("name");
                String appId = provider.optString("appId");
                if (TextUtils.equals(name, "geetest")) {
                    return appId;
                }
            }
            return "";
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Keys must be Strings: a non-String key fails the cast and a null key throws, aborting the
     * whole conversion. Values that put rejects, such as a NaN double, are skipped silently, and a
     * value that wrapValue maps to null leaves its key absent.
     */
    public static JSONObject toJsonObject(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = (String) entry.getKey();
            if (key == null) {
                throw new NullPointerException("key == null");
            }
            try {
                json.put(key, wrapValue(entry.getValue()));
            } catch (Exception ignored) {
            }
        }
        return json;
    }

    /**
     * A null collection gives an empty array; null elements stay as null entries.
     */
    public static JSONArray collectionToJson(Collection collection) {
        JSONArray jsonArray = new JSONArray();
        if (collection != null) {
            for (Object value : collection) {
                jsonArray.put(wrapValue(value));
            }
        }
        return jsonArray;
    }

    /**
     * Converts containers recursively. org.json values, boxed primitives and Strings pass through,
     * and other java.* types such as Date become their toString(). Anything else, including app
     * classes or a class with no package information, becomes null.
     */
    private static Object wrapValue(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof JSONArray || o instanceof JSONObject) {
            return o;
        }
        try {
            if (o instanceof Collection) {
                return collectionToJson((Collection) o);
            } else if (o.getClass().isArray()) {
                return arrayToJson(o);
            }
            if (o instanceof Map) {
                return toJsonObject((Map) o);
            }
            if (o instanceof Boolean ||
                    o instanceof Byte ||
                    o instanceof Character ||
                    o instanceof Double ||
                    o instanceof Float ||
                    o instanceof Integer ||
                    o instanceof Long ||
                    o instanceof Short ||
                    o instanceof String) {
                return o;
            }
            if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }


    /**
     * Reads elements reflectively, so primitive arrays work too: int[]{1, 2} boxes to [1,2]. A
     * non-array argument throws JSONException.
     */
    public static JSONArray arrayToJson(Object array) throws JSONException {
        if (!array.getClass().isArray()) {
            throw new JSONException("Not a primitive data: " + array.getClass());
        }
        final int length = Array.getLength(array);
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < length; ++i) {
            jsonArray.put(wrapValue(Array.get(array, i)));
        }

        return jsonArray;
    }


    /**
     * Produces {"msg":"success","status":200}.
     */
    public static String successJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("msg", "success");
            result.put("status", HttpURLConnection.HTTP_OK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Same shape with the caller's code; a null errorMsg leaves the msg key absent.
     */
    public static String buildResponse(int code, String errorMsg) {
        JSONObject result = new JSONObject();
        try {
            result.put("msg", errorMsg);
            result.put("status", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Same shape, with msg taken from ErrorCode for the given state.
     */
    public static String statusResponse(int state) {
        JSONObject result = new JSONObject();
        try {
            result.put("msg", ErrorCode.getMessage(state));
            result.put("status", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
