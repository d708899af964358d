/*
 * Lets the user pick a polluter from a paged server list, filtered by a Chinese-name keyword and
 * the last known location, and hands the choice back to the caller. onCreate wires up the search
 * box and the XListView, then loads the first page. queryPolluterData sends the request with the
 * page index from PageCursor, appends the results to PolluterListAdapter and shows an empty view
 * when the adapter stays empty. Typing Chinese text or pressing search posts mSearchTask, which
 * resets the cursor and adapter before querying again; any other text puts back the last loaded
 * list. Tapping a row returns the Polluter as the activity result and as a broadcast, then
 * finishes.
 */
package com.alrolix.supervise.gty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alrolix.supervise.gty.bean.Polluter;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.utils.PageCursor;
import com.alrolix.supervise.gty.view.AmbiguousProgress;
import com.google.gson.reflect.TypeToken;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.ResponseProcessor;
import com.fenrito.android.platform.util.BeanUtil;
import com.fenrito.android.platform.util.DimensionUtils;
import com.fenrito.android.platform.util.NetworkUtils;
import com.fenrito.android.platform.view.BindableEditText;
import com.fenrito.android.platform.view.UniversalAdapter;
import com.fenrito.android.platform.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class SelectPolluterActivity extends AbsCompatActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, TextWatcher, TextView.OnEditorActionListener
{
	
	private XListView mListView;
	
	private BindableEditText mSearchView;
	
	private PolluterListAdapter mListAdapter;
	
	/**
	 * Supplies the page index for each request and counts the loaded rows; reset sends it back to
	 * the first page for a new search.
	 */
	private PageCursor mPageCursor;
	
	/**
	 * Extra key under which onItemClick stores the chosen Polluter.
	 */
	public final static String SELECT_POLLUTER_RESULT = "POLLUTER_RESULT";
	
	private LinearLayout mEmptyView;
	
	/**
	 * Created with the activity on its thread, so search tasks posted here run on that thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Last list read back from the adapter after a successful load; afterTextChanged shows it
	 * again when the text is not a Chinese query.
	 */
	List<Polluter> mPolluters = new ArrayList<Polluter>();
	/**
	 * Stays true until the empty view has been built and attached once.
	 */
	private boolean isFirstAdd = true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.inflateContentView(R.layout.activity_selectperson);
		setTitle("污染源查询");
		mPageCursor = new PageCursor();
		mSearchView = findViewAutoConvert(R.id.key_word_ed);
		mSearchView.setImeActionLabel(this.getString(R.string.search), EditorInfo.IME_ACTION_SEARCH);
		mSearchView.setOnEditorActionListener(this);
		mSearchView.addTextChangedListener(this);
		mListView = findViewAutoConvert(R.id.law_manual_list);
		mListAdapter = new PolluterListAdapter(this, null, R.layout.list_item_polluter);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setDividerHeight(DimensionUtils.dip2Px(this, 1));

		// Without a network only a notice is shown and no request is sent, so the list stays empty
		// until a later search.
		if (NetworkUtils.isNetworkOpened(this))
		{
			queryPolluterData(null);
		}
		else
		{
			new AlertDialog.Builder(SelectPolluterActivity.this).setTitle("提示").setMessage("网络未连接").setNegativeButton("确定", null).show();
		}
	}
	/**
	 * Progress dialog, built on first use and then reused.
	 */
	private Dialog mSyncTip = null;
	private void showWaitDialog(){
		if (mSyncTip == null)
		{
			mSyncTip = new AmbiguousProgress(this).setMessage("正在查询人员信息").setStickColor(getResources().getColor(R.color.theme_color)).build(160, 100);
		}
		if (!mSyncTip.isShowing())
		{
			mSyncTip.show();
		}
	}
	
	/**
	 * Relies on showWaitDialog having run first, because mSyncTip is only created there;
	 * queryPolluterData keeps that order.
	 */
	private void dismissWaitDialog(){
		if (mSyncTip.isShowing())
		{
			mSyncTip.dismiss();
		}
	}
	private void queryPolluterData(String name){
		//非中文关键字不作为查询条件
		if(name != null && !name.matches("[\\u4E00-\\u9FA5]+")){
			name = null;
		}
		showWaitDialog();
		InvokeParams params = new InvokeParams(ServiceType.QUERY_WRY_LIST_DATA);
		// Sends yhid as the logged-in user's id, wrymc as the keyword (null allowed), and jd and
		// wd as longitude and latitude text, both empty when no location is known.
		params.addQueryStringParameter("yhid",SystemConfig.getInstance().getLoginedUser().getUserId());
		params.addQueryStringParameter("wrymc", name);
		String jd = "";
		String wd = "";
		if(SystemConfig.getInstance().getLastLocation() != null){
			jd = SystemConfig.getInstance().getLastLocation().getLongitude()+"";
			wd = SystemConfig.getInstance().getLastLocation().getLatitude()+"";
		}
		params.addQueryStringParameter("jd",jd);
		params.addQueryStringParameter("wd",wd);
		// A reset cursor asks for the first page again, and a load-more asks for the next one.
		params.addCurrentPageIndex(mPageCursor.caculateCurPageIndex());
		new HttpTask(this).executePost(params, new ResponseProcessor<JSONObject>(){
			@Override
			public void onSuccessTyped(JSONObject result)
			{
				int code = result.optInt("result");
				JSONArray data = result.optJSONArray("data");
				
				// Only a result code of 1 with a data array is handled; anything else leaves the
				// list as it was, and onFinished still runs.
				if (code == 1 && data != null)
				{
					mPageCursor.init(result.optInt("total"), data == null ? 0 : data.length());
					List<Polluter> polluters = BeanUtil.convertArrayStr2Entitys(data.toString(), new TypeToken<List<Polluter>>(){}.getType());
					if (polluters != null && polluters.size() > 0)
					{
						// New rows are appended, so paging grows the list; a new search must clear
						// the adapter first, which reset does.
						mListAdapter.addData(polluters);
						mPageCursor.addLoadedCount(polluters.size());
						mListAdapter.notifyDataSetChanged();
						mPolluters = mListAdapter.getData();
						// Pull-to-load stays on only while the cursor reports more rows; a page
						// with no polluters turns it off.
						mListView.setPullLoadEnable(mPageCursor.hasMore());
					}
					else
					{
						mListView.setPullLoadEnable(false);
					}
				}
			}
			@Override
			public void onFinished()
			{
				dismissWaitDialog();
				// Closes the dialog once the request ends, and an adapter that is still empty gets
				// the empty view.
				if (mListAdapter.isEmpty())
				{
					setEmptyView();
				}
			}
		});
	}
	
	/**
	 * Builds the icon-and-text placeholder only on the first call; later calls just bind the same
	 * view to the list again.
	 */
	private void setEmptyView(){
		if(isFirstAdd){
			isFirstAdd=false;
			mEmptyView = new LinearLayout(this);
			mEmptyView.setVisibility(View.GONE);
			mEmptyView.setId(R.id.select_person_empty_view);
			mEmptyView.setGravity(Gravity.CENTER);
			mEmptyView.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams emptyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			emptyParams.gravity = Gravity.CENTER;
			mEmptyView.setLayoutParams(emptyParams);
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.icon_user);
			TextView textView = new TextView(this);
			textView.setText("没有匹配的结果");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(Color.parseColor("#9F9B95"));
			LinearLayout.LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			childParams.setMargins(0, DimensionUtils.dip2Px(this, 5), 0, 0);
			childParams.gravity=Gravity.CENTER_HORIZONTAL;
			mEmptyView.addView(imageView, childParams);
			mEmptyView.addView(textView, childParams);
			// Attached to the ancestor returned by getParentView, not to the list's own parent.
			getParentView((ViewGroup) mListView.getParent()).addView(mEmptyView);
		}
		// ListView shows this view only while its adapter is empty.
		mListView.setEmptyView(mEmptyView);
	}
	//得到mListView的上层父视图
	private ViewGroup getParentView(ViewGroup parent){
		// Returns the parent's own parent when that is a ViewGroup, otherwise the given parent;
		// the value from the recursive call is not used, so the result is at most one level above
		// the argument.
		ViewGroup tempVg = parent;
		if(parent.getParent()!=null&&parent.getParent() instanceof ViewGroup){
			tempVg = (ViewGroup) parent.getParent();
			getParentView(tempVg);
		}else{
			return tempVg;
		}
		return tempVg;
	}
	@Override
	public void onRefresh()
	{
		//刷新，重新加载第一页。
		mPageCursor.reset();
		// Clearing before the query keeps the first page from being appended after old rows;
		// unlike onLoadMore, this queries with no keyword.
		mListAdapter.clearData();
		mListAdapter.notifyDataSetChanged();
		queryPolluterData(null);
	}
	
	@Override
	public void onLoadMore()
	{
		// Keeps the current keyword so the next page matches the same filter; non-Chinese text is
		// turned into null inside queryPolluterData.
		queryPolluterData(mSearchView.getText().toString());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent("com.alrolix.supervise.guangdong.lite.ydzf.ON_POLLUTER_SELECTED");
		// The adapter index is position - 1, so list position 1 gives the first Polluter.
		intent.putExtra(SELECT_POLLUTER_RESULT, mListAdapter.getItem(position - 1));
		setResult(RESULT_OK, intent);
		// The same intent reaches the caller through setResult and any receiver registered for the
		// ON_POLLUTER_SELECTED action.
		this.sendBroadcast(intent);
		finish();
	}
	
	/**
	 * Prepares a new search: the cursor returns to the first page and the adapter drops its rows,
	 * so queryPolluterData starts from scratch.
	 */
	private void reset(){
		if(mPageCursor != null){
			mPageCursor.reset();
		}
		if(mListAdapter != null){
			mListAdapter.clearData();
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		// Chinese-only text such as "化工" starts a search, while empty or mixed text such as "化工a"
		// shows mPolluters again without a request.
		if (s.toString().matches("[\\u4E00-\\u9FA5]+"))
		{
			// Posting puts the search on the handler queue instead of running it inside the
			// text-change callback.
			mHandler.post(mSearchTask);
		}
		else
		{
			mListAdapter.setData(mPolluters);
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// A search fires on the soft keyboard's search action, which comes without a key event,
		// and on the Enter key-up event. Returning true consumes every editor action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| event != null && event.getAction() == KeyEvent.ACTION_UP)
		{
			if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
			{
				mHandler.post(mSearchTask);
			}
		}
		return true;
	}
	
	/**
	 * Shared by afterTextChanged and onEditorAction; it reads the box when it runs, so the latest
	 * text is used.
	 */
	Runnable mSearchTask = new Runnable()
	{
		
		@Override
		public void run()
		{
			String name = mSearchView.getText().toString();
			reset();
			queryPolluterData(name);
			// If the adapter holds no rows at this point, the empty view is attached at once.
			if(mListAdapter.getData() != null && mListAdapter.getData().size()!= 0){
				mListAdapter.notifyDataSetChanged();
			}else{
				setEmptyView();
			}
		}
	};
	
	/**
	 * Fills each row's title, summary and distance text views from the Polluter's getWrymc,
	 * getWrydz and getDistance.
	 */
	class PolluterListAdapter extends UniversalAdapter<Polluter>{
		
		public PolluterListAdapter(Context context, List<Polluter> data, int itemLayoutId)
		{
			super(context, data, itemLayoutId);
		}
		
		@Override
		public void bindViewsData(int position, View convertView, Polluter itemData)
		{
			TextView tv_title = findViewAutoConvert(convertView, R.id.tv_title);
			TextView tv_summary = findViewAutoConvert(convertView, R.id.tv_summary);
			TextView distance = findViewAutoConvert(convertView, R.id.distance);
			tv_title.setText(itemData.getWrymc());
			tv_summary.setText(itemData.getWrydz());
			distance.setText(itemData.getDistance());
		}
	}
}
