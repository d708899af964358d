package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.view.View;

import com.fenrito.android.platform.view.wheel.OnWheelChangedListener;
import com.fenrito.android.platform.view.wheel.StringWheelAdapter;
import com.fenrito.android.platform.view.wheel.WheelView;

import java.util.List;

/**
 * Single-choice text picker shown in a popup. The wheel's current row is the content.
 */
public class WheelSpinner extends InputPopWindow<String> implements OnWheelChangedListener {
    private WheelView mWheelView;
    private StringWheelAdapter mWheelAdapter;
    public WheelSpinner(Context context) {
        super(context);
        // The wheel view is created and attached here, so it exists once construction returns.
        addInflateView(onCreateInflateView());
    }

    /**
     *
     * 函 数 名: onCreateInflateView
     * 功能描述: 重载onCreateInflateView方法，返回WheelView视图组件
     *
     * 参数说明: @return
     * 返回视图组件
     *
     * 返    回: View
     */
    @Override
    public View onCreateInflateView() {
        mWheelView = new WheelView(getContext());
        return mWheelView;
    }

    /**
     *
     * 函 数 名: setItemsData
     * 功能描述: 设置滚轮视图数据
     *
     * 参数说明: @param items
     * 滚轮视图中渲染的数据
     *
     * void
     */
    public void setItemsData(List<String> items) {
        // The adapter is built on the first call only. Later calls give it the new items.
        if (mWheelAdapter == null) mWheelAdapter = new StringWheelAdapter(getContext(), items);
        else mWheelAdapter.setItemsData(items);
        mWheelView.addChangingListener(this);
        mWheelView.setViewAdapter(mWheelAdapter);
    }

    @Override
    public String getContent() {
        int curIndex = mWheelView.getCurrentItem();
        // An index outside the adapter's range gives null instead of throwing.
        if (curIndex > -1 && curIndex < mWheelAdapter.getItemsCount()) {
            return mWheelAdapter.getItemText(curIndex).toString();
        }
        return null;
    }

    public void setSelectIndex(int index) {
        if (mWheelView != null)
            mWheelView.setCurrentItem(index);
    }

    public int getSelectIndex() {
        // -1 means there is no wheel view.
        return mWheelView == null ? -1 : mWheelView.getCurrentItem();
    }

    /**
     *
     * 函 数 名: onChanged
     * 功能描述:
     * 当滚动组件条目被选中触发
     *
     * 参数说明: @param wheel
     * @param oldValue
     * @param newValue
     *
     * void
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Each row change sends the newly selected text to the content listener. The text is null
        // when the index is out of range.
        if (mContentChangeListener != null) {
            mContentChangeListener.onContentChange(getContent());
        }
    }

    /**
     * This adds a listener next to the popup's own listener. It does not replace it.
     */
    public void setOnWheelChangeListener(OnWheelChangedListener listener) {
        mWheelView.addChangingListener(listener);
    }
}
