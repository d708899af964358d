/*
 * Defines a node in a tree of named, id-bearing items: each node holds its children and its
 * parent, reports its depth, and says whether it can take children.
 */
package com.fenrito.android.platform.util.tree;

import java.util.List;

public interface ITreeNode {

    public String getTreeId();

    public void setTreeId(String mTreeId);

    public String getName();

    public void setName(String mName);

    @Deprecated
    public <E extends ITreeNode> List<E> getChilds();

    public List<ITreeNode> getChildren();

    public void addChild(ITreeNode mChild);

    public void removeChild(ITreeNode mChild);

    public <E extends ITreeNode> E getParent();

    public void setParent(ITreeNode mParent);

    public int getLevel();

    /**
     * 判断是否可以生成子树
     */
    public boolean childEnable();

    public void iterator();
}
