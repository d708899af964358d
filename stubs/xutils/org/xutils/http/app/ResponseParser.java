// Part of the project's stand-in replacement for xUtils, written from the project's callers.
package org.xutils.http.app;

import org.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

/**
 * Custom handling of a response, set with RequestParams.setResponseParser.
 */
public interface ResponseParser {

    /** Called once the response has arrived; throw to fail the request. */
    void checkResponse(UriRequest request) throws Throwable;

    /** Makes the result of the requested type from the body text. */
    Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable;
}
