package com.alrolix.supervise.gty.view;

/**
 * PremiumEditText 选项的代码来源，对应属性 pet_code_type 的取值。
 */
public enum CodeType {
    /**
     * 公共代码（T_ZFPT_GGDMZ），属性值 0
     */
    GGDMZ,
    /**
     * 行政区划代码（R.array.region），属性值 1
     */
    XZQHDM;

    /**
     * 属性整数值转为代码类型，未知的值按 {@link #GGDMZ} 处理
     */
    public static CodeType valueOf(int value) {
        return value == 1 ? XZQHDM : GGDMZ;
    }
}
