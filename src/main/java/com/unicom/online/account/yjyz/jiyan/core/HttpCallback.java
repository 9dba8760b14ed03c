package com.unicom.online.account.yjyz.jiyan.core;

/**
 * HttpClient's callback: the server's answer (a HashMap) reaches onError, a failed request onSuccess (a JiYanEntity).
 */
public abstract class HttpCallback implements ResultCallback {
}
