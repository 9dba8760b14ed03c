/*
 * Runs callbacks on the main thread. post wraps the callback and a fresh message in a
 * CallbackMessage and sends it to a lazily created main-looper Handler, whose MessageDispatcher
 * unpacks it.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MainHandler {
    private static Handler handler = null;

    /**
     * Synchronized so that concurrent first posts create only one Handler.
     */
    private static synchronized void initHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new MessageDispatcher());
        }
    }

    // The callback receives a fresh message with what = 0; the what argument is not used
    public static boolean post(int what, Handler.Callback callback) {
        initHandler();
        Message msg = new Message();
        msg.what = 0;
        Message wrapper = new Message();
        wrapper.obj = new CallbackMessage(msg, callback);
        return handler.sendMessage(wrapper);
    }
}
