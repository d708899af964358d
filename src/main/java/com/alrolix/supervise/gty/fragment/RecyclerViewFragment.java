/*
 * Base for list screens that load server data page by page into a RecyclerView, with
 * pull-to-refresh and loading of the next page near the end of the list. Subclasses supply item
 * layouts, binding, the type used for parsing and the request from getInvokeParams; without a
 * request nothing loads. A pull calls onRefresh, which resets the page cursor and loads. Scrolling
 * within three items of the end calls loadMore with append set. A response reaches render, which
 * replaces or extends dataSet and keeps checkStatus at one entry per item.
 */
package com.alrolix.supervise.gty.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrolix.supervise.gty.BaseFragment;
import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.utils.PageCursor;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.ResponseProcessor;
import com.fenrito.android.platform.util.BeanUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RecyclerViewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built on first use by getDivider and then reused.
     */
    private DividerItemDecoration divider;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected PageCursor pageCursor;
    /**
     * Chooses render's branch: true appends the page and false replaces the list. The scroll
     * listener sets it and reset clears it.
     */
    private boolean append;
    //True from a scroll-triggered page request until its answer is rendered
    private boolean isLoading;
    /**
     * Captured in onCreateView and used by inflateView, so item views can only be inflated after
     * that call.
     */
    protected LayoutInflater inflater;
    //记录每条数据是否被选中
    protected List<Boolean> checkStatus=new ArrayList<>();

    /**
     * Raw list that the adapter counts and binds; subclasses read entries through getItem.
     */
    protected List dataSet = new ArrayList();

    @LayoutRes
    protected abstract int getItemLayout(int viewType);

    protected abstract void bindItemView(View view, int position);

    /**
     * Passed to BeanUtil when the response's data array is converted into list entries.
     */
    protected abstract Type getDataType();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so the scroll listener and onRefresh always have a
        // cursor.
        pageCursor = new PageCursor();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.frag_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set up first so isRefreshing and postRefreshingState can see the layout before any
        // scroll event arrives.
        setupSwipeRefreshLayout(view);
        recyclerView = findViewAutoConvert(view, R.id.recycler_view);
        if (isDividerAvailable()) {
            recyclerView.addItemDecoration(getDivider());
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast requires the RecyclerView to use a LinearLayoutManager; any other
                // manager makes this line throw ClassCastException.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Fires three items before the end. With 20 items loaded, it triggers once the
                // last visible position reaches 17. It does not trigger while a pull refresh runs
                // or when the cursor reports no more pages.
                if (lastVisibleItem + 3 >= recyclerView.getAdapter().getItemCount() && !isRefreshing() && pageCursor.hasMore()) {
                    // onScrolled fires many times per gesture; isLoading lets only the first one
                    // start a request until render clears the flag.
                    if (!isLoading) {
                        isLoading = true;
                        append = true;
                        loadMore();
                    }
                }
            }
        });
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final View itemView = inflateView(getItemLayout(viewType), parent);
                // ViewHolder is abstract, so an empty anonymous subclass wraps the view;
                // bindItemView then works on the raw itemView.
                return new RecyclerView.ViewHolder(itemView) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItemView(holder.itemView, position);
            }

            @Override
            public int getItemCount() {
                    return dataSet.size();
            }

            @Override
            public int getItemViewType(int position) {
                return getViewType(position);
            }
        });
    }

    private boolean isRefreshing() {
        // Reports false when the layout has no SwipeRefreshLayout.
        return swipeRefreshLayout != null ? swipeRefreshLayout.isRefreshing() : false;
    }

    private void setupSwipeRefreshLayout(View view) {
        swipeRefreshLayout = findViewAutoConvert(view, R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent);
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    private void postRefreshingState(final boolean refreshing) {
        if (swipeRefreshLayout != null) {
            // Posted to the view's queue instead of applied directly, so the change runs after any
            // pending layout pass.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    protected void onFinish() {
        postRefreshingState(false);
    }

    @Override
    public void onRefresh() {
        // Starts the spinner, resets the cursor and the append flag, then loads; render will
        // therefore replace the list rather than extend it.
        postRefreshingState(true);
        reset();
        loadMore();
    }

    protected void reset() {
        // Does not clear dataSet; the old items stay visible until render replaces them.
        pageCursor.reset();
        append = false;
    }

    protected void notifyDataSetChanged() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    protected void notifyItemRangeInserted(int positionStart) {
        // The count is the current size minus the start. With 20 items before and 30 after addAll,
        // this notifies 10 items inserted at position 20.
        recyclerView.getAdapter().notifyItemRangeInserted(positionStart, dataSet.size() - positionStart);
    }

    protected View inflateView(@LayoutRes int layout, ViewGroup parent) {
        return inflater.inflate(layout, parent, false);
    }

    protected int getViewType(int position) {
        return 0;
    }

    protected void loadMore() {
        // With no request, the spinner is stopped and nothing is loaded.
        InvokeParams params = getInvokeParams();
        if (params != null) {
            // The page index comes from the cursor, which render updates after each response.
            params.addCurrentPageIndex(pageCursor.caculateCurPageIndex());
            new HttpTask(getActivity()).executePost(params, false, new ResponseProcessor<JSONObject>() {
                // Set when a non-null result reaches onSuccessTyped. onFinished uses it to call
                // render(null) after errors or null replies, so isLoading and the spinner are
                // reset on those paths too.
                boolean success;

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                    Log.e("ResponseProcessor", ex.toString());
                    ex.printStackTrace();
                }

                @Override
                public void onSuccessTyped(JSONObject result) {
                    if (result != null) {
                        try {
                            // Set before render, so an exception thrown inside render still stops
                            // onFinished from rendering a second time.
                            success = true;
                            render(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinished() {
                    if (!success) {
                        render(null);
                    }
                }
            });
        } else {
            onFinish();
        }
    }

    /**
     * Clears isLoading and the spinner first; a null or empty result then leaves dataSet and
     * checkStatus unchanged.
     */
    protected void render(JSONObject result) {
        isLoading = false;
        onFinish();
        if (result != null && result.length() != 0) {
            JSONArray array = result.optJSONArray("data");
            // total defaults to 0 when absent, and a missing data array counts as 0 items.
            pageCursor.init(result.optInt("total"), array == null ? 0 : array.length());
            pageCursor.addLoadedCount(array == null ? 0 : array.length());
            List list = parseResponse(result);
            //数据追加
            if (append) {
                // A page that parsed to null adds nothing, and checkStatus keeps its length.
                if (list != null) {
                    int positionStart = dataSet.size();
                    dataSet.addAll(list);
                    notifyItemRangeInserted(positionStart);
                    //追加条目
                    for (int i = 0; i < list.size(); i++) {
                        // Adds one false per new item, so checkStatus stays index-aligned with
                        // dataSet.
                        checkStatus.add(false);
                    }
                }
            }
            //页面刷新
            else {
                // Both lists are cleared even when the page is empty, so a refresh that returns no
                // data shows an empty list.
                dataSet.clear();
                checkStatus.clear();
                if (list != null) {
                    dataSet.addAll(list);
                }
                notifyDataSetChanged();
                //初始化条目
                for (int i = 0; i < dataSet.size(); i++) {
                    checkStatus.add(false);
                }
            }
        }
    }

    /**
     * Returns null when data is missing, empty or fails to convert, and render treats that as no
     * items.
     */
    protected List parseResponse(JSONObject response) {
        try {
            JSONArray array = response.optJSONArray("data");
            if (array != null && array.length() > 0) {
                return BeanUtil.convertArrayStr2Entitys(array.toString(), getDataType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    protected InvokeParams getInvokeParams() {
        // The default returns null, so a subclass must override this for the list to load
        // anything.
        return null;
    }

    protected boolean isDividerAvailable() {
        return true;
    }

    /**
     * Created on the first call with a gray drawable and height 1; later calls return the same
     * instance.
     */
    protected DividerItemDecoration getDivider() {
        if (divider == null) {
            divider = new DividerItemDecoration(LinearLayoutManager.VERTICAL, new ColorDrawable(Color.GRAY));
            divider.setHeight(1);
        }
        return divider;
    }

    /**
     * Out-of-range positions give null instead of throwing. The cast is unchecked, so a wrong
     * element type fails with ClassCastException where the caller assigns the result.
     */
    protected <E> E getItem(int position) {
        return position >= 0 && position < dataSet.size() ? (E) dataSet.get(position) : null;
    }
}
