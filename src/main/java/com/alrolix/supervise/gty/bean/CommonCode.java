/*
 * Code-table entry persisted to T_ZFPT_GGDMZ that can also serve as a node in the platform's tree
 * structure. The ITreeNode methods delegate to the stored fields: tree id maps to code and name
 * maps to content. The parent, children and childEnable fields carry no @Column annotation and
 * live only on the object. Children are collected lazily by addChild, and getChilds and
 * getChildren both return that same list.
 */
package com.alrolix.supervise.gty.bean;

import com.fenrito.android.platform.util.tree.ITreeNode;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_ZFPT_GGDMZ")
public class CommonCode implements ITreeNode {
    /** 代码值编号 */
    @Column(name = "DMZBH", isId = true)
    private String code;
    /**
     * 代码内容
     */
    @Column(name = "DMNR")
    private String content;

    /**
     * 是否有效
     */
    @Column(name = "SFYX")
    private String sfyx;

    /**
     * 创建人
     */
    @Column(name = "CJR")
    private String cjr;

    /**
     * 创建时间
     */
    @Column(name = "CJSJ")
    private String cjsj;

    /**
     * 修改人
     */
    @Column(name = "XGR")
    private String xgr;

    /**
     * 修改时间
     */
    @Column(name = "XGSJ")
    private String xgsj;
    /**
     * 中心优先级
     */
    @Column(name = "ZXPRIORITY")
    private String zxpriority;

    /**
     * 是否可以有子节点
     */
    private boolean childEnable;

    /**
     * Set only through setParent; addChild does not touch the child's parent, so callers link both
     * directions themselves.
     */
    ITreeNode parent;
    List<ITreeNode> children;

    public boolean isChildEnable() {
        return childEnable;
    }

    public void setChildEnable(boolean childEnable) {
        this.childEnable = childEnable;
    }

    public String getZxpriority() {
        return zxpriority;
    }

    public void setZxpriority(String zxpriority) {
        this.zxpriority = zxpriority;
    }

    public String getSfyx() {
        return sfyx;
    }

    public void setSfyx(String sfyx) {
        this.sfyx = sfyx;
    }

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public String getCjr() {
        return cjr;
    }

    public String getCjsj() {
        return cjsj;
    }

    public String getXgr() {
        return xgr;
    }

    public String getXgsj() {
        return xgsj;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    public void setCjsj(String cjsj) {
        this.cjsj = cjsj;
    }

    public void setXgr(String xgr) {
        this.xgr = xgr;
    }

    public void setXgsj(String xgsj) {
        this.xgsj = xgsj;
    }

    @Override
    public void setTreeId(String tid) {
        // Changing the tree id also changes the table's primary key value, since both are the code
        // field.
        setCode(tid);
    }

    @Override
    public String getTreeId() {
        return getCode();
    }

    @Override
    public String getName() {
        return getContent();
    }

    @Override
    public void setName(String name) {
        setContent(name);
    }

    @Override
    public void addChild(ITreeNode child) {
        // Created on first add, so both child getters return null for a node that never had a
        // child.
        if (children == null) children = new ArrayList<ITreeNode>();
        // contains relies on equals, which this class does not override, so only the very same
        // instance counts as a duplicate.
        if (!children.contains(child)) children.add(child);
    }

    @Override
    public void removeChild(ITreeNode child) {
        // Does nothing when no child was ever added.
        if (children != null) children.remove(child);
    }

    @Override
    public void setParent(ITreeNode parent) {
        this.parent = parent;
    }

    @Override
    public ITreeNode getParent() {
        return parent;
    }

    @Override
    public List<ITreeNode> getChilds() {
        return children;
    }

    @Override
    public int getLevel() {
        // Always 0 whatever the node's depth; the level is not derived from parent links.
        return 0;
    }

    @Override
    public boolean childEnable() {
        return isChildEnable();
    }

    @Override
    public List<ITreeNode> getChildren() {
        return children;
    }

    @Override
    public void iterator() {
    }
}
