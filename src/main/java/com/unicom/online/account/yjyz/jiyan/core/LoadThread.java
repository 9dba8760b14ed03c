/*
 * Background job for an Agent. It opens the Agent's store once, prepares it and fetches the remote
 * config with one retry. It then saves the config and applies its fnc entry when remote settings
 * are enabled, and finally tries to start the probe.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.text.TextUtils;

import java.util.HashMap;

final class LoadThread extends Thread {
    final Agent task;

    LoadThread(Agent task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            if (task.store == null) {
                task.store = new ObjectStore(AppContext.getContext());
                task.store.openStore("top_time", 0);
            }

            task.prepare();
            HashMap response = Agent.fetchConfig();

            // One retry after a short delay
            if (response == null) {
                Thread.sleep(2000L);
                response = Agent.fetchConfig();
            }

            // Two failed fetches end the job here, and the finally block still runs.
            if (response == null) return;

            RemoteSettings.saveConfig(response);

            if (RemoteSettings.isEnabled()) {
                String fnc = (String) response.get("fnc");
                if (!TextUtils.isEmpty(fnc)) {
                    Agent.applyFnc(fnc);
                }
            }
        } catch (Throwable ignored) {
        } finally {
            // Runs on every path, including an early return or a swallowed failure, and its own
            // errors are swallowed too.
            try {
                RemoteSettings.startProbeIfEnabled();
            } catch (Throwable ignored) {
            }
        }
    }
}
