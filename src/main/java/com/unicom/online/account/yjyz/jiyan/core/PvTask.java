/*
 * Sends the pv report by posting the buildParams map to the pv endpoint on the calling thread,
 * with PvCallback handling the reply.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.util.HashMap;

public final class PvTask implements Runnable {
    @Override
    public final void run() {
        HashMap params = ParamsHolder.instance.buildParams();
        String url = SdkConfig.host + "/api/pv";
        HttpClient.getInstance().post(params, url, true, new PvCallback(this));
    }
}
