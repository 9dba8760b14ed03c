/*
 * Reads an entire HTTP response body into memory and returns it through the first slot of a
 * caller-supplied array. A non-200 reply is turned into a thrown error instead: its body is parsed
 * as a JSON map, the status is added to it, and the result is re-serialised as the message.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

final class ByteArrayResponseHandler implements ResponseCallback {
    final RequestContext owner;
    /**
     * Out-parameter owned by the caller: only buffers[0] is written, and only after a 200
     * response, so on any failure the slot keeps whatever it held before.
     */
    final byte[][] buffers;

    ByteArrayResponseHandler(RequestContext owner, byte[][] buffers) {
        this.owner = owner;
        this.buffers = buffers;
    }
    @Override
    public final void onResponse(HttpResponse response) throws Throwable {
        int code = response.getResponseCode();
        // Any status other than exactly 200, including other 2xx codes, is read from the error
        // stream.
        InputStream input = code == 200 ? response.getInputStream() : response.getErrorStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n = input.read(chunk); n != -1; n = input.read(chunk)) {
            buffer.write(chunk, 0, n);
        }
        input.close();
        buffer.close();
        byte[] data = buffer.toByteArray();
        if (code != 200) {
            String body = new String(data, "utf-8");
            HashMap map = JsonMaps.parseMap(body);

            // The status is stored under "httpStatus" so callers can read it from the thrown
            // message alongside the server's own JSON fields.
            map.put("httpStatus", code);
            throw new Throwable(JsonMaps.toJson(map));
        }
        this.buffers[0] = data;
    }
}
