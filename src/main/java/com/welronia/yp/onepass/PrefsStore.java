/*
 * Process-wide wrapper around one private SharedPreferences file, created lazily with
 * double-checked locking. Only the first Context passed to getInstance is used; later ones are
 * ignored. Writes go through apply(), so they reach memory at once and disk in the background.
 */
package com.welronia.yp.onepass;

import android.content.Context;
import android.content.SharedPreferences;

class PrefsStore {

    /**
     * volatile so that a thread skipping the lock sees a fully built instance.
     */
    private static volatile PrefsStore _instance;
    private SharedPreferences _prefs;

    public static PrefsStore getInstance(Context context) {
        if (_instance == null) {
            synchronized (PrefsStore.class) {
                if (_instance == null) {
                    _instance = new PrefsStore(context);
                }
            }
        }
        return _instance;
    }

    private PrefsStore(Context context) {
        _prefs = context.getSharedPreferences(
                "welronia_onepass_sp", Context.MODE_PRIVATE);
    }

    /**
     * Stores the token helper's app id under KEY_JY_APP_ID; getJyAppId returns "" until one is
     * set.
     */
    public void setJyAppId(String jyAppId) {
        putString("KEY_JY_APP_ID", jyAppId);
    }

    public String getJyAppId() {
        return getString("KEY_JY_APP_ID", "");
    }

    public void putString(String key, String val) {
        SharedPreferences.Editor editor = _prefs.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public String getString(String key, String defaultValue) {
        return _prefs.getString(key, defaultValue);
    }

    public void putLong(String key, long val) {
        SharedPreferences.Editor editor = _prefs.edit();
        editor.putLong(key, val);
        editor.apply();
    }

    public long getLong(String key, long defaultValue) {
        return _prefs.getLong(key, defaultValue);
    }
}
