package com.geetest.onelogin.listener;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Stand-in for the carrier one-tap sign-in SDK's listener: the result, and the auth page's events
 * with empty defaults.
 */
public abstract class AbstractOneLoginListener {

    public abstract void onResult(JSONObject result);

    public void onPrivacyClick(String privacyName, String privacyUrl) {
    }

    public void onPrivacyCheckBoxClick(boolean checked) {
    }

    public void onAuthWebActivityCreate(Activity activity) {
    }

    public void onAuthActivityCreate(Activity activity) {
    }

    public void onLoginButtonClick() {
    }
}
