/*
 * Gathers device and app details for the verification requests. It supplies a WebView user agent
 * and a JSON object of app, SDK and device fields, which buildQueryString flattens into key=value;
 * pairs. It can also add an x-location header, filled in from a background thread, and it provides
 * the MD5 and URL-safe Base64 helpers that OnePassApi uses to sign SMS requests. Values that can't
 * be read fall back to empty strings, "unknown" or a fixed user agent instead of throwing. The
 * location listener and provider are static, so concurrent calls to updateLocationHeader share
 * them.
 */
package com.welronia.yp.onepass;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class DeviceUtils {

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static String getUserAgent(Context context) {
        String userAgent = "";
        try {
            WebView webView = new WebView(context);
            WebSettings webSettings = webView.getSettings();
            userAgent = webSettings.getUserAgentString();
        } catch (Exception ex) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    userAgent = WebSettings.getDefaultUserAgent(context);
                } catch (Exception e) {
                    userAgent = System.getProperty("http.agent");
                }
            } else {
                userAgent = System.getProperty("http.agent");
            }

            // http.agent may be unset, so null becomes empty before the loop reads its length.
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = "";
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0, length = userAgent.length(); i < length; i++) {
                char c = userAgent.charAt(i);
                if (c <= '\u001f' || c >= '\u007f') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            userAgent = sb.toString();
        }

        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "Mozilla/5.0 (Linux; Android 9; MI 6 Build/PKQ1.190118.001; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/74.0.3729.136 Mobile Safari/537.36";
        }
        // Runs on both paths; after the escaping above it only changes the WebView result.
        userAgent = userAgent.replaceAll("[^\\x00-\\x7F]", "");
        return userAgent;
    }

    /**
     * captchaId and clientId come from PrefsStore and are empty when nothing is stored. phoneModel
     * joins brand, model and device with single spaces. If any put throws, the remaining fields
     * are skipped and the partial object is returned.
     */
    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("captchaId", PrefsStore.getInstance(context).getString("KEY_STRING_APP_ID", ""));
            params.put("clientId", PrefsStore.getInstance(context).getString("KEY_STRING_CLIENT_ID", ""));
            params.put("appVersion", getAppVersion(context));
            params.put("sdkVersion", QPOnePass.getInstance().getSDKVersion());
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

    /**
     * Emits each pair as key=value followed by ';', e.g. "os=Android;". Only appName is
     * URL-encoded as UTF-8, so a space in it becomes '+'. A value that is not a String fails the
     * cast and ends the loop through the catch, leaving only the pairs appended before it.
     */
    public static String buildQueryString(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONObject params = buildDeviceInfo(context);
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = (String) params.get(key);
                if (TextUtils.equals(key, "appName")) {
                    value = URLEncoder.encode(value, "UTF-8");
                }
                sb.append(key).append("=").append(value).append(";");
            }
        } catch (Exception ignored) {

        }
        return sb.toString();
    }

    /**
     * Shared across calls; it is set to null by its own first fix or by the timeout thread,
     * whichever runs first.
     */
    private static LocationListener locationListener;
    /**
     * Provider name used both to request updates and to read the last known location.
     */
    private static String locationProvider;


    /**
     * Returns at once unless both fine and coarse location permissions are granted. It registers
     * the shared listener with the network provider only to prompt a fresh fix. A background
     * thread then waits about one second, unregisters the listener and writes "lat=..,lon=.."
     * under x-location into the caller's map. The header therefore appears after this method
     * returns, is written from another thread, and stays unset when no location is known.
     */
    @SuppressLint("MissingPermission")
    public static void updateLocationHeader(final Context context, final Map<String, String> headers) {
        try {
            int hasFineLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            int hasCoarseLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED || hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            locationProvider = "network";

            if (TextUtils.isEmpty(locationProvider)) {
                return;
            }
            // Creates a listener only when none is pending; a pending one is reused for this
            // request.
            if (DeviceUtils.locationListener == null) {
                DeviceUtils.locationListener = new LocationListener() {
                    // The first fix only unregisters the listener; the location itself is read
                    // later by the timeout thread.
                    @Override
                    public void onLocationChanged(Location location) {
                        // Read once, so the background thread clearing it cannot hand null on.
                        LocationListener listener = locationListener;
                        if (listener != null) {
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
            // Zero minimum time and distance ask for the next fix as soon as possible. On a thread
            // without a Looper this call throws and the catch below logs it.
            locationManager.requestLocationUpdates(locationProvider, 0, 0, DeviceUtils.locationListener);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Gives the provider about one second to deliver a fix before the cached
                        // location is read; an interrupt only cuts the wait short.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LocationListener listener = locationListener;
                    if (listener != null) {
                        locationManager.removeUpdates(listener);
                        locationListener = null;
                    }
                    // The cached location may be older than this call, or null if the provider has
                    // none.
                    Location location = locationManager.getLastKnownLocation(locationProvider);
                    if (location != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        // Produces e.g. "lat=1.5,lon=2.25".
                        headers.put("x-location", "lat=" + latitude + ",lon=" + longitude);
                    }
                }
            }).start();
        } catch (Exception e) {
            Logger.logError("updateLocationHeader e = " + e.toString());
        }
    }

    /**
     * Falls back to "unknown" only when the app's own package can't be found; versionName itself
     * may still be null.
     */
    private static String getAppVersion(Context context) {
        String version;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "unknown";
        }
        return version;
    }

    /**
     * Casts the label CharSequence to String; any failure, including a label that isn't a String,
     * yields "unknown".
     */
    private static String getAppName(Context context) {
        String appName;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
            appName = "unknown";
        }
        return appName;
    }

    /**
     * Uses the URL-safe alphabet ('-' and '_' in place of '+' and '/') with no line breaks; '='
     * padding is kept. Returns "" if UTF-8 is unavailable, and a null text throws.
     */
    public static String base64Encode(String text) {
        String result = "";
        try {
            result = Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            result = "";
        }
        return result;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null if MD5 or UTF-8 is
     * unavailable.
     */
    public static String md5Hex(String seed) {
        byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            hash = digest.digest(seed.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so values below 0x10 get one added: byte
            // 0x0A gives "0a", while byte -12 masks to 244 and gives "f4".
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }
}
