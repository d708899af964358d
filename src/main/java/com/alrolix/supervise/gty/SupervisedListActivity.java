/*
 * Shows a paged list of inspected records fetched from a remote service, with a right-hand drawer
 * form whose non-empty values are sent as extra query parameters. onCreate wires up the list and
 * fires the first query. Pull-to-refresh resets the page cursor and empties the adapter before
 * querying again, while load-more asks for the next page index that PageCursor computes. Each
 * successful response appends its records and updates the cursor, which decides whether load-more
 * stays enabled. The `form` field is shared between the drawer's confirm button and the query
 * builder, and tapping a row opens DetailActivity with that record's XH value.
 */
package com.alrolix.supervise.gty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolix.supervise.gty.bean.SuperviseRecord;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.utils.PageCursor;
import com.alrolix.supervise.gty.view.AlertDialog;
import com.google.gson.reflect.TypeToken;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.ResponseProcessor;
import com.fenrito.android.platform.util.BeanUtil;
import com.fenrito.android.platform.util.BitmapUtils;
import com.fenrito.android.platform.util.DimensionUtils;
import com.fenrito.android.platform.util.JsonUtils;
import com.fenrito.android.platform.view.CustomViewBinder;
import com.fenrito.android.platform.view.UniversalAdapter;
import com.fenrito.android.platform.view.XListView;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupervisedListActivity extends AbsCompatActivity implements
		AdapterView.OnItemClickListener,XListView.IXListViewListener,View.OnClickListener{
	/**
	 * 巡检任务类别
	 */
	public static final String P_REQUIRE_TYPE = "type";
	
	private XListView mListView;
	private UniversalAdapter<SuperviseRecord> mListAdapter;
	/**
	 * Reset on refresh and fed with the total and page length on each successful response; its
	 * hasMore result turns load-more on or off.
	 */
	private PageCursor mPageCursor;
	
	/**
	 * Drawn once and shared by every row; it is recycled in onDestroy.
	 */
	private Bitmap mNextIndicator; // 列表项的“箭头”指示器
	
	private DrawerLayout mRightDrawer;
	/**
	 * Null until the confirm button is first pressed. The drawer's views are blanked after each
	 * confirm but this object keeps its values, so later load-more pages carry the same filters.
	 */
	private JSONObject form; // 筛选表单的值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContentView(R.layout.activity_supervised_list);
		setTitle("已检查企业");
		
		initViews();
		initFilterFrag();
		mPageCursor = new PageCursor();
		mNextIndicator = BitmapUtils.drawItemNextIndicator(this); // 进入下一级，“箭头”指示器
		mListAdapter = new RecordListAdapter(this, null,
				R.layout.inspected_list_item_company);
		
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		// Load-more starts enabled and is re-evaluated after every successful response.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		int dividerHeight = DimensionUtils.dip2Px(this, 1);
		mListView.setDividerHeight(dividerHeight);
		
		// Passing true makes the callback stop the refresh indicator rather than the load-more
		// one.
		querySupervisedList(true);
	}

	private void initViews(){
		mRightDrawer = findViewAutoConvert(R.id.drawer_layout);
		mListView = findViewAutoConvert(R.id.supervised_list_view);
		// The region filter is shown only when this resource flag is true; otherwise the layout's
		// own visibility applies.
		if(getResources().getBoolean(R.bool.supervise_list_activity_region_filter)){
			findViewById(R.id.filter_inspect_region).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化过滤表单，即右边抽屉布局
	 */
	@SuppressWarnings("deprecation")
	private void initFilterFrag() {
		FrameLayout tasksFilterLayout = findViewAutoConvert(R.id.layout_right_filter);
		ViewGroup.LayoutParams params = tasksFilterLayout.getLayoutParams();
		boolean isTablet = DimensionUtils.isTablet(this);
		boolean isLandscape = DimensionUtils.isScreenLandscape(this);
		// 80 is the portrait-phone width; the branches below give landscape tablet 30, landscape
		// phone 60 and portrait tablet 40 percent of screen width.
		int filterPercent = 80;

		if (isLandscape) { // 横屏
			if (isTablet) { // 平板
				filterPercent = 30;
			} else { // 手机
				filterPercent = 60;
			}
		} else { // 竖屏
			if (isTablet) { // 平板
				filterPercent = 40;
			}
		}

		params.width = DimensionUtils.getScreenWidth(this, filterPercent);
		tasksFilterLayout.setLayoutParams(params);
		findViewById(R.id.tasks_filter_ensure_btn)
				.setOnClickListener(this);
		findViewById(R.id.tasks_filter_cancel_btn)
				.setOnClickListener(this);
	}
	

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Both buttons close the drawer first; only confirm does anything further.
		mRightDrawer.closeDrawer(Gravity.END);
		if (v.getId() == R.id.tasks_filter_ensure_btn) { // 确定
			if (form == null) {
				form = new JSONObject();
			}
			CustomViewBinder viewBinder = new CustomViewBinder(
					findViewById(R.id.layout_right_filter));
			// Copies the current drawer field values into `form`, keyed by the binder's field
			// names.
			viewBinder.recursiveFetchJson(form);
			
			// The query parameters are built from `form` inside this call, before the views are
			// reset below, so the reset cannot drop the new filters.
			this.onRefresh(); // 刷新查询结果
			
			// Same keys as `form` but null values, so binding it blanks every field that was just
			// read.
			JSONObject clear = new JSONObject();
			String key = null;
			for(Iterator<String> keys = form.keys(); keys.hasNext();) {
				key = keys.next();
				JsonUtils.put(clear, key, null); // 清空成为空值
			}
			viewBinder.recursiveBindData(clear, true);  // 重置表单的值
		} else if (v.getId() == R.id.tasks_filter_cancel_btn) { // 取消
			// NOTHING
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("过滤").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean isOpen = mRightDrawer.isDrawerOpen(Gravity.END); // 获取右侧抽屉状态
				if(isOpen){
					mRightDrawer.closeDrawer(Gravity.END);
				}else{
					mRightDrawer.openDrawer(Gravity.END);
				}
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are shifted by one relative to adapter indices, e.g. a tap at position 1
		// reads adapter item 0.
		SuperviseRecord record = mListAdapter.getItem(position - 1);
		Intent detail = new Intent(this, DetailActivity.class);
		detail.putExtra("XH", record.getXh());
		startActivity(detail);
	}
	

	/**
	 * 从远程服务器获取巡检列表，用以填充列表视图
	 */
	private void querySupervisedList(final boolean refresh){
		InvokeParams params = new InvokeParams(ServiceType.GET_XCJC_LIST);
		params.addCurrentPageIndex(mPageCursor.caculateCurPageIndex());
		params.addQueryStringParameter(P_REQUIRE_TYPE, getIntent().getStringExtra(P_REQUIRE_TYPE));
		params.addQueryStringParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
		// Only non-empty values become parameters, so blank or untouched fields add no filter.
		if(form != null && form.length() > 0){
			String key = null;
			String value = null;
			for(Iterator<String> keys = form.keys(); keys.hasNext();){
				key = keys.next();
				value = form.optString(key);
				if(!TextUtils.isEmpty(value)){ // 筛选表单的值不为空，加入过滤条件
					params.addQueryStringParameter(key, value);
				}
			}
		}
		HttpTask task = new HttpTask(this, "正在努力加载...");
		task.executePost(params, true, new ResponseProcessor<JSONObject>(){

			@Override
			public void onSuccessTyped(JSONObject response) {
				// Stops the matching indicator before anything else so it ends whatever the
				// result.
				stop();
				// Only a result of "1" adds rows; any other result leaves the list unchanged.
				if("1".equals(response.optString("result"))){					
					JSONArray array = response.optJSONArray("data");
					int total = response.optInt("total");
					int pageLen = array.length();
					// The cursor takes the server total and this page's size before the loaded
					// count grows by the same size.
					mPageCursor.init(total, pageLen);
					List<SuperviseRecord> records = BeanUtil.convertArrayStr2Entitys(array.toString(), new TypeToken<List<SuperviseRecord>>(){}.getType());
									
					mPageCursor.addLoadedCount(pageLen);
					mListAdapter.addData(records);
					mListAdapter.notifyDataSetChanged();
				}
				// Runs on every successful response, including ones whose result is not "1".
				mListView.setPullLoadEnable(mPageCursor.hasMore());
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				stop();
				new AlertDialog(SupervisedListActivity.this, "服务开小差了").show();
			}
			
			// The captured `refresh` flag chooses which XListView indicator to stop.
			private void stop(){
				if(refresh){
					mListView.stopRefresh();
				}else{
					mListView.stopLoadMore();
				}
			}
			
		});
	}
	

	/* (non-Javadoc)
	 * @see com.fenrito.android.platform.view.XListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		mPageCursor.reset();
		// The adapter is emptied before the query so the response refills the list instead of
		// appending to old rows.
		mListAdapter.clearData();
		mListAdapter.notifyDataSetChanged();
		querySupervisedList(true);
	}

	/* (non-Javadoc)
	 * @see com.fenrito.android.platform.view.XListView.IXListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		querySupervisedList(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycled after super.onDestroy; no row may draw this bitmap afterwards.
		mNextIndicator.recycle();
	}
	
	class RecordListAdapter extends UniversalAdapter<SuperviseRecord>{

		/**
		 * @param context
		 * @param data
		 * @param itemLayoutId
		 */
		public RecordListAdapter(Context context, List<SuperviseRecord> data,
				int itemLayoutId) {
			super(context, data, itemLayoutId);
		}

		/**
		 * @param context
		 */
		public RecordListAdapter(Context context) {
			super(context);
		}

		/* (non-Javadoc)
		 * @see com.fenrito.android.platform.view.UniversalAdapter#bindViewsData(int, android.view.View, java.lang.Object)
		 */
		@Override
		public void bindViewsData(int position, View convertView,
				SuperviseRecord record) {
			TextView txtName = findViewAutoConvert(convertView, R.id.company_name);
			TextView txtAddress = findViewAutoConvert(convertView, R.id.company_address);
			TextView txtStatus = findViewAutoConvert(convertView, R.id.status_indicator);
			TextView txtTime = findViewAutoConvert(convertView, R.id.status_check_date);
			ImageView imageIndicator = findViewAutoConvert(convertView, R.id.next_level_indicator);
			imageIndicator.setImageBitmap(mNextIndicator);
			txtName.setText(record.getWrymc());
			txtAddress.setText(record.getWrydz());
			// Only "0" counts as normal; any other value, null included, shows 异常.
			boolean normal = "0".equals(record.getIsExistProblem());
			txtStatus.setText(normal? "正常" : "异常");
			txtStatus.setBackgroundResource(normal ? R.drawable.supervised_status_offline : R.drawable.supervised_status_online);
			// Keeps the first 10 characters of the timestamp, so the value must be at least that
			// long; e.g. "2000-01-01 08:00:00" shows as "2000-01-01".
			txtTime.setText(record.getXgsj().substring(0, 10));
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the filter drawer is open, back only closes it and consumes the event; otherwise
		// normal back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			boolean isOpen = mRightDrawer.isDrawerOpen(Gravity.END); // 获取右侧抽屉状态
			if(isOpen){
				mRightDrawer.closeDrawer(Gravity.END);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
