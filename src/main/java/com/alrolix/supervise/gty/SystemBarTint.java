/*
 * Colours the area behind a translucent status bar by putting a view as tall as the status bar at
 * the top of the window's decor view. The constructor reuses a view already found by its tag or
 * adds a hidden one. The setters then only show, hide or paint that view, and they do nothing when
 * the constructor set none up.
 */
package com.alrolix.supervise.gty;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 透明状态栏着色：窗口带 FLAG_TRANSLUCENT_STATUS 时，在 DecorView 顶部放一块状态栏高度的视图并着色。
 * 可在 setContentView 之前创建；同一窗口只放一块着色视图。API 19 以下或状态栏不透明时不做任何事。
 */
public class SystemBarTint {
    private static final String TINT_VIEW_TAG = "SystemBarTint";
    private View mTintView;

    public SystemBarTint(Activity activity) {
        Window win = activity.getWindow();
        // Either early return leaves mTintView null, which turns both setters into no-ops.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || (win.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
            return;
        }
        ViewGroup decor = (ViewGroup) win.getDecorView();
        // The tag lookup lets several instances made for the same window share one view.
        mTintView = decor.findViewWithTag(TINT_VIEW_TAG);
        if (mTintView == null) {
            int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // If the platform dimension is not found, the height is 0 and the view takes no space.
            int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            lp.gravity = Gravity.TOP;
            mTintView = new View(activity);
            mTintView.setTag(TINT_VIEW_TAG);
            // The view stays hidden until setStatusBarTintEnabled(true) is called.
            mTintView.setVisibility(View.GONE);
            decor.addView(mTintView, lp);
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (mTintView != null) mTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * @param res 颜色或图片资源
     */
    public void setStatusBarTintResource(int res) {
        if (mTintView != null) mTintView.setBackgroundResource(res);
    }
}
