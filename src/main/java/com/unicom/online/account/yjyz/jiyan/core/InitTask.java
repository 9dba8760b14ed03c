/*
 * Runnable started on its own thread by SdkConfig.initSdk. It posts the buildParamsOld map to the
 * initSec endpoint, and InitCallback delivers the result.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.util.HashMap;

public final class InitTask implements Runnable {
    ResultCallback callback;

    public InitTask(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        HashMap params = ParamsHolder.instance.buildParamsOld();
        String url = SdkConfig.host + "/api/initSec";
        HttpClient.getInstance().post(params, url, new InitCallback(this));
    }
}
