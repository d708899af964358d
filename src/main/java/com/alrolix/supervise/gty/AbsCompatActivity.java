/*
 * Base activity that gives a plain Activity an AppCompat toolbar by driving an AppCompatDelegate
 * itself. onCreate can apply a no-action-bar theme and a tinted translucent status bar taken from
 * Intent extras. It then inflates a shared container layout, installs a white left-arrow
 * navigation icon and makes the toolbar the support action bar. Subclasses add their content into
 * the container named by getContainerId, either from a layout id or from a ready view, and
 * setTitle goes straight to the toolbar.
 */
package com.alrolix.supervise.gty;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenrito.android.platform.util.BitmapUtils;
import com.fenrito.android.platform.util.DimensionUtils;

public abstract class AbsCompatActivity extends BaseActivity implements AppCompatCallback {

    /**
     * 是否沉浸状态栏
     */
    public static final String P_OPTION_TRANSLUCENT_STATUS = "translucent_status";
    /**
     * 沉浸状态栏的颜色
     */
    public static final String P_OPTION_STATUS_BAR_TINT_RESOURCE = "status_bar_tint_resource";


    protected Toolbar mToolbar;
    protected AppCompatDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the delegate sets content, because setTheme has to come before any views are
        // inflated.
        setTranslucent();

        // The activity is its own AppCompatCallback; the callbacks at the bottom do nothing with
        // action modes.
        mDelegate = AppCompatDelegate.create(this, this);
        mDelegate.onCreate(savedInstanceState);

        mDelegate.setContentView(R.layout.activity_fragment_container);

        // The container layout has to hold a Toolbar with id toolbar, since the calls below use it
        // directly.
        mToolbar = (Toolbar) mDelegate.findViewById(R.id.toolbar);
        //初始化后退箭头
        int sideLen = DimensionUtils.dip2Px(this, 20);
        Bitmap bmpNaviUpIcon = BitmapUtils.drawArrow(this, sideLen, Color.WHITE, BitmapUtils.ArrowDirection.LEFT);
        BitmapDrawable naviUpIcon = new BitmapDrawable(getResources(), bmpNaviUpIcon);
        mToolbar.setNavigationIcon(naviUpIcon);
        // A zero inset keeps the title next to the arrow with no extra gap.
        mToolbar.setContentInsetStartWithNavigation(0);

        mDelegate.setSupportActionBar(mToolbar);
    }

    protected void setTranslucent() {
        // Defaults to false, so without the extra the activity keeps its declared theme and status
        // bar.
        boolean isTranslucent = getIntent().getBooleanExtra(P_OPTION_TRANSLUCENT_STATUS, false);
        if (isTranslucent) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            //从Intent获取沉浸的颜色（如果有）/默认颜色
            int statusTintResourceId = getIntent().getIntExtra(P_OPTION_STATUS_BAR_TINT_RESOURCE,
                    R.color.theme_color);
            // The tint comes from the extra or falls back to the theme color.
            setTranslucentStatus(true, statusTintResourceId);
        }
    }

    /**
     * Inflates with the container as the attach root, then returns its last child, which is the
     * root just added. A layout with a merge root would return only its last child.
     */
    protected View inflateContentView(@LayoutRes int layoutId) {
        FrameLayout fragContainer = findViewAutoConvert(getContainerId());
        getLayoutInflater().inflate(layoutId, fragContainer);
        int viewIndex = fragContainer.getChildCount() - 1;
        return fragContainer.getChildAt(viewIndex);
    }

    /**
     * Adds a ready view to the container, filling it when the view has no layout params. addView
     * rejects a view that already has a parent.
     */
    protected View inflateContentView(View view) {
        FrameLayout fragContainer = findViewAutoConvert(getContainerId());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        fragContainer.addView(view, lp);
        return view;
    }

    @IdRes
    protected int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public void setTitle(CharSequence title) {
        mToolbar.setTitle(title);
    }


    @Override
    public void onSupportActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {

    }

    @Nullable
    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }

}
