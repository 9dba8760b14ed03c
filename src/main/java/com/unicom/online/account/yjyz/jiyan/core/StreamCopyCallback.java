/*
 * Copies a response body into a caller-owned sink through a caller-supplied buffer. It closes
 * neither the input stream nor the sink, and the status code is not checked here.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamCopyCallback implements ResponseCallback {
    final byte[] buffer;
    final OutputStream sink;
    StreamCopyCallback(byte[] buffer, OutputStream sink) {
        this.buffer = buffer;
        this.sink = sink;
    }
    @Override
    public final void onResponse(HttpResponse response) throws IOException {
        InputStream in = response.getInputStream();
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            sink.write(buffer, 0, n);
        }
    }
}
