package com.fenrito.android.platform.http.impl;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An unread response body, as StreamJoiner hands it on. Closing it releases the connection.
 */
public class ResponseStream extends FilterInputStream {

    public ResponseStream(InputStream in) {
        super(in);
    }
}
