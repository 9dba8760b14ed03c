/*
 * Receives an open HTTP response. Implementations may throw any Throwable to abort the request.
 */
package com.unicom.online.account.yjyz.jiyan.core;

public interface ResponseCallback {
    void onResponse(HttpResponse response) throws Throwable;
}
