// Part of the project's stand-in replacement for the xUtils library, written from the project's callers.
package org.xutils.ex;

/**
 * A failed database operation.
 */
public class DbException extends BaseException {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
