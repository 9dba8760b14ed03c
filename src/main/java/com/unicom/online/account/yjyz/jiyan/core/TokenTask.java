/*
 * Requests a token by posting the buildParams map to the token/get endpoint; TokenCallback answers
 * the stored callback.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.util.HashMap;

public final class TokenTask implements Runnable {
    ResultCallback callback;
    /**
     * Checked before a pv report starts, set when one starts and cleared only by PvCallback after
     * a failed pv request.
     */
    public static boolean inProgress = false;

    public TokenTask(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        HashMap params = ParamsHolder.instance.buildParams();
        String url = SdkConfig.host + "/api/token/get";
        HttpClient.getInstance().post(params, url, new TokenCallback(this));
    }
}
