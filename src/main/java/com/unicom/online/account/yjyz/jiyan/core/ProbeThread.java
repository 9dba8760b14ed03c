/*
 * Calls collect on a fresh DeviceProbe on its own thread, which RemoteSettings starts when
 * enabled.
 */
package com.unicom.online.account.yjyz.jiyan.core;

final class ProbeThread extends Thread {
    ProbeThread() {
        super();
    }

    @Override
    public final void run() {
        new DeviceProbe().collect();
    }
}
