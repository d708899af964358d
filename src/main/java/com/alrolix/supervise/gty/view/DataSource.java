package com.alrolix.supervise.gty.view;

import java.util.List;

/**
 * 选择组件（列表对话框、单选组）的数据源：显示文本与对应的代码值按下标一一对应。
 * 实现类由布局属性以类名反射创建，必须有公共无参构造方法。
 */
public interface DataSource {

    /**
     * @return 全部显示文本
     */
    List<String> getItems();

    /**
     * 代码值转为显示文本
     *
     * @param values 代码值（已是显示文本的原样保留）
     * @return 对应的显示文本，无匹配时为 null
     */
    List<String> getItems(List<String> values);

    /**
     * 显示文本转为代码值
     *
     * @param items 显示文本（已是代码值的原样保留）
     * @return 对应的代码值，无匹配时为 null
     */
    List<String> getItemValues(List<String> items);

    /**
     * @return 第 index 项的代码值
     */
    String getItemValue(int index);

    /**
     * @return true 为单选，false 为多选
     */
    boolean singleChoice();
}
