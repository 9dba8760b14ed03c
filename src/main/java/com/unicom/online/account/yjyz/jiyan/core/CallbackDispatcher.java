/*
 * Handler callback that, for any message, reflectively calls the method named by
 * StringTable.getString(13) on the target, passing the stored string, and ignores every failure.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.os.Handler;
import android.os.Message;

final class CallbackDispatcher implements Handler.Callback {
    final Object target;
    final String payload;

    CallbackDispatcher(Object target, String payload) {
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        try {
            Reflect.invoke(target, StringTable.getString(13), null, new Object[]{payload});
        } catch (Throwable ignored) {
        }
        // Returning false tells the Handler the message was not consumed, so its own handleMessage
        // still runs afterwards.
        return false;
    }
}
