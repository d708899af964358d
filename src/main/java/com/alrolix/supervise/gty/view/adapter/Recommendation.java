/*
 * Supplies a multiple-choice list of code entries. The constructor builds a code tree from the
 * string "03" and keeps the root's direct children as codeList.
 */
package com.alrolix.supervise.gty.view.adapter;

import com.alrolix.supervise.gty.bean.CommonCode;
import com.alrolix.supervise.gty.tree.CommonCodeTreeAdapter;
import com.fenrito.android.platform.util.tree.ITreeNode;
import com.fenrito.android.platform.util.tree.TreeBuilder;

import java.util.List;

/**
 * 处理结果
 */
public class Recommendation extends CommonCodeAdapter {
    public Recommendation() {
        try {
            CommonCodeTreeAdapter ta = new CommonCodeTreeAdapter("03");
            TreeBuilder<CommonCode> tb = new TreeBuilder<>(ta);
            tb.setAutoRecursive(true);
            tb.buildTree(CommonCode.class);
            List<ITreeNode> content = tb.getTree().getChilds();
            if (content != null && content.size() > 0) {
                codeList.addAll(content);
            }
        } catch (Exception e) {
            // Errors while building, such as a null tree, are printed and swallowed, so the
            // adapter then has no entries.
            e.printStackTrace();
        }
    }

    @Override
    public boolean singleChoice() {
        return false;
    }
}
