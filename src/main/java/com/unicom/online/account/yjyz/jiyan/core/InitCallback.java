package com.unicom.online.account.yjyz.jiyan.core;

import java.util.HashMap;

/**
 * Routes the init response to the task's callback.
 */
final class InitCallback extends HttpCallback {
    final InitTask outer;

    InitCallback(InitTask task) {
        this.outer = task;
    }

    @Override
    public final void onSuccess(Object result) {
        outer.callback.onError(result);

        // Starts at most one pv report, and only once a device token exists.
        if (!TokenTask.inProgress && !ParamsHolder.instance.isTokenMissing()) {
            TokenTask.inProgress = true;
            new Thread(new PvTask()).start();
        }
    }

    @Override
    public final void onError(Object result) {
        HashMap data = (HashMap) result;
        outer.callback.onSuccess(data);

        if (!TokenTask.inProgress && !ParamsHolder.instance.isTokenMissing()) {
            TokenTask.inProgress = true;
            new Thread(new PvTask()).start();
        }
    }
}
