/*
 * A minimal view of an HTTP reply: its status code, plus the normal and error body streams.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.io.IOException;
import java.io.InputStream;

public interface HttpResponse {
    int getResponseCode() throws IOException;

    InputStream getInputStream() throws IOException;

    InputStream getErrorStream();
}
