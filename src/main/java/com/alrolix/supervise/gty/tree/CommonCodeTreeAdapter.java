package com.alrolix.supervise.gty.tree;

import android.text.TextUtils;

import com.alrolix.supervise.gty.bean.CommonCode;
import com.fenrito.android.platform.db.SQLiteDao;
import com.fenrito.android.platform.util.tree.ITreeNode;
import com.fenrito.android.platform.util.tree.TreeNodeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * Builds the tree of common codes (T_ZFPT_GGDMZ) below one root code. The table has no parent
 * column: a code's children are the longer codes it prefixes with no other code between them, so
 * "02" has "0201" and "0202", and "0201" has "020101". Only valid codes (SFYX = '1') are returned,
 * in ZXPRIORITY order; the children of an invalid code are left out with it.
 */
public class CommonCodeTreeAdapter extends TreeNodeAdapter {

    private final String rootCode;

    public CommonCodeTreeAdapter(String rootCode) {
        this.rootCode = rootCode;
    }

    /**
     * The row of the root code (the given id value, or the code this adapter was made with), or an
     * unnamed node with that code when the table has no such row.
     */
    @Override
    public CommonCode getRootNode(SQLiteDao dao, Object rootIdValue) throws DbException {
        String code = rootIdValue == null ? rootCode : String.valueOf(rootIdValue);
        CommonCode root = TextUtils.isEmpty(code) ? null : dao.findById(CommonCode.class, code);
        if (root == null) {
            root = new CommonCode();
            root.setCode(code);
        }
        root.setChildEnable(true);
        return root;
    }

    /**
     * The direct valid children of the node, in ZXPRIORITY order (numeric where the values are
     * numbers); each is marked as having children when any code lies below it.
     */
    @Override
    public List<CommonCode> getChildNodes(SQLiteDao dao, ITreeNode parent) throws DbException {
        final String code = parent.getTreeId();
        List<CommonCode> below = new ArrayList<CommonCode>();
        if (!TextUtils.isEmpty(code)) {
            List<CommonCode> found = dao.selector(CommonCode.class).where("DMZBH", "LIKE", code + "%").findAll();
            if (found != null) {
                for (CommonCode c : found) {
                    if (c.getCode().length() > code.length() && c.getCode().startsWith(code)) below.add(c);
                }
            }
        }
        List<CommonCode> children = new ArrayList<CommonCode>();
        for (CommonCode c : below) {
            if (isDirectBelow(c, below) && "1".equals(c.getSfyx())) {
                boolean hasChild = false;
                for (CommonCode d : below) {
                    hasChild |= d.getCode().length() > c.getCode().length() && d.getCode().startsWith(c.getCode());
                }
                c.setChildEnable(hasChild);
                c.setParent(parent);
                children.add(c);
            }
        }
        Collections.sort(children, new Comparator<CommonCode>() {
            @Override
            public int compare(CommonCode a, CommonCode b) {
                int byPriority = comparePriority(a.getZxpriority(), b.getZxpriority());
                return byPriority != 0 ? byPriority : a.getCode().compareTo(b.getCode());
            }
        });
        return children;
    }

    /**
     * Numbers by value first, then other text, then empty priorities.
     */
    private static int comparePriority(String a, String b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra - rb;
        if (ra == 0) return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
        return ra == 1 ? a.compareTo(b) : 0;
    }

    /** 0 for a number, 1 for other text, 2 for none. */
    private static int rank(String priority) {
        if (TextUtils.isEmpty(priority)) return 2;
        try {
            Double.parseDouble(priority.trim());
            return 0;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * True when no other code of the list lies between the node and the list's root.
     */
    private static boolean isDirectBelow(CommonCode node, List<CommonCode> below) {
        for (CommonCode other : below) {
            if (other != node && node.getCode().length() > other.getCode().length()
                    && node.getCode().startsWith(other.getCode())) {
                return false;
            }
        }
        return true;
    }
}
