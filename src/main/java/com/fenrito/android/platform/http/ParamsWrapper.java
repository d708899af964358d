package com.fenrito.android.platform.http;

import org.xutils.http.RequestParams;

/**
 * The request parameters that HttpTask takes: URI, query string and body parameters, as in
 * RequestParams. A null value is dropped.
 */
public class ParamsWrapper extends RequestParams {
}
