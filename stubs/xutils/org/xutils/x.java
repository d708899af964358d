// Part of the project's stand-in replacement for xUtils, written from the project's callers.
package org.xutils;

/**
 * Entry point of the library: {@code x.http()} gives the shared HTTP engine.
 */
public final class x {

    private static final HttpManager HTTP = new HttpManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }
}
