/*
 * Runs one device-info check on a background thread while holding DeviceProbe's shared static
 * lock: it decides whether to collect, refreshes the params, updates the duid entry and saves the
 * params map if any step changed it.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.util.HashMap;

final class CheckThread extends Thread {
    final HashMap params;
    final DeviceProbe owner;

    CheckThread(DeviceProbe owner, HashMap params) {
        super();
        this.owner = owner;
        this.params = params;
    }

    @Override
    public final void run() {
        // Runs that hold the same lock do not interleave their reads and writes of the cached
        // params.
        synchronized(DeviceProbe.lock) {
            try {
                boolean changed = false;
                // The owner's active flag stays set after this run. It is true when cached info
                // exists or collection is due, and it controls both the collect step and the duid
                // step.
                this.owner.active = DeviceProbe.hasCachedInfo(this.owner, this.params) || this.owner.isCollectionDue();

                if(this.owner.active) {
                    DeviceProbe.collectInfo(this.owner, this.params);
                    changed = true;
                }

                // The refresh step runs whether or not the owner is active, and its boolean result
                // alone can mark the params as changed.
                if(this.owner.refresh(this.params)) {
                    changed = true;
                }

                if(this.owner.active) {
                    DeviceProbe.updateDuid(this.owner, this.params, (String) this.params.get("duid"));
                }

                // persist only when something above changed the params
                if(changed) {
                    DeviceProbe.saveInfo(this.owner, this.params);
                }
            } catch (Throwable ignored) {
            }

        }
    }
}
