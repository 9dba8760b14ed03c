/*
 * Main-thread side of MainHandler.post. It takes the CallbackMessage from obj and hands the inner
 * message to the stored callback, skipping a null callback.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.os.Handler;
import android.os.Message;

final class MessageDispatcher implements Handler.Callback {
    @Override
    public final boolean handleMessage(Message msg) {
        CallbackMessage callbackMessage = (CallbackMessage) msg.obj;
        Message message = callbackMessage.message;
        Handler.Callback callback = callbackMessage.callback;
        if (callback != null) {
            callback.handleMessage(message);
        }
        // Returning false lets the Handler's own handleMessage run afterwards.
        return false;
    }
}
