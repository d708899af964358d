/*
 * Lets the user pick one or more enforcement staff from a server-backed, paged list, then hands
 * the picks back to the caller. queryPersonData posts the login user's organisation, user id, an
 * optional Chinese name and the page index, then appends each page to the adapter. It keeps a
 * parallel list of check flags, one per row, which item clicks toggle and which the first page
 * seeds with the logged-in user. Searching resets the paging, the flags and the rows before
 * querying again. The confirm menu item collects the flagged persons, returns them as the activity
 * result and broadcasts them.
 */
package com.alrolix.supervise.gty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alrolix.supervise.gty.bean.Person;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.alrolix.supervise.gty.sync.SyncFinishEvent;
import com.alrolix.supervise.gty.utils.PageCursor;
import com.alrolix.supervise.gty.view.AmbiguousProgress;
import com.google.gson.reflect.TypeToken;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.ResponseProcessor;
import com.fenrito.android.platform.util.BeanUtil;
import com.fenrito.android.platform.util.DimensionUtils;
import com.fenrito.android.platform.util.NetworkUtils;
import com.fenrito.android.platform.view.BindableEditText;
import com.fenrito.android.platform.view.BindableTextView;
import com.fenrito.android.platform.view.UniversalAdapter;
import com.fenrito.android.platform.view.XListView;
import com.fenrito.android.platform.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.ex.DbException;

public class SelectPersonActivity extends AbsCompatActivity implements OnItemClickListener,
        IXListViewListener, TextWatcher, OnEditorActionListener {
	public static final String SELECT_PERSON_RESULT = "PERSON_RESULT";
	private LinearLayout mEmptyView;
	private BindableEditText mSearchView;
	private PersonListAdapter mListAdapter;
	private PageCursor mPageCursor; // 页码
	private XListView mListView;
	/**
	 * One flag per adapter row, in the same order. It stays null until the first page arrives and
	 * is reset to null before each new search.
	 */
	private List<Boolean> mCheckStatus = null;// 记录哪些被点击了
	private Handler mHandler = new Handler();
	/**
	 * Rows as of the last successful page. Selection maps flag indexes into this list, and
	 * clearing the search text restores it.
	 */
	List<Person> mZfryXxs = new ArrayList<Person>();
	/**
	 * 是否默认选中项被初始化
	 */
	private boolean isDefaultSelectInited = false;

	/**
	 * 是否是第一次加载EmptyView,用于只加载一次
	 */
	private boolean isFirstAdd = true;
	/**
	 * Built lazily by showWaitDialog and reused for every later query.
	 */
	private Dialog mSyncTip = null;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContentView(R.layout.activity_selectperson);
		setTitle("选择人员");
		mPageCursor = new PageCursor();
		mSearchView = this.findViewAutoConvert(R.id.key_word_ed);
		mSearchView.setImeActionLabel(getString(R.string.search), EditorInfo.IME_ACTION_SEARCH);
		mSearchView.setOnEditorActionListener(this);
		mSearchView.addTextChangedListener(this);
		EventBus.getDefault().register(this);
		mListView = findViewAutoConvert(R.id.law_manual_list);
		mListAdapter = new PersonListAdapter(this, null, R.layout.list_item_person);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setDividerHeight(DimensionUtils.dip2Px(this, 1));
		// Without a network no request is sent and the list stays empty until a sync event or a
		// search triggers one.
		if (NetworkUtils.isNetworkOpened(SelectPersonActivity.this)) {
			queryPersonData(null);
		} else {
			new AlertDialog.Builder(SelectPersonActivity.this).setTitle("提示").setMessage("网络未连接")
					.setNegativeButton("确定", null).show();
		}
	}

	/**
	 * Creates the progress dialog on first use only, and shows it only if it is not already
	 * visible.
	 */
	private void showWaitDialog() {
		if (mSyncTip == null) {
			mSyncTip = new AmbiguousProgress(SelectPersonActivity.this).setMessage("正在查询人员信息")
					.setStickColor(getResources().getColor(R.color.theme_color)).build(160, 100);
		}
		if (!mSyncTip.isShowing()) {
			mSyncTip.show();
		}
	}

	/**
	 * Assumes showWaitDialog has already created the dialog, which queryPersonData guarantees
	 * before any request can finish.
	 */
	private void dismissWaitDialog() {
		if (mSyncTip.isShowing()) {
			mSyncTip.dismiss();
		}
	}

	/**
	 * Reloads only once neither the staff table nor the organisation table is still syncing. The
	 * one-second delay lets the dialog stay up briefly. The reload runs only if the wait dialog is
	 * still showing, so a sync finishing while the user is idle does not refill the list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SyncFinishEvent finishEvent) {
		if (!DataSyncManager.getInstance().isTableSyncing("T_ZFRYXX")
				&& !DataSyncManager.getInstance().isTableSyncing("T_ZZJGB")) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mSyncTip.isShowing()) {
						mSyncTip.dismiss();
						queryPersonData(null);
					}
				}
			}, 1000);

		}

	}

	/**
	 * Requests one page and appends it. A result code other than 1 or a missing data array leaves
	 * the list unchanged, but onFinished always closes the dialog.
	 */
	private void queryPersonData(String queryStr) {
		// 只按中文姓名查询
		if (queryStr != null && !queryStr.matches("[\\u4E00-\\u9FA5]+")) {
			// A non-Chinese or empty keyword becomes null and the server query is not filtered by
			// name. For example "张三" is sent as is, while "zhang" or "" is sent as null.
			queryStr = null;
		}
		showWaitDialog();
		InvokeParams params = new InvokeParams(ServiceType.QUERY_ZFRY_DATA);
		params.addQueryStringParameter("ssjgid", SystemConfig.getInstance().getLoginedUser().getZzjg());
		params.addQueryStringParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
		params.addQueryStringParameter("xm", queryStr);
		params.addCurrentPageIndex(mPageCursor.caculateCurPageIndex());
		new HttpTask(this).executePost(params, new ResponseProcessor<JSONObject>() {

			@Override
			public void onSuccessTyped(JSONObject result) {
				int code = result.optInt("result");
				JSONArray data = result.optJSONArray("data");
				if (code == 1) {
					if (data != null) {
						// Gives the cursor the server's total and this page's size, so hasMore can
						// decide whether pulling up loads another page.
						mPageCursor.init(result.optInt("total"), data == null ? 0 : data.length());

						List<Person> zfryXxs = BeanUtil.convertArrayStr2Entitys(data.toString(),
								new TypeToken<List<Person>>() {
								}.getType());
						if (zfryXxs != null && zfryXxs.size() > 0) {
							mListAdapter.addData(zfryXxs);
							mPageCursor.addLoadedCount(zfryXxs.size());

							// The first page creates flags for every adapter row. Later pages
							// append exactly one false per new person, so the flags stay aligned
							// with the rows.
							if (mCheckStatus == null) {
								mCheckStatus = new ArrayList<Boolean>();
								for (int i = 0; i < mListAdapter.getCount(); i++) {
									mCheckStatus.add(false);
								}
							} else {
								ArrayList<Boolean> tempList = new ArrayList<Boolean>(zfryXxs.size());
								for (int i = 0; i < zfryXxs.size(); i++) {
									tempList.add(false);
								}
								mCheckStatus.addAll(tempList);
							}

							// Seeds the default selection only once per activity. reset does not
							// clear this flag, so after a search the logged-in user is not
							// re-selected.
							if (!isDefaultSelectInited) {
								initDefaultSelectItem(zfryXxs);
							}
							mListAdapter.notifyDataSetChanged();
							mZfryXxs = mListAdapter.getData();
							if (mPageCursor.hasMore()) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
						} else {
							mListView.setPullLoadEnable(false);
						}
					}

				}
			}

			@Override
			public void onFinished() {
				dismissWaitDialog();
				// The empty view is attached only when no row has loaded at all.
				if (mListAdapter.isEmpty()) {
					setEmptyView();
				}
			};
		});
	}

	/**
	 * Builds the centred icon-and-text placeholder only on the first call. Later calls just
	 * re-bind the same view to the list.
	 */
	private void setEmptyView() {
		if (isFirstAdd) {
			isFirstAdd = false;
			mEmptyView = new LinearLayout(this);
			mEmptyView.setVisibility(View.GONE);
			mEmptyView.setId(R.id.select_person_empty_view);
			mEmptyView.setGravity(Gravity.CENTER);
			mEmptyView.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			emptyParams.gravity = Gravity.CENTER;
			mEmptyView.setLayoutParams(emptyParams);

			// 创建ImageView
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.icon_user);

			// 创建TextView
			TextView textView = new TextView(this);
			textView.setText("没有匹配的结果");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(Color.parseColor("#9F9B95"));

			LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			childParams.setMargins(0, DimensionUtils.dip2Px(this, 5), 0, 0);
			childParams.gravity = Gravity.CENTER_HORIZONTAL;
			mEmptyView.addView(imageView, childParams);
			mEmptyView.addView(textView, childParams);
			// 将EmptyView添加到mListView的父控件下,保证EmptyView能够正确的显示
			getParentView((ViewGroup) mListView.getParent()).addView(mEmptyView);
		}
		mListView.setEmptyView(mEmptyView);
	}

	/**
	 * Returns the view group one level above parent when that exists and is a ViewGroup, otherwise
	 * parent itself. The empty view is added there.
	 */
	private ViewGroup getParentView(ViewGroup parent) {
		ViewGroup tempVg = parent;
		if (parent.getParent() != null && parent.getParent() instanceof ViewGroup) {
			tempVg = (ViewGroup) parent.getParent();
			getParentView(tempVg);
		}
		return tempVg;
	}

	/**
	 * Starts paging from scratch with no name filter. Flags are not cleared here, so the next page
	 * appends to the existing flag list.
	 */
	@Override
	public void onRefresh() {
		mPageCursor.reset();
		mListAdapter.clearData();
		mListAdapter.notifyDataSetChanged();
		queryPersonData(null);
	}

	/**
	 * Reuses the current search text; queryPersonData drops it if it is not purely Chinese.
	 */
	@Override
	public void onLoadMore() {
		queryPersonData(mSearchView.getText().toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表带有头部,位置需减一
		mCheckStatus.set(position - 1, !mCheckStatus.get(position - 1));
		// Only the flag changes; the adapter redraws the check mark from it in bindViewsData.
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Renders name and department per row and shows the check icon when that row's flag is true.
	 */
	class PersonListAdapter extends UniversalAdapter<Person> {

		public PersonListAdapter(Context context, List<Person> data, int itemLayoutId) {
			super(context, data, itemLayoutId);
		}

		@Override
		public void bindViewsData(int position, View convertView, Person itemData) {
			ImageView imv_status = SelectPersonActivity.this.findViewAutoConvert(convertView,
					R.id.imv_status);
			BindableTextView tv_title = SelectPersonActivity.this.findViewAutoConvert(convertView,
					R.id.tv_title);
			BindableTextView tv_summary = SelectPersonActivity.this.findViewAutoConvert(convertView,
					R.id.tv_summary);
			tv_title.setText(itemData.getXm());
			tv_summary.setText(itemData.getBmmc());
			if (mCheckStatus.get(position)) {
				imv_status.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so rows do not shift when
				// toggled.
				imv_status.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 0, Menu.NONE, "确定");
		menu.findItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Any menu selection confirms. With at least one person flagged, it returns RESULT_OK with the
	 * list and also broadcasts the same intent. With none flagged, the result is RESULT_CANCELED.
	 * The activity finishes either way.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ArrayList<Person> selectItems = getSelectedItems();
			Intent intent = new Intent("com.alrolix.supervise.guangdong.lite.ydzf.ON_PERSON_SELECTED");
		if (selectItems != null) {
			intent.putParcelableArrayListExtra(SELECT_PERSON_RESULT, selectItems);
			setResult(RESULT_OK, intent);
			sendBroadcast(intent);
		} else {
			setResult(RESULT_CANCELED, intent);
		}
		finish();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 获取选中的数据
	 * 
	 * @return 选中的人员,没有选中时为null
	 */
	private ArrayList<Person> getSelectedItems() {
		ArrayList<Person> result = null;
		if (mCheckStatus != null && mCheckStatus.size() > 0) {
			int index = 0;
			for (boolean checked : mCheckStatus) {
				if (checked) {
					if (result == null) {
						result = new ArrayList<Person>();
					}
					result.add(mZfryXxs.get(index));
				}
				index++;
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops sync events from reaching a finished activity.
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		reset();
	}

	/**
	 * Clears flags, paging and rows, so the next response rebuilds the flags from the adapter's
	 * new count.
	 */
	private void reset() {
		this.mCheckStatus = null;
		if (mPageCursor != null) {
			mPageCursor.reset();
		}
		if (mListAdapter != null) {
			mListAdapter.clearData();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * 用于搜索栏搜索
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// A purely Chinese text starts a new server search. Any other text, including an empty
		// field, just shows mZfryXxs again without a request.
		if (s.toString().matches("[\\u4E00-\\u9FA5]+")) {
			mHandler.post(mSearchTask);
		} else {
			mListAdapter.setData(mZfryXxs);
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The soft keyboard's search action (it comes without a key event) and the Enter key-up
		// start a search. Returning true consumes every editor action, so the keyboard's own
		// handling does not run.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			mHandler.post(mSearchTask);
		}
		return true;
	}

	/**
	 * Reads the keyword before reset, then queries. The request is asynchronous, so the emptiness
	 * check below sees the adapter as reset left it, and the loaded rows arrive later through the
	 * response callback.
	 */
	Runnable mSearchTask = new Runnable() {

		@Override
		public void run() {
			String name = mSearchView.getText().toString();
			reset();
			queryPersonData(name);
			if (mListAdapter.getData() == null || mListAdapter.getData().size() == 0) {
				setEmptyView();
			} else {
				mListAdapter.notifyDataSetChanged();
			}
		}
	};

	@Deprecated
	protected void getDataSub(String data) {
		Cursor cursor = null;
		List<Person> zfryXxs = new ArrayList<Person>();
		// 转义单引号,防止拼接SQL被注入
		String keyword = data == null ? null : data.replace("'", "''");
		try {
			cursor = DbHelper.getDao()
					.execQuery("select ryxx.XM,zzjg.BMMC from T_ZFRYXX ryxx left join T_ZZJGB zzjg on ryxx.SSJGID = zzjg.SSJGID where ryxx.XM like '%"
							+ keyword + "%' or zzjg.BMMC like '%" + keyword + "%' limit 15 offset " + mPageCursor.getLoadedCount());
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Person zfryXx = new Person();
				zfryXx.setXm(cursor.getString(cursor.getColumnIndex("XM")));
				zfryXx.setBmmc(cursor.getString(cursor.getColumnIndex("BMMC")));
				zfryXxs.add(zfryXx);
			}

		}
		if (cursor != null) {
			cursor.close();
		}

		if (zfryXxs != null && zfryXxs.size() > 0) {
			mListAdapter.addData(zfryXxs);
			mPageCursor.addLoadedCount(zfryXxs.size());
			// Unlike queryPersonData, rebuilds the flags for all rows, so earlier selections are
			// cleared.
			mCheckStatus = new ArrayList<Boolean>(mListAdapter.getCount());
			for (int i = 0; i < mListAdapter.getCount(); i++) {
				mCheckStatus.add(false);
			}
			mListAdapter.notifyDataSetChanged();
			mZfryXxs = mListAdapter.getData();
			// A short page means the table is exhausted. For example 9 rows disable load-more,
			// while exactly 15 keep it on.
			if (zfryXxs.size() < 15) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
		} else {
			mListView.setPullLoadEnable(false);
		}
	}

	/**
	 * 默认选中当前登录的人
	 * 
	 * @param persons
	 */
	private void initDefaultSelectItem(List<Person> persons) {
		// Marks the rows whose name equals the logged-in user's name. Since it runs on the first
		// page, the indexes i match flag positions 0 to size minus 1.
		isDefaultSelectInited = true;
		String userName = SystemConfig.getInstance().getLoginedUser().getName();
		for (int i = 0; i < persons.size(); i++) {
			Person p = persons.get(i);
			mCheckStatus.set(i, userName.equals(p.getXm()));
		}
	}
}
