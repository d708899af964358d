// Part of the project's stand-in replacement for the xUtils library, written from the project's callers.
package org.xutils.ex;

/**
 * An HTTP response with an error status code.
 */
public class HttpException extends BaseException {

    private final int code;

    public HttpException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    @Override
    public String toString() {
        return "HttpException(" + code + "): " + getMessage();
    }
}
