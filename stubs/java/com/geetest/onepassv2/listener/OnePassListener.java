package com.geetest.onepassv2.listener;

import org.json.JSONObject;

/**
 * Stand-in for the carrier number-check SDK's listener.
 */
public interface OnePassListener {

    void onTokenFail(JSONObject result);

    void onTokenSuccess(JSONObject result);
}
