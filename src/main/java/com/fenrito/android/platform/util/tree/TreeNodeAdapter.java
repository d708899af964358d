package com.fenrito.android.platform.util.tree;

import com.fenrito.android.platform.db.SQLiteDao;

import java.util.List;

/**
 * 树形结构生成适配器：由业务类提供根节点与子节点，代替 {@link TreeBuilder} 按父ID字段的默认查找。
 * <p>
 * {@link TreeBuilder#setAutoRecursive(boolean)} 会通知适配器，适配器保存该值。
 */
public abstract class TreeNodeAdapter {

    protected boolean autoRecursive;

    public void setAutoRecursive(boolean autoRecursive) {
        this.autoRecursive = autoRecursive;
    }

    /**
     * 获取根节点
     *
     * @param dao         数据库操作对象
     * @param rootIdValue 根节点Id的值；{@link TreeBuilder#TreeBuilder(TreeNodeAdapter)} 构造时为 null，此时由适配器自行确定根节点
     * @return 根节点，找不到时返回 null（不生成子树）
     */
    public abstract ITreeNode getRootNode(SQLiteDao dao, Object rootIdValue) throws Exception;

    /**
     * 获取某节点的直接子节点，null 或空集合表示没有子节点
     */
    public abstract List<? extends ITreeNode> getChildNodes(SQLiteDao dao, ITreeNode parent) throws Exception;
}
