/*
 * A contract for replacing or appending a view's list of data items.
 */
package com.fenrito.android.platform.view;

import java.util.List;

/**
 * 刷新布局中的数据项
 *
 */
public interface IChangeDataSet<T> {

    public void setData(List<T> data);

    public void addData(List<T> data);
}
