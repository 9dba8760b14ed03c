/*
 * Singleton entry point that mirrors QPOneLogin without view registration. init keeps the app
 * context, app id and a main-looper handler, stores the app id through PrefsStore, and sets
 * OnePassApi's request headers. It returns a new OnePassClientImpl. The SMS calls use the fields
 * that init sets, so init must come first. Each call runs OnePassApi on a new thread and hands the
 * outcome to the callback on the main thread.
 */
package com.welronia.yp.onepass;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welronia.yp.onepass.callback.QPResultCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Entry point: init returns the OnePassClient for an app id.
 */
public class QPOnePass {

    /**
     * Turns the package's logging on.
     */
    public static boolean debug = false;

    /**
     * Created when the class loads, so every caller gets the same object.
     */
    private static final QPOnePass instance = new QPOnePass();

    private Context context;
    private Handler handler;
    private String appId;

    public static QPOnePass getInstance() {
        return instance;
    }

    public String getSDKVersion() {
        return "2.0.3";
    }

    public OnePassClient init(Context context, String appId) {
        // The application context is kept instead of the caller's, so an Activity passed in is not
        // held.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.handler = new Handler(Looper.getMainLooper());
        PrefsStore.getInstance(this.context).putString("KEY_STRING_APP_ID", appId);

        // A fresh map replaces OnePassApi's headers on every init. ConcurrentHashMap rejects null
        // values, so a null from DeviceUtils would throw here.
        Map<String, String> headers = new ConcurrentHashMap<>();
        headers.put("User-Agent", DeviceUtils.getUserAgent(this.context));
        headers.put("x-params", DeviceUtils.buildQueryString(this.context));
        DeviceUtils.updateLocationHeader(this.context, headers);
        OnePassApi.requestHeaders = headers;
        // Every init returns a new client but overwrites the shared context, handler and app id.
        return new OnePassClientImpl(this.context, handler, appId);
    }

    /**
     * Sends an SMS code to the phone; on success the server's JSON carries the cid.
     */
    public void startSmsVerify(final String type, final String phone, final QPResultCallback callback) {
        // The request runs on its own thread, and deliver moves the result back to the main
        // looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(OnePassApi.startSmsVerify(type, appId, phone, System.currentTimeMillis()), callback);
            }
        }).start();
    }

    public void verifySmsCode(final String cid, final String code, final QPResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(OnePassApi.verifySmsCode(context, cid, code), callback);
            }
        }).start();
    }

    private void deliver(final OnePassApi.ApiResult<JSONObject> result, final QPResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Success needs both a successful result and a non-null body. Anything else
                // becomes a response JSON built from the result's code and msg.
                if (result.isSuccess() && result.getBody() != null) {
                    callback.onSuccess(result.getBody().toString());
                } else {
                    Logger.logError("sms verify fail " + result.toString());
                    callback.onFail(JsonUtils.buildResponse(result.getCode(), result.getMsg()));
                }
            }
        });
    }
}
