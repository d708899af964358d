package com.alrolix.supervise.gty.tree;

import android.util.Log;

import com.fenrito.android.platform.util.tree.ITreeNode;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One row of T_HBSC, a folder or file of the environment manual (环保手册), and a tree node.
 * The tree id is XH, the parent is the row whose XH is SJWJJXH, and the single root row has XH
 * "ROOT". A row with SFWJ = '1' is a file; any other row is a folder that can have children.
 */
@Table(name = "T_HBSC")
public class Handbook implements ITreeNode {
    /**
     * 序号（文件ID）
     */
    @Column(name = "XH", isId = true)
    private String xh;

    /**
     * 上级文件夹序号
     */
    @Column(name = "SJWJJXH")
    private String sjwjjxh;

    /**
     * 文件名称（文件含扩展名）
     */
    @Column(name = "WJMC")
    private String wjmc;

    /**
     * 是否文件，"1"为文件
     */
    @Column(name = "SFWJ")
    private String sfwj;

    /**
     * 显示类型，1表示顶层卡片以树形浏览打开
     */
    @Column(name = "VIEW_TYPE")
    private int viewType;

    /**
     * 修改时间
     */
    @Column(name = "XGSJ")
    private String xgsj;

    private ITreeNode parent;
    private List<ITreeNode> children;

    public String getXh() {
        return xh;
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    public String getTreeId() {
        return xh;
    }

    @Override
    public void setTreeId(String tid) {
        this.xh = tid;
    }

    @Override
    public String getName() {
        return wjmc;
    }

    @Override
    public void setName(String name) {
        this.wjmc = name;
    }

    /**
     * Null until the first addChild.
     */
    @Override
    public List<ITreeNode> getChilds() {
        return children;
    }

    @Override
    public List<ITreeNode> getChildren() {
        return children;
    }

    /**
     * Also makes this node the child's parent, so a browser can walk back up the tree.
     */
    @Override
    public void addChild(ITreeNode child) {
        if (children == null) children = new ArrayList<ITreeNode>();
        if (!children.contains(child)) children.add(child);
        child.setParent(this);
    }

    @Override
    public void removeChild(ITreeNode child) {
        if (children != null) children.remove(child);
    }

    @Override
    public ITreeNode getParent() {
        return parent;
    }

    @Override
    public void setParent(ITreeNode parent) {
        this.parent = parent;
    }

    /**
     * Depth below the topmost attached node, which is level 0.
     */
    @Override
    public int getLevel() {
        int level = 0;
        for (ITreeNode p = parent; p != null; p = p.getParent()) level++;
        return level;
    }

    @Override
    public boolean childEnable() {
        return !"1".equals(sfwj);
    }

    /**
     * Logs this node and every node built below it, indented by level.
     */
    @Override
    public void iterator() {
        StringBuilder indent = new StringBuilder();
        for (int i = getLevel(); i > 0; i--) indent.append("  ");
        Log.d("Handbook", indent + xh + " " + wjmc);
        if (children != null) {
            for (ITreeNode child : children) child.iterator();
        }
    }
}
