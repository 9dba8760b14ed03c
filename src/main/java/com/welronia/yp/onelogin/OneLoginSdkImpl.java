/*
 * Joins the backend calls in ApiClient with OneLoginHelper. preGetToken2 asks the server to start
 * a session on a new thread, stores the returned provider app ID in Prefs and the cid in a field,
 * and then pre-fetches through OneLoginHelper. requestToken2 first runs preGetToken2 when
 * OneLoginHelper reports no valid pre-fetch. requestTokenInner then shows the authorization page
 * and, on success, submits the token with cid and timings before reporting. Server failures and
 * submit outcomes are posted through handler. Other results reach callbacks on whatever thread
 * OneLoginHelper calls its listener.
 */
package com.welronia.yp.onelogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebViewClient;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.welronia.yp.onelogin.callback.AbsQPResultCallback;
import com.welronia.yp.onelogin.callback.QPResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class OneLoginSdkImpl implements OneLoginSdk {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 主线程Handler
     */
    private Handler handler;

    /**
     * 应用ID
     */
    private String appId;
    /**
     * 流水ID
     */
    private String cid;

    /**
     * requestToken2 skips its auto-initialization when context is null.
     */
    OneLoginSdkImpl(Context context, Handler handler, String appId) {
        this.context = context;
        this.handler = handler;
        this.appId = appId;
    }

    /**
     * 预取号
     *
     * @param resultCallback 返回
     */
    @Override
    public void preGetToken2(@Nullable final QPResultCallback resultCallback) {
        Logger.info("preGetToken start");

        // 预取号前包一层 applyRegisterViewConfig
        QPOneLogin.getInstance().applyRegisterViewConfig();

        // 先请求服务端，再由 OneLogin SDK 预取号
        new Thread(new Runnable() {
            @Override
            public void run() {
                // startOneGet blocks on the network, so it runs on this new thread rather than the
                // caller's.
                final ApiClient.ApiResult<JSONObject> apiResult = ApiClient.startOneGet(appId);
                Logger.info("preGetToken start result = " + apiResult.toString());

                if (apiResult.isSuccess()) {
                    // parseAppId returns an empty string when no provider matches, and that empty
                    // ID is still stored and used for the pre-fetch.
                    String jyAppId = JsonUtils.parseAppId(apiResult.getBody());
                    Prefs.getInstance(context).putJyAppId(jyAppId);
                    // Records the store time in epoch milliseconds next to the ID.
                    Prefs.getInstance(context).putLong("KEY_LAST_UPDATE_JY_APP_ID_TIME", System.currentTimeMillis());
                    // 保存流水ID
                    cid = apiResult.getBody().optString("cid");

                    Logger.info("preGetToken wait for result");
                    OneLoginHelper.with().preGetToken(jyAppId, 15000, new AbstractOneLoginListener() {
                        @Override
                        public void onResult(JSONObject jsResult) {
                            try {
                                Logger.info("preGetToken result = " + jsResult.toString());

                                // getInt throws JSONException when status is missing or not a
                                // number, which ends in the -1 error below.
                                int jsStatus = jsResult.getInt("status");
                                if (jsStatus == 200) {
                                    // Starts from successJson and overwrites msg and status, so
                                    // the callback sees the library's msg with status 200.
                                    // operatorType and the cid saved above are added.
                                    JSONObject resultObject = new JSONObject(JsonUtils.successJson());
                                    resultObject.put("msg", jsResult.optString("msg"));
                                    resultObject.put("operatorType", jsResult.optString("operatorType"));
                                    resultObject.put("status", jsStatus);
                                    resultObject.put("cid", cid);

                                    if (null != resultCallback) {
                                        resultCallback.onSuccess(resultObject.toString());
                                    }
                                } else {
                                    if (null != resultCallback) {
                                        // The library result is kept as it is, with code -4 added
                                        // through mergeErrorJson and its extra_ keys where fields
                                        // clash.
                                        resultCallback.onFail(JsonUtils.mergeErrorJson(-4, jsResult));
                                    }
                                }
                            } catch (JSONException e) {
                                Logger.error("preGetToken JSONException " + e.toString());
                                if (null != resultCallback) {
                                    resultCallback.onFail(JsonUtils.errorJson(-1, "preGetToken JSONException " + e.toString()));
                                }
                            }
                        }
                    });
                } else {
                    Logger.error("preGetToken start error " + apiResult.toString());
                    //  返回服务端失败消息
                    if (null != resultCallback) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // code is the HTTP status or -1. For example, a 500 reply gives
                                // method "preGetToken start", status 500, errorCode 500 and the
                                // server's message.
                                resultCallback.onFail(JsonUtils.errorJsonWithMethod(apiResult.getCode(), "preGetToken start", apiResult.getMsg()));
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * 开始获取token
     *
     * @param requestThemeConfig 授权页面样式配置类
     * @param callback           结果回调
     */
    @Override
    public void requestToken2(@NonNull final OneLoginThemeConfig requestThemeConfig, @NonNull final AbsQPResultCallback callback) {
        // One tracker per request records each stage, and its timings go to the server as
        // extension when the token is submitted.
        final TimeTracker tracker = new TimeTracker();
        tracker.markRequestTokenStart();

        if (!OneLoginHelper.with().isInitSuccess() && null != context) {
            // 这样子无法确认 sdk init 是否成功
            OneLoginHelper.with().init(context);
            Logger.info("requestToken auto init sdk");
        }

        Logger.info("requestToken start");

        // 预取号无效或已过期时先自动预取号
        new Thread(new Runnable() {
            @Override
            public void run() {
                tracker.markPreGetTokenStart();
                // A new pre-fetch runs when none succeeded or the access code expired. It
                // refreshes cid and hands off to requestTokenInner on success.
                if (!OneLoginHelper.with().isPreGetTokenSuccess() || OneLoginHelper.with().isAccessCodeExpired()) {
                    Logger.info("requestToken auto getToken isPreGetToken Success = " + OneLoginHelper.with().isPreGetTokenSuccess() + " isExpired " + OneLoginHelper.with().isAccessCodeExpired());
                    preGetToken2(new QPResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            Logger.info("requestToken auto getToken suc");
                            tracker.markPreGetTokenEnd();
                            requestTokenInner(requestThemeConfig, tracker, callback);
                        }

                        @Override
                        public void onFail(String errorMessage) {
                            Logger.error("requestToken auto getToken fail: message = " + errorMessage);
                            // The pre-fetch failure JSON is passed on unchanged. It carries a
                            // method, code -4 or code -1, depending on where preGetToken2 failed.
                            callback.onFail(errorMessage);
                        }
                    });
                } else {
                    // Both marks are taken back to back here, so the pre-fetch stage records
                    // almost no time when a valid pre-fetch already exists.
                    tracker.markPreGetTokenEnd();
                    Logger.info("requestToken valid then request");
                    requestTokenInner(requestThemeConfig, tracker, callback);
                }
            }
        }).start();
    }

    private void requestTokenInner(@NonNull OneLoginThemeConfig requestThemeConfig, final TimeTracker tracker, @NonNull final AbsQPResultCallback callback) {
        try {
            // The view config is applied again before the page is shown. The listener handles only
            // onResult itself and forwards every other page event to callback unchanged.
            tracker.markJyRequestTokenStart();
            Logger.info("requestToken wait for result");

            // 重新适配授权页面
            QPOneLogin.getInstance().applyRegisterViewConfig();

            // 传入requestThemeConfig，并监听回调
            OneLoginHelper.with().requestToken(requestThemeConfig, new AbstractOneLoginListener() {
                @Override
                public void onResult(final JSONObject jsResult) {
                    try {
                        tracker.markJyRequestTokenEnd();

                        Logger.info("requestToken result = " + jsResult.toString());
                        int jsStatus = jsResult.getInt("status");
                        if (jsStatus == 200) {
                            // submitToken blocks on the network, so the submission runs on its own
                            // thread and the outcome is posted back through handler.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, Object> params = new HashMap<>();
                                    // cid is whatever the last preGetToken2 on this instance
                                    // stored. If none ran, it is null and toJsonObject leaves the
                                    // key out.
                                    params.put("cid", cid);
                                    params.put("token", jsResult.optString("token"));
                                    params.put("process_id", jsResult.optString("process_id"));
                                    params.put("provider", "geetest");
                                    // The full library result is sent as pparams; wrapValue passes
                                    // a JSONObject through unchanged.
                                    params.put("pparams", jsResult);
                                    params.put("extension", tracker.getTimings());

                                    final ApiClient.ApiResult<JSONObject> result = ApiClient.submitToken(params);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (result.isSuccess()) {
                                                try {
                                                    // Only after the server accepts the token is the
                                                    // result trimmed. cid and an sdk marker are added,
                                                    // and app_id, process_id and token are removed
                                                    // before the result reaches the callback.
                                                    jsResult.put("cid", cid);
                                                    jsResult.remove("app_id");
                                                    jsResult.remove("process_id");
                                                    jsResult.remove("token");
                                                    jsResult.put("sdk", "v2.0.3");
                                                } catch (JSONException e) {
                                                    Logger.error("requestToken submitToken put cid error " + jsResult);
                                                }
                                                // Both end marks are recorded only on success; the
                                                // failure path does not record them.
                                                tracker.markSubmitTokenEnd();
                                                tracker.markRequestTokenEnd();

                                                callback.onSuccess(jsResult.toString());
                                            } else {
                                                // Here the callback gets post's plain message
                                                // string, not one of the JSON error strings the
                                                // other failure paths build.
                                                callback.onFail(result.getMsg());
                                                Logger.error("requestToken submitToken fail result = " + result.toString());
                                            }
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            // Any non-200 status closes the authorization page before reporting
                            // code -5 merged into the library result.
                            OneLoginHelper.with().dismissAuthActivity();
                            callback.onFail(JsonUtils.mergeErrorJson(-5, jsResult));
                        }

                    } catch (JSONException e) {
                        Logger.error("requestToken JSONException " + e.toString());
                        callback.onFail(JsonUtils.errorJson(-1, "requestToken JSONException"));
                    }
                }

                @Override
                public void onPrivacyClick(String privacyName, String privacyUrl) {
                    callback.onPrivacyClick(privacyName, privacyUrl);
                }

                @Override
                public void onPrivacyCheckBoxClick(boolean checked) {
                    callback.onPrivacyCheckBoxClick(checked);
                }

                @Override
                public void onAuthWebActivityCreate(Activity activity) {
                    callback.onAuthWebActivityCreate(activity);
                }

                @Override
                public void onAuthActivityCreate(Activity activity) {
                    callback.onAuthActivityCreate(activity);
                }

                @Override
                public void onLoginButtonClick() {
                    callback.onLoginButtonClick();
                }
            });

        } catch (final NullPointerException e) {
            // Only NullPointerException is caught and reported as -1 through handler. Other
            // runtime exceptions propagate to the calling thread.
            Logger.error("requestToken NullPointerException = " + e.toString());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(JsonUtils.errorJson(-1, e.toString()));
                }
            });
        }
    }

    @Override
    public void cancel2() {
        // This and the remaining methods forward directly to OneLoginHelper and keep no state of
        // their own.
        OneLoginHelper.with().cancel();
    }

    @Override
    public void dismissAuthActivity2() {
        OneLoginHelper.with().dismissAuthActivity();
    }

    @Override
    public void setWebViewClient2(WebViewClient webViewClient) {
        OneLoginHelper.with().setWebViewClient(webViewClient);
    }

    @Override
    public String getSecurityPhone2() {
        return OneLoginHelper.with().getSecurityPhone();
    }

    @Override
    public String getSimOperator2(Context context) {
        // Uses the context passed in, not the one held by this instance.
        return OneLoginHelper.with().getSimOperator(context);
    }

    @Override
    public boolean isPrivacyChecked2() {
        return OneLoginHelper.with().isPrivacyChecked();
    }

}
