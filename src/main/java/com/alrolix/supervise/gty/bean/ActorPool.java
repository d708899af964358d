/*
 * Persistent row for table T_ZXJCRYGXB, mapped by xUtils through its @Column annotations, with XH
 * as the primary key. Every column, including the validity flag and the modification time, is held
 * as a String. Callers therefore choose any encoding and parse or format values themselves; the
 * accessors only store and return what they are given, without checks.
 */
package com.alrolix.supervise.gty.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The table and column names in these annotations must match the stored schema. Renaming a Java
 * field is harmless, but changing a name here points the mapping at a different column.
 */
@Table(name = "T_ZXJCRYGXB")
public class ActorPool {
    /**
     * 序号
     */
    @Column(name = "XH", isId = true)
    private String xh;

    /**
     * 创建的人员
     */
    @Column(name = "YHID")
    private String yhid;

    /**
     * 执行监察编号
     */
    @Column(name = "ZXJCBH")
    private String zxjcbh;

    /**
     * 批次序号
     */
    @Column(name = "PCXH")
    private String pcxh;

    /**
     * 监察地区
     */
    @Column(name = "JCDQ")
    private String region;

    /**
     * 监察地区代码
     */
    @Column(name = "JCDQDM")
    private String regionCode;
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

    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public String getYhid() {
        return yhid;
    }

    public void setYhid(String yhid) {
        this.yhid = yhid;
    }

    public String getZxjcbh() {
        return zxjcbh;
    }

    public void setZxjcbh(String zxjcbh) {
        this.zxjcbh = zxjcbh;
    }

    public String getPcxh() {
        return pcxh;
    }

    public void setPcxh(String pcxh) {
        this.pcxh = pcxh;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getIsEffective() {
        return isEffective;
    }

    public void setIsEffective(String isEffective) {
        this.isEffective = isEffective;
    }

    public String getXgsj() {
        return xgsj;
    }

    public void setXgsj(String xgsj) {
        this.xgsj = xgsj;
    }
}
