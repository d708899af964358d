package com.alrolix.supervise.gty.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One row of table T_ZXJCB_PC, a batch of a special action (T_ZXJCB, by ZXJCBH). Members of a
 * batch are the T_ZXJCRYGXB rows whose PCXH is this XH.
 */
@Table(name = "T_ZXJCB_PC")
public class SpecialActionBatch {
    /**
     * 序号
     */
    @Column(name = "XH", isId = true)
    private String xh;

    /**
     * 专项检查编号
     */
    @Column(name = "ZXJCBH")
    private String zxjcbh;

    /**
     * 批次名称
     */
    @Column(name = "PCMC")
    private String pcmc;

    /**
     * 是否有效
     */
    @Column(name = "SFYX")
    private String sfyx;

    /**
     * 修改时间
     */
    @Column(name = "XGSJ")
    private String xgsj;
}
