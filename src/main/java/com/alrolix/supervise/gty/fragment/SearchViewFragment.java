/*
 * Base for list screens that query a server by a typed keyword. It inflates a layout holding the
 * list, an empty-state label and a search box, and hooks the box's text and editor-action
 * callbacks to this class. Once the view exists it runs a first query if the network is up, and
 * otherwise shows a notice dialog. Typing and the search key both post searchTask to the list
 * view. searchTask calls reset() and then onRefresh(), and render() later shows or hides the empty
 * label against the adapter's item count.
 */
package com.alrolix.supervise.gty.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.utils.ToolKit;
import com.fenrito.android.platform.util.NetworkUtils;
import com.fenrito.android.platform.view.BindableEditText;

import org.json.JSONObject;

public abstract class SearchViewFragment extends RecyclerViewFragment implements TextWatcher, TextView.OnEditorActionListener {

    protected TextView emptyView;
    protected BindableEditText keywordView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.frag_search_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = findViewAutoConvert(view, R.id.emptyView);
        keywordView = findViewAutoConvert(view, R.id.key_word_ed);
        // Gives the soft keyboard a search key whose action reaches onEditorAction as
        // IME_ACTION_SEARCH.
        keywordView.setImeActionLabel(getString(R.string.search), EditorInfo.IME_ACTION_SEARCH);
        keywordView.setOnEditorActionListener(this);
        keywordView.addTextChangedListener(this);

        // The first query runs only with a network. Without one the list stays empty and only the
        // dialog appears.
        if (NetworkUtils.isNetworkOpened(getActivity())) {
            onRefresh();
        } else {
            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("网络未连接")
                    .setNegativeButton("确定", null).show();
        }
    }

    @Override
    protected void render(JSONObject result) {
        super.render(result);
        // 无匹配结果显示
        updateEmptyView();
    }


    /**
     * Needs the adapter set by the superclass's onViewCreated. A count of 0 (for example, a search
     * matching nothing) shows the label, and any other count hides it.
     */
    protected void updateEmptyView() {
        if (recyclerView.getAdapter().getItemCount() == 0) {
            emptyView.setVisibility(TextView.VISIBLE);
        } else {
            emptyView.setVisibility(TextView.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only text made entirely of ideographs in U+4E00–U+9FA5 searches. For example "张"
        // searches, while "zh", mixed text or an emptied box return early, so deleting the keyword
        // does not reload the list.
        if (!s.toString().matches("[\\u4E00-\\u9FA5]+")) {
            return;
        }

        // Posting defers the reload until the text callback has returned, running it from the UI
        // thread's queue.
        recyclerView.post(searchTask);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The soft keyboard's search action arrives without a key event; hardware Enter searches on
        // key-up
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            recyclerView.post(searchTask);
            ToolKit.hideKeyboard(getActivity(), v);
        }
        // Always true, so the editor never applies its own default handling to the action.
        return true;
    }

    /**
     * reset() runs before onRefresh() so the new query with the current keyword starts from
     * cleared list state.
     */
    Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            reset();
            onRefresh();
        }
    };
}
