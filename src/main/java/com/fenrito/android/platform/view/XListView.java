/*
 * Wraps a ListView with a header row that stretches as the user drags down at the top of the list,
 * and a footer row that asks for more data. Dragging sets the header container's layout height in
 * onTouchEvent. Releasing past mHeaderHeight starts a refresh and calls onRefresh, and
 * resetHeaderHeight animates the height through the Scroller, which computeScroll applies frame by
 * frame. Tapping the footer content, or the scroll coming to rest with the last row visible, runs
 * startLoadMore, which calls onLoadMore. mPullRefreshing and mPullLoading block further callbacks
 * until the caller calls stopRefresh or stopLoadMore.
 */
package com.fenrito.android.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.fenrito.android.platform.R;

/**
 * 支持下拉刷新和加载更多的列表。
 * 构造时总会加入一个头部行（不可点击），所以列表项点击的位置比适配器下标大1。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉距离与头部伸展高度之比 */
	private static final float OFFSET_RATIO = 1.8f;
	private static final int SCROLL_DURATION = 300;

	private IXListViewListener mListener;
	private Scroller mScroller;
	/**
	 * -1 means no pointer position is held. It is set on down and cleared on every other non-move
	 * action; a move that finds -1 takes its own position as the start, so its delta is 0.
	 */
	private float mLastY = -1;

	private View mHeaderView;
	private View mHeaderContainer;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	/** 头部内容高度，下拉超过它松手即刷新 */
	private int mHeaderHeight;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;

	private boolean mEnablePullRefresh = true;
	/**
	 * True from a release past the threshold until stopRefresh; while it is set, drags do not
	 * resize the header and the header rests at mHeaderHeight.
	 */
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContainer = mHeaderView.findViewById(R.id.xlistview_header_container);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		setPullLoadEnable(false);
	}

	/**
	 * 启用或禁用下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// During a refresh the header keeps its height; stopRefresh collapses it later, because
		// resetHeaderHeight then targets 0.
		if (!enable && !mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	/**
	 * 启用或禁用加载更多，同时结束正在进行的加载
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clearing the flag here ends a running load without stopLoadMore, so a later load can
		// start at once.
		mPullLoading = false;
		setFooterLoading(false);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			resetHeaderHeight();
		}
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterLoading(false);
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterLoading(true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setText(loading ? R.string.xlistview_footer_hint_loading : R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Clamped at 0 because negative layout heights are the special MATCH_PARENT and
		// WRAP_CONTENT values, and an upward drag can push the sum below 0.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	/**
	 * 头部回到刷新中的高度或完全收起
	 */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		int target = mPullRefreshing ? mHeaderHeight : 0;
		if (height != target) {
			// For example, a height of 150 while refreshing with mHeaderHeight 60 starts a scroll
			// from y 150 by -90 that ends at 60.
			mScroller.startScroll(0, height, 0, target - height, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// Only when the header row is the first row shown and the header is already open
				// or the finger moves down; an upward move with a closed header falls through to
				// normal scrolling.
				if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
						&& (getHeaderHeight() > 0 || deltaY > 0)) {
					// Stops a collapse animation, which would otherwise overwrite the dragged
					// height in computeScroll.
					mScroller.forceFinished(true);
					// A 90px finger move adds 50px (90 / 1.8); the cast truncates toward zero.
					setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
					mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
					setSelection(0);
				}
				break;
			default:
				mLastY = -1;
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				// Runs on every such action: the header springs to mHeaderHeight if refreshing,
				// otherwise back to 0.
				resetHeaderHeight();
				break;
		}
		// The ListView still gets every event, so list scrolling and clicks keep working during a
		// pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			setHeaderHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动时底部行可见即加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
			// getCount includes the header and footer rows, so the condition above holds once the
			// footer row is on screen.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
