/*
 * Routes the initSec result to the InitTask's callback with the outcomes swapped, since
 * HttpCallback reports the failed case through onSuccess. After either outcome it starts a pv
 * report thread if none is marked in progress and a device token exists.
 */
package com.unicom.online.account.yjyz.jiyan.core;

final class InitCallback extends HttpCallback {
    final InitTask task;

    InitCallback(InitTask task) {
        this.task = task;
    }

    @Override
    public final void onSuccess(Object result) {
        task.callback.onError(result);

        if (!TokenTask.inProgress && !ParamsHolder.instance.isTokenMissing()) {
            TokenTask.inProgress = true;
            new Thread(new PvTask()).start();
        }
    }

    @Override
    public final void onError(Object result) {
        task.callback.onSuccess(result);

        if (!TokenTask.inProgress && !ParamsHolder.instance.isTokenMissing()) {
            TokenTask.inProgress = true;
            new Thread(new PvTask()).start();
        }
    }
}
