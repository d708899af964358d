/*
 * Builds one card for a Handbook category in code. A coloured title row for the node itself is
 * followed by one row for each direct child. Every row is a TextView tagged with its Handbook, and
 * all rows share onClick, which passes the clicked view and its tag to the OnManualClickListener.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.tree.Handbook;
import com.fenrito.android.platform.util.DimensionUtils;
import com.fenrito.android.platform.util.tree.ITreeNode;

import java.util.List;

/**
 * 环保手册的一张分类卡片：标题栏（图标 + 分类名，标题颜色作底色）下列出分类的下一级条目。
 * 点击标题报告分类本身，点击条目报告该条目。
 */
public class LawManualCardView extends LinearLayout implements View.OnClickListener {
    private OnManualClickListener mManualClickListener;

    public LawManualCardView(Context context, Handbook node, int titleColor, int iconResId) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = DimensionUtils.dip2Px(context, 10);
        // The card sets its own params with 10 dp margins on the left, top and right and none
        // below, so cards stacked in a column keep one gap between them.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(pad, pad, pad, 0);
        setLayoutParams(lp);

        // The title row uses the same builder as the child rows, so clicking it reports the
        // category node itself.
        TextView title = createRow(node, pad);
        title.setBackgroundColor(titleColor);
        title.setTextColor(Color.WHITE);
        title.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        title.setCompoundDrawablePadding(pad);
        addView(title);

        // Only direct children are listed, not deeper levels. Every child must be a Handbook, or
        // the cast throws.
        List<ITreeNode> children = node.getChilds();
        if (children != null) {
            for (ITreeNode child : children) {
                TextView row = createRow((Handbook) child, pad);
                row.setTextColor(0xFF333333);
                // Example: with a pad of 10 dp, children get 20 dp of left padding, which indents
                // them under the title.
                row.setPadding(pad * 2, pad, pad, pad);
                addView(row);
            }
        }
    }

    private TextView createRow(Handbook handbook, int pad) {
        TextView row = new TextView(getContext());
        row.setText(handbook.getName());
        row.setTextSize(DimensionUtils.getXmlDef(getContext(), R.dimen.supervise_normal_text_size));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        // The tag carries the node through to onClick, so rows need no separate index.
        row.setTag(handbook);
        row.setOnClickListener(this);
        return row;
    }

    public void setManualClickListener(OnManualClickListener listener) {
        mManualClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing.
        if (mManualClickListener != null) {
            mManualClickListener.onManualClick(v, (Handbook) v.getTag());
        }
    }

    public interface OnManualClickListener {
        void onManualClick(View view, Handbook handbook);
    }
}
