/*
 * A singleton holds the context, app id and main-thread handler from the latest init, so init must
 * run before the SMS calls, which use all three. init also saves the app id in Prefs, initialises
 * OneLoginHelper, and sets the common request headers for ApiClient. It returns a new
 * OneLoginSdkImpl each time. Views registered here are kept in order and added to OneLoginHelper
 * by applyRegisterViewConfig. The SMS calls run ApiClient on a new thread and deliver the result
 * on the main thread.
 */
package com.welronia.yp.onelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.geetest.onelogin.OneLoginHelper;
import com.welronia.yp.onelogin.callback.QPResultCallback;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * OneLogin 入口: init 后得到 OneLoginSdk
 */
public class QPOneLogin {

    /**
     * 打开后输出日志
     */
    public static boolean debug = false;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final QPOneLogin instance = new QPOneLogin();

    private Context context;
    private Handler handler;
    private String appId;
    /**
     * Keeps views in registration order. Registering an existing viewId again replaces the view
     * but keeps its place.
     */
    private final Map<String, View> registeredViews = new LinkedHashMap<>();

    public static QPOneLogin getInstance() {
        return instance;
    }

    public String getSDKVersion() {
        return "2.0.3";
    }

    public OneLoginSdk init(Context context, String appId) {
        // The application context is kept instead of the caller's, so an Activity passed in is not
        // held.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.handler = new Handler(Looper.getMainLooper());
        Prefs.getInstance(this.context).putString("KEY_STRING_APP_ID", appId);
        OneLoginHelper.with().init(this.context);

        // A fresh map replaces ApiClient's headers on every init. ConcurrentHashMap rejects null
        // values, so a null from SdkUtils would throw here.
        Map<String, String> headers = new ConcurrentHashMap<>();
        headers.put("User-Agent", SdkUtils.getUserAgent(this.context));
        headers.put("x-params", SdkUtils.buildParamString(this.context));
        SdkUtils.updateLocationHeader(this.context, headers);
        ApiClient.commonHeaders = headers;
        // Each init overwrites the singleton's fields, so earlier OneLoginSdk objects share them
        // with the newest.
        return new OneLoginSdkImpl(this.context, handler, appId);
    }

    /**
     * 注册授权页面上的自定义控件, 每次取号前交给 OneLogin
     */
    public synchronized void registerView(String viewId, View view) {
        registeredViews.put(viewId, view);
    }

    /**
     * Synchronised like registerView, so a registration cannot change the map while it is being
     * iterated.
     */
    synchronized void applyRegisterViewConfig() {
        for (Map.Entry<String, View> entry : registeredViews.entrySet()) {
            OneLoginHelper.with().addRegisterView(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 发送短信验证码, 成功时返回服务端的 JSON (含 cid)
     */
    public void startSmsVerify(final String type, final String phone, final QPResultCallback callback) {
        // The request runs on its own thread, and deliver moves the result back to the main
        // looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(ApiClient.startSmsVerify(type, appId, phone, System.currentTimeMillis()), callback);
            }
        }).start();
    }

    /**
     * 校验短信验证码
     */
    public void verifySms(final String cid, final String code, final QPResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(ApiClient.verifySms(context, cid, code), callback);
            }
        }).start();
    }

    private void deliver(final ApiClient.ApiResult<JSONObject> result, final QPResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Success needs both a successful result and a non-null body. Anything else
                // becomes error JSON built from the result's code and msg.
                if (result.isSuccess() && result.getBody() != null) {
                    callback.onSuccess(result.getBody().toString());
                } else {
                    Logger.error("sms verify fail " + result.toString());
                    callback.onFail(JsonUtils.errorJson(result.getCode(), result.getMsg()));
                }
            }
        });
    }
}
