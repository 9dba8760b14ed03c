package com.unicom.online.account.yjyz.jiyan.core;

import android.util.Log;

/**
 * Logs the place of a caught error.
 */
final class ErrorLog {
    static void record() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // trace[0] is record itself; trace[1] is the method that caught the error.
        if (trace.length > 1) {
            Log.w("jiyan_core", "caught at " + trace[1]);
        }
    }
}
