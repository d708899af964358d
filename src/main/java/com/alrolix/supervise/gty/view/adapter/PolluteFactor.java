/*
 * Supplies a multiple-choice list of code entries. The constructor builds a code tree from the
 * string "04" and copies the root's direct children into codeList.
 */
package com.alrolix.supervise.gty.view.adapter;

import com.alrolix.supervise.gty.bean.CommonCode;
import com.alrolix.supervise.gty.tree.CommonCodeTreeAdapter;
import com.fenrito.android.platform.util.tree.ITreeNode;
import com.fenrito.android.platform.util.tree.TreeBuilder;

import java.util.List;

/**
 * 有害物质
 */
public class PolluteFactor extends CommonCodeAdapter {
    public PolluteFactor() {
        try {
            CommonCodeTreeAdapter ta = new CommonCodeTreeAdapter("04");
            TreeBuilder<CommonCode> tb = new TreeBuilder<>(ta);
            tb.setAutoRecursive(true);
            tb.buildTree(CommonCode.class);
            List<ITreeNode> content = tb.getTree().getChilds();
            if (content != null && content.size() > 0) {
                codeList.addAll(content);
            }
        } catch (Exception e) {
            // A failure here, including a null tree, is only printed, and codeList stays empty, so
            // every lookup finds nothing.
            e.printStackTrace();
        }
    }

    @Override
    public boolean singleChoice() {
        return false;
    }
}
