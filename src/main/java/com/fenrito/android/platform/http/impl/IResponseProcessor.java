/*
 * Deprecated holder of the same four response key strings that IDataProtocol defines, with
 * identical values.
 */
package com.fenrito.android.platform.http.impl;

public interface IResponseProcessor {
    
    @Deprecated
    public final String KEY_ARRAY_DATA = "ArrayData";
    @Deprecated
    public final String KEY_IS_SUCCESS = "IsSuccess";
    @Deprecated
    public final String KEY_JSON_DATA = "JsonData";
    @Deprecated
    public final String KEY_TOTAL_COUNT = "TotalCount";
}
