/*
 * Runs one-tap verification in three stages: startOneVerify on a new thread, then the token
 * helper's getToken with the app id found in that reply, then, once a token arrives, submitToken
 * on another thread. Every callback is posted to the handler, so it runs on the handler's thread.
 * The start reply's cid carries through to submitToken and is added to the token JSON given to
 * onSuccess. Failure strings differ by stage: msg/status JSON when start fails, the helper's raw
 * JSON when fetching the token fails, and the server's msg when submitting fails.
 */
package com.welronia.yp.onepass;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.geetest.onepassv2.OnePassHelper;
import com.geetest.onepassv2.listener.OnePassListener;
import com.welronia.yp.onepass.callback.QPResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class OnePassClientImpl implements OnePassClient {

    /**
     * Passed to PrefsStore, which keeps only the first context it receives.
     */
    private Context context;
    private Handler handler;
    private String appId;


    OnePassClientImpl(Context context, Handler handler, String appId) {
        this.context = context;
        this.handler = handler;
        this.appId = appId;
    }

    @Override
    public void requestToken(String phone, @NonNull final QPResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final OnePassApi.ApiResult<JSONObject> apiResult = OnePassApi.startOneVerify(context, appId);
                if (apiResult.isSuccess()) {
                    final String jyAppId = JsonUtils.findGeetestAppId(apiResult.getBody());
                    // Caches the helper app id and the time it was fetched; an empty id is stored
                    // as is when the reply lists none.
                    PrefsStore.getInstance(context).setJyAppId(jyAppId);
                    PrefsStore.getInstance(context).putLong("KEY_LAST_UPDATE_JY_APP_ID_TIME", System.currentTimeMillis());
                    // cid is kept for this request and read by its later callbacks.
                    final String cid = apiResult.getBody().optString("cid");
                    // The listener methods only post to the handler or start a thread, so they do
                    // no network work themselves.
                    OnePassHelper.with().getToken(phone, jyAppId, new OnePassListener() {
                        @Override
                        public void onTokenFail(final JSONObject tokenResult) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail(tokenResult.toString());
                                    Logger.logError("getToken fail " + tokenResult.toString());
                                }
                            });
                        }

                        @Override
                        public void onTokenSuccess(final JSONObject tokenResult) {
                            Logger.logDebug("getToken result cid = " + cid);
                            // submitToken blocks on the network, so it runs on its own thread
                            // instead of inside the listener callback.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, Object> payload = new HashMap<>();
                                    payload.put("cid", cid);
                                    payload.put("phone", phone);
                                    payload.put("token", tokenResult.optString("token"));
                                    payload.put("process_id", tokenResult.optString("process_id"));
                                    payload.put("provider", "geetest");
                                    // The whole helper result goes along as pparams; wrapValue
                                    // passes the JSONObject through unchanged.
                                    payload.put("pparams", tokenResult);

                                    final OnePassApi.ApiResult<JSONObject> result = OnePassApi.submitToken(payload);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (result.isSuccess()) {
                                                try {
                                                    // cid is added to the helper's own JSON, so
                                                    // onSuccess receives the helper's fields plus cid.
                                                    tokenResult.put("cid", cid);
                                                } catch (JSONException e) {
                                                    Logger.logError("getToken submitToken put cid error");
                                                }
                                                callback.onSuccess(tokenResult.toString());
                                            } else {
                                                callback.onFail(result.getMsg());
                                                Logger.logError("getToken submitToken fail result = " + result.toString());
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    });

                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logError("getToken fail result = " + apiResult.toString());
                            callback.onFail(JsonUtils.buildResponse(apiResult.getCode(), apiResult.getMsg()));
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public String getPhone() {
        return OnePassHelper.with().getPhone();
    }

    @Override
    public void cancel() {
        OnePassHelper.with().cancel();
    }

}
