/*
 * Browses a tree one level at a time in a list fragment, starting at the root given to
 * setRootNode. Tapping a node that can hold children makes it current and reloads the list; back
 * press climbs to the parent until the root is reached. A node's children are built in a
 * background task, only when the node has none loaded yet, so revisited levels reuse the nodes
 * already built. setRootNode must come before setParentIdColName and before the view is created,
 * and a TreeBuilder must be supplied by setParentIdColName or setTreeBuildAdapter before the first
 * load.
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
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.supervise.gty.utils.ImageHelper;
import com.fenrito.android.platform.UniversalAsyncTask;
import com.fenrito.android.platform.util.ViewUtils;
import com.fenrito.android.platform.util.tree.ITreeNode;
import com.fenrito.android.platform.util.tree.TreeBuilder;
import com.fenrito.android.platform.util.tree.TreeNodeAdapter;
import com.fenrito.android.platform.view.UniversalAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 树形结构浏览Fragment
 * 
 * @param <T>
 */
public class TreeBrowserFragment<T extends ITreeNode> extends BaseFragment
		implements AdapterView.OnItemClickListener {

	ListView mListView;
	UniversalAdapter<T> mListAdapter = null;
	private T mRootNode = null;
	private T mCurNode;
	/**
	 * -1 until onCreate assigns the file list item layout.
	 */
	private int mListItemLayoutId = -1;
	private IOnNodeClickListener mNodeClickListener;
	/**
	 * onCreate assigns DefaultNodeFilter, replacing any filter set before it.
	 */
	private INodeFilter mNodeFilter;
	private TreeBuilder<T> mTreeBuilder;
	private TreeNodeAdapter mTreeNodeAdaper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListItemLayoutId = R.layout.list_item_file;
		mNodeFilter = new DefaultNodeFilter();
	}

	public void setRootNode(T node) {
		this.mRootNode = node;
		this.mCurNode = mRootNode;
	}

	public void setParentIdColName(String colName) {
		// Builds children through a parent-id column; the first argument is null.
		this.mTreeBuilder = new TreeBuilder<T>(null,
				colName);
		// Reads the class of mCurNode, so setRootNode must already have been called.
		mTreeBuilder.initDaoAndTableId((Class<T>) mCurNode.getClass());
		// With auto recursion off, each build call loads only one level of children.
		mTreeBuilder.setAutoRecursive(false);// 树形列表的加载,不适合递归加载
	}

	public void setNodeClickListener(IOnNodeClickListener listener) {
		this.mNodeClickListener = listener;
	}

	public void setNodeFilter(INodeFilter filter) {
		this.mNodeFilter = filter;
	}
	
	public void setTreeBuildAdapter(TreeNodeAdapter adapter) {
		mTreeNodeAdaper = adapter;
		// Replaces any builder created by setParentIdColName; whichever setter runs last decides.
		mTreeBuilder = new TreeBuilder<T>(mTreeNodeAdaper);
	}
	
	public UniversalAdapter<T> getListAdapter() {
		return this.mListAdapter;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_tree_browser, container, false);
		this.mListView = ViewUtils.findViewAutoConvert(rootView, R.id.tree_listview);
		this.mListView.setOnItemClickListener(this);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first level loads as soon as the view exists.
		loadNodeChildsList();
	}
	
	/**
	 * 加载子节点数据
	 */
	public void loadNodeChildsList() {
		new UniversalAsyncTask(getActivity(), "正在搜索文件...") {

			@Override
			protected Object doInBackground(Object... params) {
				// A null child list means "not built yet"; an empty list counts as built and is
				// not queried again.
				if (mCurNode.childEnable()
						&& mCurNode.getChilds() == null) {
					mTreeBuilder.buildChildNodes(mCurNode);
				}

				List<ITreeNode> children = mCurNode.getChilds();
				List<T> list = null;
				// With no children the task returns null, and onPostExecute then keeps the
				// previous list on screen.
				if (children != null) {
					list = new ArrayList<T>();
					for (ITreeNode n : children) {
						list.add((T) n);
					}
				}
				return list;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result != null) {
					renderListWithData((List<T>) result);
				}
			}

		}.execute("");
	}

	
	/**
	 * 渲染浏览的数据
	 * 
	 * @param childs
	 */
	@SuppressWarnings("unchecked")
	public void renderListWithData(List<T> childs) {
		try {
			// The first render creates the adapter; later renders replace its contents in place.
			if (mListAdapter == null) {
				// 初始化，并且为浏览模式
				mListAdapter = new TreeBrowserAdapter(getActivity(), null,
						mListItemLayoutId);
				this.mListView.setAdapter(mListAdapter);
				mListAdapter.setData(childs);
			} else {
				mListAdapter.clearData();
				mListAdapter.addData(childs);
				mListAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean backStack() {
		// Returning false at the root lets the host handle back itself.
		if (mCurNode.equals(mRootNode)) {
			return false;
		}
		this.mCurNode = (T) this.mCurNode.getParent();
		loadNodeChildsList();
		return true;
	}

	@Override
	public boolean onBackPress() {
		return backStack();
	}

	@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// No header offset is applied; list positions match adapter indices directly.
		T tempNode = mListAdapter.getItem(position);
		// Nodes that can hold children are navigated into; other nodes go to the click listener if
		// one is set, otherwise nothing happens.
		if (tempNode.childEnable()) {
			this.mCurNode = tempNode;
			loadNodeChildsList();
		} else if (mNodeClickListener != null) {
			mNodeClickListener.onNodeClick(tempNode, position);
		}
	}

	/**
	 * 默认树形结构结点过滤器
	 */
	public static class DefaultNodeFilter implements INodeFilter {

		@Override
		public boolean matche(ITreeNode node, String keyword) {
			// Substring match, case-sensitive: "report" matches "annual report.doc" but not
			// "Report.doc".
			return node.getName().contains(keyword);
		}

	}

	/**
	 * 树形结构树结点的过滤器
	 */
	public interface INodeFilter {
		/**
		 * 判断该结点是否与筛选的字段相匹配，不用匹配于传入的key相等，而使用包含即可
		 * 
		 * @param node
		 * @param key
		 * @return
		 */
		boolean matche(ITreeNode node, String key);
	}

	/**
	 * 树形结点点击监听事件
	 */
	public interface IOnNodeClickListener {
		void onNodeClick(ITreeNode node, int position);
	}
	
	public class TreeBrowserAdapter extends UniversalAdapter<T> {

		public TreeBrowserAdapter(Context context, List<T> data,
				int itemLayoutId) {
			super(context, data, itemLayoutId);
		}

		public TreeBrowserAdapter(Context context) {
			super(context);
		}

		@Override
		public void bindViewsData(int position, View convertView,
				T itemData) {
			ImageView fileIcon = (ImageView) convertView
					.findViewById(R.id.file_icon);
			TextView fileName = (TextView) convertView
					.findViewById(R.id.file_name);
			CheckBox fileCheck = (CheckBox) convertView
					.findViewById(R.id.file_check_status);
			// Browse mode: the checkbox is hidden, unchecked and not clickable on every row.
			fileCheck.setVisibility(View.GONE);
			// The icon is chosen by ImageHelper from the node's name.
			ImageHelper.syncImageView(getContext(), fileIcon,
					itemData.getName());
			fileName.setText(itemData.getName());
			fileCheck.setChecked(false);
			fileCheck.setClickable(false);
		}

		@Override
		public Map<String, Object> getMapData(int position) {
			return null;
		}

	}

	
}
