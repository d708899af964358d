/*
 * Shows the environmental handbook's top-level categories as cards and routes the user from them
 * to a tree browser, a keyword search or a file download. On view creation it counts the Handbook
 * rows in the local database: if there are any it builds the tree from them, otherwise it starts a
 * network sync whose completion builds the tree. The built root is kept in mHandbookRoot, and
 * updateView reads its direct children to make one card per child. Card clicks open a
 * TreeBrowserFragment, whose leaf clicks download the file by its Xh id and open it.
 */
package com.alrolix.supervise.gty;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.alrolix.supervise.gty.tree.Handbook;
import com.alrolix.supervise.gty.utils.ToolKit;
import com.alrolix.supervise.gty.view.LawManualCardView;
import com.fenrito.android.platform.UniversalAsyncTask;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.http.DownloadResponseProcessor;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.util.NetworkUtils;
import com.fenrito.android.platform.util.tree.ITreeNode;
import com.fenrito.android.platform.util.tree.TreeBuilder;
import com.fenrito.android.platform.view.BindableEditText;

import java.io.File;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 法规手册模块子页面
 */
@FragmentAction(action="com.alrolix.supervise.guangdong.lite.ydzf.LAW_MAUNAL")
public class LawManualFragment extends BaseFragment implements LawManualCardView.OnManualClickListener{
	/**
	 * Inflated layout; initView and updateView look up and fill their views from it, so it must be
	 * set before either runs.
	 */
	private View mRootView;
	private LinearLayout mContentLayout;
	private BindableEditText mSearchView;

	/**
	 * Root returned by the last tree build; null or childless means the local data has no usable
	 * categories.
	 */
	private Handbook mHandbookRoot;//手册树根
	/**
	 * Created once on the first load and reused by later loads, including the one run after a
	 * sync.
	 */
	private TreeBuilder<Handbook> builder;//建树

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getFragmentHost()!=null){
			getFragmentHost().setTitle("环保手册");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.activity_law_manual, container, false);
		initView();
		initData();
		return mRootView;
	}

	private void initView() {
		// The card container; updateView appends one card per top-level category here.
		mContentLayout = findViewAutoConvert(mRootView, R.id.hbsc_content_layout);
		mSearchView = findViewAutoConvert(mRootView, R.id.key_word_ed);
		//搜索文字
		mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the plain enter key and the search action are accepted, but the query only
				// runs when a key event came with the action. Returning false leaves the action
				// unconsumed.
				if(actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH){
					if(event != null){
						queryData(v.getText().toString().trim());
					}
				}
				return false;
			}
		});
	}

	private void queryData(String keyWord) {
		LawManualListFragment fragment = new LawManualListFragment();
		Bundle bundle = new Bundle();
		// The "KEY" argument is the one LawManualListFragment reads in initParams.
		bundle.putString("KEY", keyWord);
		fragment.setArguments(bundle);
		// Added to the back stack, so back returns to this card page.
		getFragmentManager().beginTransaction()
				.addToBackStack(null)
				.replace(R.id.fragment_container, fragment, "law_manual_list")
				.commit();
	}

	/**
	 * 执行本地数据库读取
	 */
	private void loadData() {
		if (builder == null) {
			// "SJWJJXH" is the parent-id column, the same one the tree browser is given in
			// onManualClick.
			builder = new TreeBuilder<Handbook>("ROOT", "SJWJJXH");
			// With auto recursion switched off, the loop below builds child nodes explicitly, one
			// call per top-level node.
			builder.setAutoRecursive(false);
		}
		builder.buildTree(Handbook.class);
		mHandbookRoot = builder.getTree();
		if (mHandbookRoot != null && mHandbookRoot.getChilds() != null) {
			List<ITreeNode> childs = mHandbookRoot.getChilds();
			for (ITreeNode node : childs) {
				builder.buildChildNodes(node);
			}

			// Cards are drawn only when the root has children; otherwise the else branch tries to
			// fetch the data again.
			updateView();
		} else {
			//刷新数据
			syncData();
		}
	}

	@Override
	public boolean onBackPress() {
		boolean handled;
		// While this page is resumed, back closes the whole activity instead of popping fragments;
		// otherwise the base class decides.
		if (isResumed()) {
			getActivity().finish();
			handled = true;
		} else {
			handled = super.onBackPress();
		}
		return handled;
	}
	/**
	 * 初始化数据，读取本地缓存数据，如果没有，进行后台刷新
	 */
	private void initData() {
		try {
			// Only the row count is read here; the actual rows are loaded by loadData.
			long count = DbHelper.getDao().selector(Handbook.class).count();
			if (count > 0) {
				loadData();
			} else {
				syncData();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新View
	 */
	private void updateView() {
		//从资源文件中读取对应的title颜色与图标
		int[] colors = getActivity().getResources().getIntArray(R.array.hbsc_title_colors);
		// Colors and icons are picked by card index modulo their array length, so they cycle: with
		// four icons the fifth card (index 4) gets icon 0 again.
		int[] icons = new int[]{
				R.drawable.icon_manual_hbfg_v3,
				R.drawable.icon_manual_hbbz_v3,
				R.drawable.icon_manual_yjgl_v3,
				R.drawable.icon_manual_wxhxp_v3
		};
		//添加卡片
		if (mHandbookRoot != null && mHandbookRoot.getChilds() != null) {
			List<ITreeNode> childs = mHandbookRoot.getChilds();
			for (int i = 0; i < childs.size(); i++) {
				ITreeNode node = childs.get(i);
				LawManualCardView manualCard = new LawManualCardView(getActivity(),
						(Handbook) node, colors[i % colors.length], icons[i % icons.length]);
				manualCard.setManualClickListener(this);
				mContentLayout.addView(manualCard);
			}
		}
	}

	/**
	 * 执行后台数据库同步
	 */
	private void syncData() {
		// Without a network connection nothing is fetched and the page stays empty.
		if(NetworkUtils.isNetworkOpened(getActivity())){
			UniversalAsyncTask syncTask = new UniversalAsyncTask(getActivity(), "正在更新环保手册...") {
				@Override
				protected Object doInBackground(Object... executeParams) {
					try{
						// The table is created before syncing so the sync has a table to write
						// into and the later findAll has one to read. Any failure here is only
						// logged and the sync still runs.
						DbHelper.getDao().createTableIfNotExist(Handbook.class);
					}catch(Exception e){
						e.printStackTrace();
					}
					//请求查询环保手册网络接口
					InvokeParams params = new InvokeParams(ServiceType.QUERY_MANUAL_DATA);
					//同步数据
					DataSyncManager.getInstance().syncWithParams(params);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					try {
						// Runs on the UI thread after the sync; a non-null result triggers a full
						// tree rebuild and card drawing.
						List<Handbook> handbooks = DbHelper.getDao().findAll(Handbook.class);
						if (handbooks != null) {
							loadData();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			};
			syncTask.execute("");
		}
	}

	@Override
	public void onManualClick(View view, Handbook handbook) {
		if(handbook == null) return;
		//判断是否有孩子节点，没有则查看文件内容，如果有继续展开树
		boolean hasChild = handbook.childEnable();
		// Only nodes that have children and view type 1 open a tree browser; any other click is
		// ignored here.
		if (hasChild && handbook.getViewType() == 1) {
			//创建Fragment
			TreeBrowserFragment<Handbook> fragment = new TreeBrowserFragment<Handbook>();
			fragment.setRootNode(handbook);
			fragment.setParentIdColName("SJWJJXH");
			fragment.setNodeClickListener(new TreeBrowserFragment.IOnNodeClickListener() {
				@Override
				public void onNodeClick(ITreeNode node, int position) {
					//打开文件
					openManualFile((Handbook) node);
				}
			});
			//启动fragment
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// Slide animations apply to this replace and to popping it off the back stack.
			transaction.setCustomAnimations(R.animator.frag_slide_left_in, R.animator.frag_slide_right_out);
			transaction.addToBackStack(null)
					.replace(R.id.fragment_container, fragment, "tree_list")
					.commit();
		}
	}

	private void openManualFile(Handbook manual) {
		//调用文件打开
		InvokeParams params = new InvokeParams(ServiceType.DOWNLOAD_MANUAL_FILE);
		// The file is requested by the node's Xh value as "fileId".
		params.addQueryStringParameter("fileId", manual.getXh());
		//开启下载任务
		HttpTask task = new HttpTask(getActivity(),"正在下载...");
		DownloadResponseProcessor processor = new DownloadResponseProcessor(){

			// A download failure is shown to the user as a toast.
			@Override
			public void onDownloadFailure(Throwable ex) {
				toast("下载失败");
			}

			@Override
			public void onDownloadSuccess(File downloadFile) {
				ToolKit.openFile(getActivity(), downloadFile);
			}
		};
		// The download goes to the path from getSavePath; the success handler opens the saved file
		// with the platform's file opener.
		task.downloadFile(getSavePath(manual), params, processor);
	}

	private String getSavePath(Handbook manual){
		// Spaces are removed and only the last path segment is kept: a name of "dir/My File.pdf"
		// becomes "MyFile.pdf" under the root's "manual/" folder.
		String fileName = new File(manual.getName().replace(" ","")).getName();
		return SystemConfig.getInstance().getFileRootPath()+"manual/"+fileName;
	}
}
