package com.alrolix.supervise.gty.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One row of table T_ZXJCB, a special inspection action (专项检查). Only rows with SFYX = '1' are
 * in force.
 */
@Table(name = "T_ZXJCB")
public class SpecialAction {
    /**
     * 专项检查编号
     */
    @Column(name = "ZXJCBH", isId = true)
    private String serialNum;

    /**
     * 专项检查名称
     */
    @Column(name = "ZXJCMC")
    private String name;

    /**
     * 是否有效
     */
    @Column(name = "SFYX")
    private String isEffective;

    /**
     * 修改时间
     */
    @Column(name = "XGSJ")
    private String xgsj;

    public String getSerialNum() {
        return serialNum;
    }
}
