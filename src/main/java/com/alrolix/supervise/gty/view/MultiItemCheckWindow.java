/*
 * A multi-select InputPopWindow: a height-capped ListView of strings, with the check state kept in
 * a boolean array parallel to the adapter data. Clicking a row toggles its flag and refreshes the
 * indicators. It then notifies the per-index listener, and after that the content listener with
 * the checked texts joined by commas. getContent rebuilds the checked list from the flags on each
 * call.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.utils.ViewMaxHeight;
import com.fenrito.android.platform.util.ViewUtils;
import com.fenrito.android.platform.view.UniversalAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选列表输入窗口，内容为按列表顺序排列的已勾选文本。
 */
public class MultiItemCheckWindow extends InputPopWindow<List<String>> implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private CheckAdapter mAdapter;
    /**
     * Indexed by list position. Its length must match the adapter's item count.
     */
    private boolean[] mCheckStatus = new boolean[0];
    private MultiCheckedChangeListener mMultiCheckChangeListener;

    public MultiItemCheckWindow(Context context) {
        super(context);
        addInflateView(onCreateInflateView());
    }

    @Override
    public View onCreateInflateView() {
        mListView = new ListView(getContext());
        mAdapter = new CheckAdapter(getContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Keeps a long list from growing beyond the cap, so it scrolls inside the window instead.
        ViewMaxHeight.setMaxHeight(mListView);
        return mListView;
    }

    /**
     * 设置选项，清除全部勾选
     */
    public void setItemsData(List<String> items) {
        // A new array drops every previous check. Null items give an empty list.
        mCheckStatus = new boolean[items == null ? 0 : items.size()];
        mAdapter.setData(items);
        mAdapter.notifyDataSetChanged();
    }

    public void setMultiCheckChangeListener(MultiCheckedChangeListener listener) {
        mMultiCheckChangeListener = listener;
    }

    @Override
    public List<String> getContent() {
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < mCheckStatus.length; i++) {
            // The order follows list position, not click order. With items A, B and C, checking
            // row 2 and then row 0 gives [A, C].
            if (mCheckStatus[i]) checked.add(mAdapter.getItem(i));
        }
        return checked;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mCheckStatus[position] = !mCheckStatus[position];
        // Redraws all rows so each indicator matches its toggled flag.
        mAdapter.notifyDataSetChanged();
        if (mMultiCheckChangeListener != null) {
            mMultiCheckChangeListener.onCheckedChanged(position, mCheckStatus[position]);
        }
        if (mContentChangeListener != null) {
            // Example: with A and C checked the listener receives "A,C"; with nothing checked it
            // receives "".
            mContentChangeListener.onContentChange(TextUtils.join(",", getContent()));
        }
    }

    private class CheckAdapter extends UniversalAdapter<String> {
        CheckAdapter(Context context) {
            super(context, new ArrayList<String>(), R.layout.list_item_indicator);
        }

        @Override
        public void bindViewsData(int position, View convertView, String itemData) {
            ((TextView) ViewUtils.findViewAutoConvert(convertView, R.id.tv_name)).setText(itemData);
            View status = ViewUtils.findViewAutoConvert(convertView, R.id.im_status);
            // INVISIBLE keeps the indicator's space, so the text stays aligned whether or not a
            // row is checked.
            status.setVisibility(mCheckStatus[position] ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public interface MultiCheckedChangeListener {
        void onCheckedChanged(int index, boolean isChecked);
    }
}
