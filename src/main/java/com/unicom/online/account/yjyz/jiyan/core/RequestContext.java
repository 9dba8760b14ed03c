package com.unicom.online.account.yjyz.jiyan.core;

import java.util.HashMap;

/**
 * One request in flight: sends the body and keeps the bytes of a 200 answer.
 */
final class RequestContext {
    final String url;
    final HashMap headers;
    final String body;
    /**
     * Array of one so the response handler can hand back the body; send returns whatever it
     * stored, or null if nothing was stored.
     */
    private final byte[][] buffers = new byte[1][];

    RequestContext(String url, HashMap headers, String body) {
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    /**
     * Throws for a failed request; a non-200 answer throws the server's map with its httpStatus.
     */
    final byte[] send() {
        // Both the connect and read limits are 15000 ms.
        HttpUtil.sendRaw(url, headers, body, 15000, 15000, new ByteArrayResponseHandler(this, buffers));
        return buffers[0];
    }
}
