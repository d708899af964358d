/*
 * Base activity for the screens. It binds TraceService while alive and unbinds on destroy, stops
 * location requests on every pause and finishes on the home item. It also offers typed view lookup
 * and two styling helpers, one for a centered white action-bar title and one for a tinted
 * translucent status bar.
 */
package com.alrolix.supervise.gty;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alrolix.android.trace.LocationHelper;
import com.alrolix.android.trace.TraceControlBridge;
import com.alrolix.android.trace.TraceService;

public class BaseActivity extends Activity {


    /**
     * The connection given to bindService; unbindService must receive this same object.
     */
    protected TraceControlBridge mTraceBridge = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent bindIntent = new Intent(this, TraceService.class);
        mTraceBridge = new TraceControlBridge();
        // BIND_AUTO_CREATE creates the service if needed and keeps it while bound.
        bindService(bindIntent, mTraceBridge, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onCreate, so each activity instance unbinds exactly once.
        unbindService(mTraceBridge);
    }

    /**
     * Unchecked cast to whatever type the caller assigns to. A wrong type shows up as a
     * ClassCastException at the call site, and an unknown id gives null.
     */
    public <E> E findViewAutoConvert(int id) {
        View targetView = findViewById(id);
        return (E) targetView;
    }

    public <E> E findViewAutoConvert(View rv, int id) {
        View targetView = rv.findViewById(id);
        return (E) targetView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;
        // The home (up) item closes this activity; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            isConsumed = true;
        }else {
            isConsumed = super.onOptionsItemSelected(item);
        }
        return isConsumed;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Location requests stop whenever any subclass leaves the foreground.
        LocationHelper.getInstance().stopRequestLocation();
    }
    protected void initActionBar(String title) {
        // This is the framework action bar, which is null under no-action-bar themes; in that case
        // only the status bar is styled.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.theme_color));
            actionBar.setBackgroundDrawable(colorDrawable);
            actionBar.setIcon(R.drawable.navi_up);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setHomeButtonEnabled(true);

            actionBar.setTitle("       ");//占位

            //设置自定义的view
            TextView txtTitle = new TextView(this);
            txtTitle.setTextColor(Color.WHITE);
            // The size is in sp, so it follows the user's font scale.
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            txtTitle.setText(title);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centers the title inside the action bar's custom view area.
            lp.gravity = Gravity.CENTER;
            actionBar.setCustomView(txtTitle, lp);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Runs even when there is no action bar.
        setTranslucentStatus(true);
    }

    public void setTranslucentStatus(boolean on) {
        setTranslucentStatus(on, R.color.theme_color);
    }

    /**
     * Changes the flag on the window's current params and writes them back; the window applies the
     * change only on setAttributes.
     */
    public void setTranslucentStatus(boolean on, @DrawableRes int statusBarTintResourceId) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets just this bit and AND with its complement clears just it, so other window
            // flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);

        // A new tint helper is made on each call, and the given resource becomes the status bar
        // color.
        SystemBarTint tintManager = new SystemBarTint(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(statusBarTintResourceId);

    }
}
