/*
 * Builds an in-memory tree of database rows of type T, starting from one root row and attaching
 * the rows that point to it. The root is found by id = rootNodeIdValue, and children by the column
 * named pidColName, through xUtils selectors; alternatively a TreeNodeAdapter supplies both the
 * root and the children. initDaoAndTableId fills the shared dao, table and id column, and
 * buildTree calls it first, so it must run before buildChildNodes. With autoRecursive on, every
 * matching row is loaded once into allNodes and children are filtered in memory at every depth;
 * with it off, only one level below the parent is attached per call.
 */
package com.fenrito.android.platform.util.tree;

import android.text.TextUtils;

import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.db.SQLiteDao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.ColumnEntity;
import org.xutils.db.table.TableEntity;

/***
 * 系统自带的根节点生成子树的<br>
 * 如果你的是根据中间或者末端节点生成子树,那么就需要重载一个构造方法,然后初始化 {@link #rootNodeIdValue}
 */
public class TreeBuilder<T extends ITreeNode> {

    /**
     * When true, recursiveNode descends into every child it attaches and getRootNode preloads all
     * rows; when false, deeper levels are built on demand through buildChildNodes.
     */
    private boolean autoRecursive;// 生成树层级

    private String pidColName;// 父ID

    private Object rootNodeIdValue;// 默认以此数据作为根节点Id的值

    private T mTree;// 生成的树

    private WhereBuilder whereBuilder;

    private TreeNodeAdapter mAdapter;

    /**
     * initDaoAndTableId falls back to the table's primary key only while mId is null, so call this
     * before buildTree to match rows by another column.
     */
    public void setExplicitId(ColumnEntity explicitId) {
        this.mId = explicitId;
    }

    public boolean isAutoRecursive() {
        return autoRecursive;
    }

    public void setAutoRecursive(boolean autoRecursive) {
        this.autoRecursive = autoRecursive;
        // The adapter keeps its own copy of the flag, so changes are pushed to it here.
        if (mAdapter != null) mAdapter.setAutoRecursive(autoRecursive);
    }


    public String getPidColName() {
        return pidColName;
    }

    public void setPidColName(String pidColName) {
        this.pidColName = pidColName;
    }

    public Object getRootNodeIdValue() {
        return rootNodeIdValue;
    }

    public void setRootNodeIdValue(Object rootNodeIdValue) {
        this.rootNodeIdValue = rootNodeIdValue;
    }

    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    public void setWhereBuilder(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
    }

    public T getTree() {
        return mTree;
    }

    /***
     * 使用默认的自适应网上层或向下层建立子树
     * 
     * @param rootNodeIdValue
     *            根节点Id的值
     * @param pidColName
     *            父ID字段名称
     */
    public TreeBuilder(String rootNodeIdValue, String pidColName) {
        super();
        this.rootNodeIdValue = rootNodeIdValue;
        this.pidColName = pidColName;
    }

    /***
     * 借助适配器辅助生成树 <br>
     * 此构造方法比较灵活,需要自己实现业务逻辑<br>
     * 使用属性 {@link #autoRecursive}时,仍然需要设置他的值<br>
     * 其他属性无用{@link #pidColName},{@link #whereBuilder},<br>
     * Adapter理论上可以覆盖全部情况
     */
    public TreeBuilder(TreeNodeAdapter adapter) {
        super();
        mAdapter = adapter;
        // Adapter-based builds default to full recursion, and the adapter is told the same value.
        autoRecursive = true;
        adapter.setAutoRecursive(autoRecursive);
    }

    /**
     * Filled only by getRootNode when autoRecursive is on; getChildNodes then scans this list
     * instead of running one query per parent.
     */
    private List<T> allNodes = null;

    Class<T> classOfT;

    SQLiteDao dao = null;

    TableEntity table = null;

    ColumnEntity mId = null;

    /***
     * 建立树形对象,将树形对象赋予 {@link #mTree}<br>
     * Tips:当根据中间或者末端节点生成子树时可能会找不到根节点对象<br>
     * 此时需要根据父ID查询直接父级对象的方式，借助适配器实现
     */

    public void buildTree(Class<T> clazz) {
        classOfT = clazz;
        initDaoAndTableId(clazz);
        // Nothing is built when the id column is missing or unnamed, and mTree keeps its previous value.
        if (mId != null && !TextUtils.isEmpty(mId.getName()))
            try {
                // The adapter path gets the root through an unchecked cast to T; the default path
                // queries by the id column.
                mTree = mAdapter == null ? getRootNode(dao, clazz) : (T) mAdapter.getRootNode(dao,
                        rootNodeIdValue);
                if (mTree == null)
                    return;
                // With autoRecursive on, this one call fills the whole tree; otherwise only the
                // root's direct children are added.
                recursiveNode(mTree, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void initDaoAndTableId(Class<T> clazz) {
        try {
            // A class already stored by buildTree is kept; only the first caller's class is
            // recorded.
            if (classOfT == null) classOfT = clazz;
            dao = DbHelper.getDao();
            table = dao.getTable(clazz);
            if (mId == null) {// 外界未设置时使用表主键
                mId = table.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 获取根节点
     */
    @SuppressWarnings("unchecked")
    private T getRootNode(SQLiteDao dbUtils, Class<T> cls) {
        T result = null;
        try {
            Selector selector = dbUtils.selector(cls);
            // The root must both have the given id value and satisfy the optional whereBuilder
            // filter.
            selector.where(mId.getName(), "=", rootNodeIdValue);
            if (whereBuilder != null) selector.and(whereBuilder);
            result = (T) selector.findFirst();
            if (autoRecursive) {
                Selector allSelector = dbUtils.selector(cls);
                // Every row passing the same filter is cached, so later child lookups need no
                // further queries.
                if (whereBuilder != null) allSelector.where(whereBuilder);
                allNodes = allSelector.findAll();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void recursiveNode(ITreeNode parent, Class<T> cls) {
        // Nodes whose childEnable returns false are left as leaves and are not queried.
        if (parent.childEnable()) {
            try {
                List<T> childNodes = null;
                if (mAdapter == null)
                    childNodes = getChildNodes(parent, cls);
                else
                    childNodes = (List<T>) (List) mAdapter.getChildNodes(dao, parent);

                if (childNodes != null && childNodes.size() > 0) {
                    for (T node : childNodes) {
                        // Each child is attached before its own subtree is built, giving a
                        // depth-first fill; an exception stops this level but keeps the children
                        // already attached.
                        parent.addChild(node);
                        if (autoRecursive) recursiveNode(node, cls);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private List<T> getChildNodes(ITreeNode parent, Class<T> cls) {
        List<T> childNodes = null;
        try {
            // This exception is caught below, so a missing parent column name yields null, meaning
            // no children rather than a crash.
            if (TextUtils.isEmpty(pidColName)) throw new Exception("必须设置父ID的字段名");
            Object idValue = mId.getColumnValue(parent);
            if (autoRecursive && allNodes != null) {
                childNodes = new ArrayList<T>();
                // Looks up the parent-id column so its value can be read from each cached row.
                ColumnEntity parentCol = (ColumnEntity) table.getColumnMap().get(pidColName);
                for (T n : allNodes)
                    if (String.valueOf(idValue)
                            .equals(String.valueOf(parentCol.getColumnValue(n)))) childNodes.add(n);
            } else {
                // Without the cache, one query per parent selects rows whose parent column equals
                // its id, narrowed by whereBuilder.
                Selector select = dao.selector(cls);
                select.where(pidColName, "=", idValue);
                if (whereBuilder != null) select.and(whereBuilder);
                childNodes = select.findAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return childNodes;
    }

    public void buildChildNodes(ITreeNode parent) {
        // Uses classOfT, dao and table from an earlier buildTree or initDaoAndTableId; it adds one
        // level, or the full subtree when autoRecursive is on.
        recursiveNode(parent, classOfT);
    }

    public void closeBuild() {
        // The dao is closed only when autoRecursive is off; otherwise it stays open.
        if (!autoRecursive)
            try {
                dao.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public static void main(String[] args) {
    }

    public void clear() {
        // Only the tree and cached rows are dropped; dao, table and mId stay set for the next
        // build.
        mTree = null;
        if (allNodes != null) allNodes.clear();
    }

}
