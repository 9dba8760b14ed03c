/*
 * Wraps android.util.Log under the tag onepass_log; both levels print only while QPOnePass.debug
 * is set.
 */
package com.welronia.yp.onepass;

import android.util.Log;

class Logger {

    public static void logDebug(String msg) {
        if (QPOnePass.debug) {
            Log.d("onepass_log", msg);
        }
    }

    public static void logError(String msg) {
        if (QPOnePass.debug) {
            Log.e("onepass_log", msg);
        }
    }
}
