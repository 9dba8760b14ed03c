/*
 * Thin wrapper over android.util.Log with the fixed tag onelogin_log, at info and error level.
 */
package com.welronia.yp.onelogin;

import android.util.Log;

class Logger {

    /**
     * 仅在 QPOneLogin.debug 打开时输出
     */
    static void info(String msg) {
        if (QPOneLogin.debug) {
            Log.i("onelogin_log", msg);
        }
    }

    static void error(String msg) {
        if (QPOneLogin.debug) {
            Log.e("onelogin_log", msg);
        }
    }
}
