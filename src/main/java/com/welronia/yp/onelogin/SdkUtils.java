/*
 * Groups helpers that turn display, build, package, locale and Prefs data into pixel sizes, a
 * user-agent string and request parameters. It also holds the Base64 and MD5 encoders that
 * ApiClient.startSmsVerify uses to sign requests. Only updateLocationHeader keeps state: a
 * listener and a provider in static fields, shared between calls and with the thread each call
 * starts. That method fills the given headers map asynchronously, about a second after it returns.
 */
package com.welronia.yp.onelogin;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

class SdkUtils {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 生成HTTP请求时的UA
     */
    public static String getUserAgent(Context context) {
        try {
            String preFix = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " " + Build.DEVICE + ") ";
            String uaSuffix = QPOneLogin.getInstance().getSDKVersion() + " Language/" + Locale.getDefault().getLanguage();
            String ua = preFix + uaSuffix;
            // Removes every character outside 0x00–0x7F, so a model or language with non-ASCII
            // characters keeps only its ASCII parts.
            ua = ua.replaceAll("[^\\x00-\\x7F]", "");
            return ua;
        } catch (Exception e) {
            Logger.error("getUA error = " + e.toString());
            // Any exception while building the string returns this fixed string instead.
            return "Mozilla/5.0 (Linux; Android 9; MI 6 Build/PKQ1.190118.001; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/74.0.3729.136 Mobile Safari/537.36";
        }
    }

    public static JSONObject getCommonParams(Context context) {
        JSONObject params = new JSONObject();
        try {
            // Missing Prefs entries become empty strings. An exception stops the filling but keeps
            // the keys added so far.
            params.put("captchaId", Prefs.getInstance(context).getString("KEY_STRING_APP_ID", ""));
            params.put("clientId", Prefs.getInstance(context).getString("KEY_STRING_CLIENT_ID", ""));
            params.put("appVersion", getAppVersion(context));
            params.put("sdkVersion", QPOneLogin.getInstance().getSDKVersion());
            params.put("systemVersion", Build.VERSION.RELEASE);
            params.put("os", "Android");
            params.put("packageName", context.getPackageName());
            params.put("appName", getAppName(context));
            params.put("device_brand", Build.BRAND);
            params.put("phoneModel", Build.BRAND + " " + Build.MODEL + " " + Build.DEVICE);
        } catch (Exception ignored) {
        }
        return params;
    }

    public static String buildParamString(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONObject params = getCommonParams(context);
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is cast to String. A non-String value throws, the catch ends the
                // loop, and the pairs built so far are returned. Pairs look like "os=Android;".
                // Only appName is URL-encoded, so "My App" becomes "My+App".
                String value = (String) params.get(key);
                if (TextUtils.equals(key, "appName")) {
                    value = URLEncoder.encode(value, "UTF-8");
                }
                sb.append(key + "=" + value + ";");
            }
        } catch (Exception ignored) {
        }
        return sb.toString();
    }

    /**
     * 位置定位监听
     */
    private static LocationListener locationListener;
    /**
     * locationProvider and locationListener are static and shared by all calls and by the
     * background thread each call starts.
     */
    private static String locationProvider;

    public static void updateLocationHeader(Context context, final Map<String, String> headers) {
        try {
            int hasFineLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            int hasCoarseLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            // Both fine and coarse location must be granted; otherwise the headers map is left
            // untouched.
            if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED || hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // 位置权限已授予
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            locationProvider = LocationManager.NETWORK_PROVIDER;
            if (TextUtils.isEmpty(locationProvider)) {
                return;
            }

            // A listener from an earlier call that has not been cleared yet is reused rather than
            // replaced.
            if (null == locationListener) {
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // Read once, so the background thread clearing it cannot hand null on.
                        LocationListener listener = locationListener;
                        if (null != listener) {
                            locationManager.removeUpdates(listener);
                        }
                        locationListener = null;
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
            }
            // Zero minimum time and distance ask for the next fix as soon as possible, and the
            // listener unregisters itself on that first fix. This overload needs a Looper on the
            // calling thread; without one it throws and the catch only logs.
            locationManager.requestLocationUpdates(locationProvider, 0L, 0.0F, locationListener);

            // The method returns before the header is set. This thread waits about one second and
            // unregisters any listener still registered. It then writes the header from the last
            // known location.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    LocationListener listener = locationListener;
                    if (null != listener) {
                        locationManager.removeUpdates(listener);
                        locationListener = null;
                    }

                    Location location = locationManager.getLastKnownLocation(locationProvider);
                    if (null != location) {
                        // Set only when a last known location exists. For example, latitude 31.2
                        // and longitude 121.5 give "lat=31.2,lon=121.5".
                        headers.put("x-location", "lat=" + location.getLatitude() + ",lon=" + location.getLongitude());
                    }
                }
            }).start();
        } catch (Exception e) {
            Logger.error("updateLocationHeader e = " + e.toString());
        }
    }

    private static String getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null, and getCommonParams then leaves the key out. An unknown
            // package gives "unknown".
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    private static String getAppName(Context context) {
        String appName = "unknown";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            // A label that is not a String makes the cast throw, and the default "unknown" is
            // returned.
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception ignored) {
        }
        return appName;
    }

    public static String base64Encode(String text) {
        String result;
        try {
            byte[] buf = text.getBytes("UTF-8");
            // URL_SAFE uses - and _ in place of + and /, NO_WRAP omits line breaks, and = padding
            // is kept: "ab" encodes to "YWI=".
            result = Base64.encodeToString(buf, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            result = "";
        }
        return result;

    }

    /**
     * 对文本进行MD5计算
     *
     * @param content 文本
     * @return MD5 后的字符串
     */
    public static String md5(String content) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Both failure paths return null instead of a digest.
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // b & 0xFF maps negative bytes to 128–255, so -1 becomes "ff". Bytes below 0x10 get a
            // leading zero, so 0x0A gives "0a". The 16-byte digest therefore always yields 32
            // lowercase hex digits.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }
}
