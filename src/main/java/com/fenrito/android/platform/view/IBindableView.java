package com.fenrito.android.platform.view;

/**
 * A view whose value is bound to a named field and read and written as a string.
 */
public interface IBindableView {
    /**
     * 控件绑定的字段
     *
     * @param field 字段名
     */
    void setField(String field);

    /**
     * 绑定的值
     *
     * @return 绑定值
     */
    public String getBindValue();

    /**
     * 自定义设置控件值的方式
     *
     * @param value 值
     */
    public void setBindValue(String value);

    /**
     * 自定义获取控件属性值的对策，如combox返回实际值而不是显示值
     */
    public BindableViewHandler getBindHandler();
    /**
     * 设置默认的描述
     *
     */
    public void setEmptyMsg(String msg);
}
