/*
 * Converts maps, collections and arrays into org.json values for request bodies, and builds the
 * small JSON strings handed to result callbacks. toJsonObject, toJsonArray and arrayToJsonArray
 * each route every element through wrapValue, which recurses into nested containers. A value
 * wrapValue maps to null is omitted from an object. The status builders put "msg" and "status"
 * into every object, and for errors "errorCode" repeats the status.
 */
package com.welronia.yp.onelogin;

import android.text.TextUtils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonUtils {
    /**
     * 从 providers 中取出 geetest 的 appId, 取不到时返回空串
     */
    static String parseAppId(JSONObject jsonObject) {
        try {
            // A null jsonObject, or a providers field that is missing or not an array, throws
            // inside the try and also ends as the empty string. The first entry whose name matches
            // wins, and its appId is returned even if blank.
            JSONArray providers = jsonObject.optJSONArray("providers");
            for (int i = 0; i < providers.length(); ++i) {
                JSONObject info = providers.getJSONObject(i);
                String name = info.optString("name");
                String appId = info.optString("appId");
                if (TextUtils.equals(name, "geetest")) {
                    return appId;
                }
            }
            return "";
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Map 转为 JSONObject
     *
     * @param params 待转换的 Map
     * @return 转换后的 JSONObject
     */
    static JSONObject toJsonObject(Map<?, ?> params) {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            // The cast sits outside the try, so a non-String key throws ClassCastException to the
            // caller instead of being skipped.
            String key = (String) entry.getKey();
            if (key == null) {
                throw new NullPointerException("key == null");
            }
            Object value = entry.getValue();
            try {
                // A value wrapped to null removes the key. A put that throws, such as one for a
                // NaN Double, silently skips that entry, so {"n":1,"d":NaN} becomes {"n":1}.
                json.put(key, wrapValue(value));
            } catch (Exception e) {
            }
        }
        return json;
    }

    private static JSONArray toJsonArray(Collection<?> collection) {
        JSONArray json = new JSONArray();
        if (null != collection) {
            for (Object o : collection) {
                json.put(wrapValue(o));
            }
        }
        return json;
    }

    private static Object wrapValue(Object o) {
        if (o == null) {
            return null;
        }
        // The order of checks matters. JSON values pass through untouched and containers recurse.
        // Boxed primitives and Strings are kept, and other java.* objects such as a Date become
        // their toString. Anything else, including a class with no package, becomes null.
        if (!(o instanceof JSONArray) && !(o instanceof JSONObject)) {
            try {
                if (o instanceof Collection) {
                    return toJsonArray((Collection<?>) o);
                } else if (o.getClass().isArray()) {
                    return arrayToJsonArray(o);
                } else if (o instanceof Map) {
                    return toJsonObject((Map<?, ?>) o);
                } else if (o instanceof Boolean || o instanceof Byte || o instanceof Character || o instanceof Double || o instanceof Float || o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof String) {
                    return o;
                } else if (o.getClass().getPackage().getName().startsWith("java.")) {
                    return o.toString();
                } else {
                    return null;
                }
            } catch (Exception ignored) {
                return null;
            }
        } else {
            return o;
        }
    }

    private static JSONArray arrayToJsonArray(final Object array) throws JSONException {
        if (array.getClass().isArray()) {
            // Array.get boxes primitive elements, so int[]{1, 2} becomes [1,2], and nested arrays
            // recurse through wrapValue.
            int length = Array.getLength(array);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < length; i++) {
                jsonArray.put(wrapValue(Array.get(array, i)));
            }
            return jsonArray;
        } else {
            throw new JSONException("Not a primitive data: " + array.getClass());
        }
    }

    static String successJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", "success");
            json.put("status", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * errorCode repeats status, so errorJson(-1, "x") yields msg "x" with status and errorCode
     * both -1.
     */
    static String errorJson(int errorCode, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
            json.put("status", errorCode);
            json.put("errorCode", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    static String errorJsonWithMethod(int errorCode, String method, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("method", method);
            json.put("msg", msg);
            json.put("status", errorCode);
            json.put("errorCode", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Mutates and returns the given object, which must not be null. Existing keys are never
     * overwritten; the code goes into extra_ keys instead. For example, a result that already
     * holds msg and status but no errorCode gains extra_msg, extra_status and errorCode.
     */
    static String mergeErrorJson(int errorCode, JSONObject result) {
        try {
            if (!result.has("msg")) {
                result.put("msg", ErrorMessages.getErrorMessage(errorCode));
            } else {
                result.put("extra_msg", ErrorMessages.getErrorMessage(errorCode));
            }

            if (!result.has("status")) {
                result.put("status", errorCode);
            } else {
                result.put("extra_status", errorCode);
            }

            if (!result.has("errorCode")) {
                result.put("errorCode", errorCode);
            } else {
                result.put("extra_errorCode", errorCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    static String statusJson(int status) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", ErrorMessages.getErrorMessage(status));
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
