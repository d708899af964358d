/*
 * Lists local handbook files whose name contains a search keyword and downloads and opens the one
 * tapped. The keyword comes from the "KEY" argument that LawManualFragment puts in when a search
 * is submitted. onCreateView reads it, sets up the list, then runs the query off the UI thread;
 * its result fills SearchResultAdapter or shows a "not found" dialog. Tapping a row downloads the
 * file by its Xh id into the app's manual folder and opens it.
 */
package com.alrolix.supervise.gty;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.tree.Handbook;
import com.alrolix.supervise.gty.utils.ImageHelper;
import com.alrolix.supervise.gty.utils.ToolKit;
import com.fenrito.android.platform.UniversalAsyncTask;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.http.DownloadResponseProcessor;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.view.UniversalAdapter;
import com.fenrito.android.platform.view.XListView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.xutils.ex.DbException;

/**
 * Pull-to-refresh and load-more are both disabled, so the list only ever shows the single query
 * result.
 */
@FragmentAction(action="com.alrolix.supervise.guangdong.lite.ydzf.LAW_MAUNAL_SEARCH")
public class LawManualListFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	/**
	 * Created lazily on the first non-empty result and reused for later searches.
	 */
	private SearchResultAdapter mResultAdapter;//检索结果存储
	private int mListItemLayoutId = -1;//列表布局ID
	private View mRootView;
	/**
	 * Written by the background query and read in onPostExecute; it keeps its previous value if
	 * the query throws.
	 */
	private List<Handbook> dataList;
	/** 检索结果列表 */
	private XListView mResultList = null;
	private String keyWord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getFragmentHost()!=null){
			getFragmentHost().setTitle("搜索结果");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.activity_law_manual_list, container, false);
		initParams();
		initView();

		search();
		return mRootView;
	}

	private void initParams() {

		// Assumes arguments were set; the keyword may be null if the caller did not put "KEY".
		keyWord = getArguments().getString("KEY");

	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		mListItemLayoutId = R.layout.list_item_file;
		mResultList = findViewAutoConvert(mRootView,R.id.law_manual_list);
		mResultList.setOnItemClickListener(this);
		// Pull-to-load-more is disabled.
		mResultList.setPullLoadEnable(false);
		// Pull-to-refresh is disabled.
		mResultList.setPullRefreshEnable(false);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of adapter indices, so tapping position 1 opens adapter
		// item 0.
		int actualPos = position - 1;
		Handbook book = mResultAdapter.getItem(actualPos);
		openManualFile(book);
	}

	/**
	 *
	 * 执行检索
	 *
	 */
	public void search() {
		UniversalAsyncTask queryFile = new UniversalAsyncTask(getActivity(), "正在检索内容...") {
			@Override
			protected Object doInBackground(Object... executeParams) {
				try {
					// Matches WJMC containing the keyword anywhere, keeps only rows with SFWJ
					// equal to "1", and sorts by XGSJ descending (the true flag in xUtils'
					// orderBy).
					dataList =  DbHelper.getDao().selector(Handbook.class)
								.where("WJMC","LIKE","%"+keyWord+"%")
								.and("SFWJ","=","1")
								.orderBy("XGSJ", true).findAll();
				} catch (DbException e) {
					e.printStackTrace();
				}
				// The result is null only when the query threw. An empty match list also shows
				// the "not found" dialog.
				return dataList;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Both a null result and an empty match list show the "not found" dialog.
				if (result != null && !dataList.isEmpty()) {
					processSearchResult(dataList);
				} else {
					createDialog("未检索到相关内容").show();
				}
			}
		};
		queryFile.execute("");
	}
	/**
	 * 处理查询到的数据，显示到列表
	 */
	private void processSearchResult(List<Handbook> handbooks) {
		try {
			if (mResultAdapter == null) {
				// The adapter starts with no data and is filled by setData once it is attached to
				// the list.
				mResultAdapter = new SearchResultAdapter(getActivity(), null, mListItemLayoutId);
				mResultList.setAdapter(mResultAdapter);
				mResultAdapter.setData(handbooks);
			} else {
				// Later searches clear the old rows before adding the new ones and then refresh
				// the list.
				mResultAdapter.clearData();
				mResultAdapter.addData(handbooks);
				mResultAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void openManualFile(Handbook manual) {
		//调用文件打开
		InvokeParams params = new InvokeParams(ServiceType.DOWNLOAD_MANUAL_FILE);
		// Same download request as in LawManualFragment: the file is fetched by the handbook's Xh
		// value.
		params.addQueryStringParameter("fileId", manual.getXh());
		//开启下载任务
		HttpTask task = new HttpTask(getActivity(),"正在下载...");
		DownloadResponseProcessor processor = new DownloadResponseProcessor(){

			@Override
			public void onDownloadFailure(Throwable ex) {
				toast("下载失败");
			}

			@Override
			public void onDownloadSuccess(File downloadFile) {
				ToolKit.openFile(getActivity(), downloadFile);
			}
		};
		task.downloadFile(getSavePath(manual), params, processor);
	}

	private String getSavePath(Handbook manual){
		// Spaces are stripped and only the last path segment is kept, so "a/b c.doc" is saved as
		// "bc.doc" under the root's "manual/" folder.
		String fileName = new File(manual.getName().replace(" ","")).getName();
		return SystemConfig.getInstance().getFileRootPath()+"manual/"+fileName;
	}
	/**
	 * 搜索数据的Adapter
	 */
	public class SearchResultAdapter extends UniversalAdapter<Handbook> {

		public SearchResultAdapter(Context context) {
			super(context);
		}

		public SearchResultAdapter(Context context, List<Handbook> data, int itemLayoutId) {
			super(context, data, itemLayoutId);
		}

		@Override
		public Map<String, Object> getMapData(int position) {
			// Binding is done with the typed Handbook item in bindViewsData, so no map data is
			// supplied.
			return null;
		}

		@Override
		public void bindViewsData(int position, View convertView, Handbook itemData) {
			ImageView fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
			TextView fileName = (TextView) convertView.findViewById(R.id.file_name);
			CheckBox fileCheck = (CheckBox) convertView.findViewById(R.id.file_check_status);
			// The row layout's checkbox is hidden and made unclickable because search results are
			// not selectable.
			fileCheck.setVisibility(View.GONE);
			// The file icon is chosen from the handbook's name.
			ImageHelper.syncImageView(getContext(),fileIcon,itemData.getName());
			fileName.setText(itemData.getName());
			fileCheck.setChecked(false);
			fileCheck.setClickable(false);
		}
	}
}
