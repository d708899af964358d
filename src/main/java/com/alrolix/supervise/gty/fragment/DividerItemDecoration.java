/*
 * Draws a divider after every visible item of a RecyclerView and reserves room for it through item
 * offsets. getSize supplies the same thickness to both steps: the explicit height when one is set,
 * otherwise the drawable's intrinsic size along the list's direction.
 */
package com.alrolix.supervise.gty.fragment;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 分隔线：在每一项之后画出分隔图形并预留其空间。
 * orientation 1（垂直列表）画水平线，0（水平列表）画竖线。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private final Drawable mDivider;
    /**
     * -1 means unset, so getSize falls back to the drawable's own size.
     */
    private int mHeight = -1;

    public DividerItemDecoration(int orientation, Drawable divider) {
        mOrientation = orientation;
        mDivider = divider;
    }

    /**
     * @param height 分隔线粗细（像素）；未设置时用图形的固有尺寸
     */
    public void setHeight(int height) {
        mHeight = height;
    }

    private int getSize() {
        if (mHeight >= 0) return mHeight;
        // A drawable without an intrinsic size, such as a ColorDrawable, reports -1; the max turns
        // that into 0, so no space is reserved.
        return Math.max(0, mOrientation == LinearLayoutManager.VERTICAL ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, getSize());
        } else {
            // Any orientation other than vertical is treated as horizontal, which reserves the
            // space to the right of each item.
            outRect.set(0, 0, getSize(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int size = getSize();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Adding the child's bottom margin and translation keeps the divider attached to
                // its item while the item moves in an animation.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }
}
