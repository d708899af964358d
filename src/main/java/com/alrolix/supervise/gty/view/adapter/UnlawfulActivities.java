/*
 * Supplies a multiple-choice list of code entries. The constructor builds a code tree from the
 * string "02" and copies the root's direct children into codeList.
 */
package com.alrolix.supervise.gty.view.adapter;

import com.alrolix.supervise.gty.bean.CommonCode;
import com.alrolix.supervise.gty.tree.CommonCodeTreeAdapter;
import com.fenrito.android.platform.util.tree.ITreeNode;
import com.fenrito.android.platform.util.tree.TreeBuilder;

import java.util.List;

/**
 * 现场检查发现的违法行为
 */
public class UnlawfulActivities extends CommonCodeAdapter {
    public UnlawfulActivities() {
        try {
            CommonCodeTreeAdapter ta = new CommonCodeTreeAdapter("02");
            TreeBuilder<CommonCode> tb = new TreeBuilder<>(ta);
            tb.setAutoRecursive(true);
            tb.buildTree(CommonCode.class);
            List<ITreeNode> content = tb.getTree().getChilds();
            if (content != null && content.size() > 0) {
                codeList.addAll(content);
            }
        } catch (Exception e) {
            // Any exception during the build, a null tree included, is only printed, so codeList
            // stays empty and lookups return nothing.
            e.printStackTrace();
        }
    }

    @Override
    public boolean singleChoice() {
        return false;
    }
}
