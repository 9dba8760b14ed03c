package com.unicom.online.account.yjyz.jiyan.core;

import android.os.Handler;
import android.os.Message;

/**
 * Runs a transformer on the main thread, puts its value in result[0] and wakes the thread
 * waiting on lock.
 */
final class MainThreadCall implements Handler.Callback {
    private final Object lock;
    private final Object[] result;
    private final Transformer transformer;

    MainThreadCall(Object lock, Object[] result, Transformer transformer) {
        this.lock = lock;
        this.result = result;
        this.transformer = transformer;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The transformer runs outside the lock, so the waiter's lock is not held during the work.
        Object value = transformer.transform(null);
        synchronized (lock) {
            // Written under the lock, so the waiting thread sees the value once woken.
            result[0] = value;
            lock.notifyAll();
        }
        return true;
    }
}
