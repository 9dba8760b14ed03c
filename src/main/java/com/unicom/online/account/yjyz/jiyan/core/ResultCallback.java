/*
 * Two-method result callback used across the SDK; both methods take an untyped result.
 */
package com.unicom.online.account.yjyz.jiyan.core;

public interface ResultCallback {
    void onSuccess(Object obj);

    void onError(Object obj);
}
