/*
 * Delivers the token/get reply to the TokenTask's callback, then starts a pv report thread if none
 * is marked in progress and a device token exists.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.util.HashMap;

final class TokenCallback extends HttpCallback {
    final TokenTask task;

    TokenCallback(TokenTask task) {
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
        // This branch gets the reply map. A non-empty map yields its token entry, which is null
        // when the key is absent, and an empty map becomes an error.
        HashMap data = (HashMap) result;

        if (!data.isEmpty()) {
            String token = (String) data.get("token");
            task.callback.onSuccess(token);
        } else {
            task.callback.onError(new Throwable("服务端返回token失败"));
        }

        if (!TokenTask.inProgress && !ParamsHolder.instance.isTokenMissing()) {
            TokenTask.inProgress = true;
            new Thread(new PvTask()).start();
        }
    }
}
