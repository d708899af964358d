/*
 * Contract for a response format: fixed field-name constants, a setter for the key to read, and a
 * generic conversion from response text to an object of the given reflective Type.
 */
package com.fenrito.android.platform.http;

import java.lang.reflect.Type;

public interface IDataProtocol {

    final String KEY_ARRAY_DATA = "ArrayData";
    final String KEY_IS_SUCCESS = "IsSuccess";
    final String KEY_JSON_DATA = "JsonData";
    final String KEY_TOTAL_COUNT = "TotalCount";
    final String KEY_DATA = "data";

    void dataKey(String key);

    /**
     * 数据转换
     * 
     * @param data
     * @param type
     * @return
     */
    <E> E convert(String data, Type type);
}
