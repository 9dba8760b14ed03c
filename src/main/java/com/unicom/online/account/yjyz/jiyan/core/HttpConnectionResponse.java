/*
 * Adapts an HttpURLConnection to the HttpResponse interface by passing each call straight to the
 * wrapped connection, so callers read the status code and body streams through the interface only.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class HttpConnectionResponse implements HttpResponse {
    private HttpURLConnection connection;

    public HttpConnectionResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public final int getResponseCode() throws IOException {
        return this.connection.getResponseCode();
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        return this.connection.getInputStream();
    }

    @Override
    public final InputStream getErrorStream() {
        // As with HttpURLConnection, this can be null when the server sent no error body.
        return this.connection.getErrorStream();
    }
}
