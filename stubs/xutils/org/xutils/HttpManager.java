// Part of the project's stand-in replacement for xUtils, written from the project's callers.
package org.xutils;

import org.xutils.http.RequestParams;
import org.xutils.http.app.InputStreamResponseParser;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import java.io.File;

/**
 * Blocking HTTP calls; run them off the main thread. The result type picks what is made of the
 * body: String gives its text, File saves it to the params' save file path (a temp file when
 * none is set), and any other type comes from the params' ResponseParser. A non-2xx status throws
 * HttpException, unless a ResponseParser is set, whose checkResponse then decides.
 */
public final class HttpManager {

    HttpManager() {
    }

    public <T> T postSync(RequestParams params, Class<T> resultType) throws Throwable {
        return requestSync("POST", params, resultType);
    }

    public <T> T getSync(RequestParams params, Class<T> resultType) throws Throwable {
        return requestSync("GET", params, resultType);
    }

    public <T> T requestSync(String method, RequestParams params, Class<T> resultType) throws Throwable {
        ResponseParser parser = params.getResponseParser();
        UriRequest request = new UriRequest(params, method);
        try {
            request.sendRequest();
            if (parser != null) {
                parser.checkResponse(request);
            } else {
                request.checkStatus();
            }
            if (resultType == File.class) {
                return resultType.cast(request.saveResponse(params.getSaveFilePath()));
            }
            if (parser instanceof InputStreamResponseParser) {
                T result = resultType.cast(((InputStreamResponseParser) parser).parse(resultType, resultType,
                        request.getInputStream()));
                // The receiver consumes the stream; closing it releases the connection.
                request = null;
                return result;
            }
            String text = request.getResponseText();
            return resultType.cast(parser == null ? text : parser.parse(resultType, resultType, text));
        } finally {
            if (request != null) {
                request.close();
            }
        }
    }
}
