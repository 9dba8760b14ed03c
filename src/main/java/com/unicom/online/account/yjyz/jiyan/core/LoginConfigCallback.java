/*
 * Turns the loaded config map into carrier SDK setup. It reads the cuccLogin section, initialises
 * SDKManager with that section's clientId and clientSecret, and reports success. It reports error
 * -11002 when the map or the section is missing or the load failed.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import com.unicom.online.account.sdk.base.module.manager.SDKManager;
import com.unicom.online.account.yjyz.JiYanEntity;

import java.util.HashMap;

public final class LoginConfigCallback implements ResultCallback {
    private ResultCallback delegate;

    LoginConfigCallback(ResultCallback callback) {
        this.delegate = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        HashMap data = (HashMap) result;
        if (data != null) {
            HashMap cuccLogin = (HashMap) data.get("cuccLogin");
            if (cuccLogin == null) {
                delegate.onError(new JiYanEntity(-11002, "获取运营商配置信息失败", "", ""));
                return;
            }
            String clientId = (String) cuccLogin.get("clientId");
            String clientSecret = (String) cuccLogin.get("clientSecret");
            SDKManager.init(AppContext.getContext(), clientId, clientSecret);
            // Success carries no value; it only tells the delegate that SDKManager has been
            // initialised.
            delegate.onSuccess(null);
        } else {
            delegate.onError(new JiYanEntity(-11002, "服务器返回数据异常", "", ""));
        }
    }

    @Override
    public final void onError(Object data) {
        String msg = "";
        if (data != null) {
            // The error must be a JiYanEntity; a null error leaves the reason empty in the
            // message.
            msg = ((JiYanEntity) data).getMsg();
        }
        delegate.onError(new JiYanEntity(-11002, "获取运营商配置信息失败,失败原因: " + msg, "", ""));
    }
}
