/*
 * Read-only row whose content acts as a picker: rtv_click_mode 4 picks a region, 5 picks a
 * polluter, and any other value leaves the row inert. A click starts an Activity by intent action,
 * and the result comes back as a broadcast whose receiver writes the chosen name into contentView.
 * The receiver is registered on attach and unregistered on detach, so it only listens while the
 * view is in a window.
 */
package com.alrolix.supervise.gty.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.bean.Polluter;
import com.alrolix.supervise.gty.bean.Region;

/**
 * <p>
 * Description: 点击组件，点击后通过Intent的Action打开新Activity页面，
 * 并通过接收广播获取返回值后修改显示内容。
 * {@link #onDetachedFromWindow()}时候会自动注销接收广播信息，无需担心广播注销问题。
 * 自定义属性：{@code R.styleable.RichTextView}
 * <p/>
 */
public class RichClickView extends RichTextView {
    public RichClickView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RichTextView);
        int clickMode = attributes.getInt(R.styleable.RichTextView_rtv_click_mode, 0);

        attributes.recycle();

        // Modes 4 and 5 each set receiverFilter and broadcastReceiver together. Both stay null for
        // other modes, which is what the attach and detach hooks test.
        if (clickMode == 4) {               // 选择区域
            receiverFilter = new IntentFilter(
                    "com.alrolix.supervise.guangdong.lite.ydzf.ON_REGION_SELECTED"
            );
            broadcastReceiver = new SelectRegionBroadcastReceiver();
            contentView.setOnClickListener(new OnSelectRegionListener());
        } else if (clickMode == 5) {      // 选择违主
            receiverFilter = new IntentFilter(
                    "com.alrolix.supervise.guangdong.lite.ydzf.ON_POLLUTER_SELECTED"
            );
            broadcastReceiver = new SelectPolluterBroadcastReceiver();
            contentView.setOnClickListener(new OnSelectPolluterListener());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached, so each detach unregisters exactly one registration.
        if (broadcastReceiver != null) {
            getContext().registerReceiver(broadcastReceiver, receiverFilter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Mirrors the registration in onAttachedToWindow with the same null test, so views without
        // a picker mode never call unregisterReceiver, which throws for a receiver that was never
        // registered.
        if (broadcastReceiver != null) {
            getContext().unregisterReceiver(broadcastReceiver);
        }
        super.onDetachedFromWindow();
    }

    class OnSelectRegionListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Starts the picker by action only and waits for no result here; the text changes only
            // when a matching broadcast reaches the receiver.
            Intent intent = new Intent(
                    "com.alrolix.supervise.guangdong.lite.ydzf.SELECT_REGION");

            v.getContext().startActivity(intent);
        }
    }

    class OnSelectPolluterListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(
                    "com.alrolix.supervise.guangdong.lite.ydzf.SELECT_POLLUTER");

            v.getContext().startActivity(intent);
        }
    }

    // 注册完成后需要对其进行取消注册。否则内存泄漏
    BroadcastReceiver broadcastReceiver;
    /**
     * Filter for broadcastReceiver's action; null whenever broadcastReceiver is null.
     */
    IntentFilter receiverFilter;

    /**
     * 选择区域广播接收器
     */
    class SelectRegionBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a REGION_RESULT parcel leaves the current text unchanged.
            if (intent != null) {
                Region region = intent.getParcelableExtra("REGION_RESULT");
                if (region != null) {
                    ((TextView) contentView).setText(region.getAreaName());
                }
            }
        }
    }

    /**
     * 选择违主广播事件
     */
    class SelectPolluterBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Same flow as the region receiver, using the POLLUTER_RESULT extra and getWrymc
                // for the shown text.
                Polluter polluter = intent.getParcelableExtra("POLLUTER_RESULT");
                if (polluter != null) {
                    ((TextView) contentView).setText(polluter.getWrymc());
                }
            }
        }
    }


}
