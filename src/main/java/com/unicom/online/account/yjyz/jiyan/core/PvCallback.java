package com.unicom.online.account.yjyz.jiyan.core;

/**
 * Clears the in-progress flag only when the pv request failed, which HttpCallback reports through
 * onSuccess; after an answered report no further pv report starts in this process.
 */
final class PvCallback extends HttpCallback {
    final PvTask task;

    PvCallback(PvTask task) {
        this.task = task;
    }

    @Override
    public final void onSuccess(Object result) {
        // A failed request is the only place that clears inProgress, so a later pv report may try
        // again.
        TokenTask.inProgress = false;
    }

    @Override
    public final void onError(Object result) {
    }
}
