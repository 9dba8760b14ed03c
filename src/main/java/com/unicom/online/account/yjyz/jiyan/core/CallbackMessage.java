/*
 * Immutable pair of a message and the callback meant to receive it, carried in Message.obj to the
 * main-thread dispatcher.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.os.Handler;
import android.os.Message;

final class CallbackMessage {
    public final Message message;
    public final Handler.Callback callback;

    public CallbackMessage(Message message, Handler.Callback callback) {
        this.message = message;
        this.callback = callback;
    }
}
