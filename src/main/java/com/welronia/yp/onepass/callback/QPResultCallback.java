package com.welronia.yp.onepass.callback;

/**
 * Receives a JSON string on either outcome.
 */
public interface QPResultCallback {

    /**
     * Called on the main thread when QPOnePass delivers a result.
     */
    void onSuccess(String result);

    void onFail(String errorMessage);
}
