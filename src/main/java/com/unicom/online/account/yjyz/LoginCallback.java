package com.unicom.online.account.yjyz;

/**
 * Receives the outcome of a login: a LoginResult on success, a JiYanEntity on error.
 */
public interface LoginCallback {
    /**
     * The runtime type tells success from error, so callers branch with instanceof.
     */
    void onComplete(Object result);
}
