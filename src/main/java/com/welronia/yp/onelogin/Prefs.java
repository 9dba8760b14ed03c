/*
 * Process-wide wrapper over the private SharedPreferences file welronia_onelogin_sp, holding
 * strings and longs. Writes use apply, so they return before the data reaches disk.
 */
package com.welronia.yp.onelogin;

import android.content.Context;
import android.content.SharedPreferences;

class Prefs {

    private static volatile Prefs instance;
    private SharedPreferences prefs;

    /**
     * 单例, 首次调用时的 context 在进程内一直使用
     */
    static Prefs getInstance(Context context) {
        // Double-checked locking on a volatile field, so threads racing here still build only one
        // Prefs.
        if (instance == null) {
            synchronized (Prefs.class) {
                if (instance == null) {
                    instance = new Prefs(context);
                }
            }
        }
        return instance;
    }

    private Prefs(Context context) {
        prefs = context.getSharedPreferences("welronia_onelogin_sp", Context.MODE_PRIVATE);
    }

    void putJyAppId(String jyAppId) {
        putString("KEY_JY_APP_ID", jyAppId);
    }

    void putString(String key, String val) {
        // apply is asynchronous, but a later getString on the same preferences already sees the
        // new value.
        prefs.edit().putString(key, val).apply();
    }

    String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    void putLong(String key, long val) {
        prefs.edit().putLong(key, val).apply();
    }
}
