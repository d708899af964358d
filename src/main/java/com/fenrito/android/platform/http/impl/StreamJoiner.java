/*
 * xUtils response parser that does no response checking, because checkResponse is empty. parse
 * returns the raw InputStream wrapped in a ResponseStream without reading it.
 */
package com.fenrito.android.platform.http.impl;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.xutils.http.app.InputStreamResponseParser;
import org.xutils.http.request.UriRequest;

public class StreamJoiner extends InputStreamResponseParser {

    @Override
    public void checkResponse(UriRequest request) throws Throwable {

    }

    @Override
    public ResponseStream parse(Type resultType, Class<?> resultClass, InputStream result) throws Throwable {
        return new ResponseStream(result);
    }

}
