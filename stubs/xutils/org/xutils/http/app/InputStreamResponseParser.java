// Part of the project's stand-in replacement for xUtils, written from the project's callers.
package org.xutils.http.app;

import org.xutils.http.request.UriRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * A parser that reads the body as a stream. The engine hands it the open response stream.
 */
public abstract class InputStreamResponseParser implements ResponseParser {

    /** By default a non-2xx status fails the request with HttpException. */
    @Override
    public void checkResponse(UriRequest request) throws Throwable {
        request.checkStatus();
    }

    public abstract Object parse(Type resultType, Class<?> resultClass, InputStream result) throws Throwable;

    /** Text is parsed as its UTF-8 bytes. */
    @Override
    public final Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        return parse(resultType, resultClass, new ByteArrayInputStream(result.getBytes("UTF-8")));
    }
}
