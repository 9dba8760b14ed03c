package com.unicom.online.account.yjyz.jiyan.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the binder of the advertising id service to the thread that bound it.
 */
final class AdServiceConnection implements ServiceConnection {
    private IBinder binder;
    private boolean connected;

    /**
     * Built by AppInfo.getAdvertisingId; the connection needs neither argument.
     */
    AdServiceConnection(AppInfo owner, byte unused) {
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        binder = service;
        // The flag, not the binder, ends the wait, so a null binder still counts as connected.
        connected = true;
        notifyAll();
    }

    /**
     * A disconnect leaves the binder and the flag as they are.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Waits up to three seconds for the connection; null if it did not come.
     */
    synchronized IBinder getBinder() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!connected && System.currentTimeMillis() < end) {
            // At least 1 ms, because wait(0) would block without a timeout; the loop rechecks
            // after spurious wakeups.
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return binder;
    }
}
