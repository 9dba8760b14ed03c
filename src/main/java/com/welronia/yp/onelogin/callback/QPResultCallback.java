package com.welronia.yp.onelogin.callback;

/**
 * 结果回调, 内容为 JSON 字符串
 */
public interface QPResultCallback {

    void onSuccess(String result);

    /**
     * Called on the main thread for SMS calls, with an error JSON.
     */
    void onFail(String errorMessage);
}
