package com.unicom.online.account.yjyz.jiyan.core;

/**
 * Clears the in-progress flag only on the success path.
 */
final class PvCallback extends HttpCallback {
    final PvTask outer;

    PvCallback(PvTask task) {
        this.outer = task;
    }

    @Override
    public final void onSuccess(Object result) {
        // This is the only place that clears inProgress in the shown code, so further pv reports
        // become possible again.
        TokenTask.inProgress = false;
    }

    @Override
    public final void onError(Object result) {
    }
}
