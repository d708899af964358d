// Part of the project's stand-in replacement for the xUtils library, written from the project's callers.
package org.xutils.ex;

import java.io.IOException;

/**
 * Root of the library's checked exceptions.
 */
public class BaseException extends IOException {

    public BaseException(String detailMessage) {
        super(detailMessage);
    }

    public BaseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public BaseException(Throwable throwable) {
        super(throwable);
    }
}
