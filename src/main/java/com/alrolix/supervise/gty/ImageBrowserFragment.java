/*
 * Lets the user pick images from the device albums, or take a new photo, and returns the choice to
 * the calling activity as its result. After the view is created, a delayed task fills the grid
 * with recent images and builds the sorted folder list. Tapping a folder reloads the grid, tapping
 * a picture toggles it in mSelectedPictures, and the first cell launches the camera. Preview hands
 * the joined selection to ImageShowFragment, and an OK result from it finishes the same way as the
 * complete button. Back moves from the grid to the folder list and, from the list, cancels and
 * closes.
 */
package com.alrolix.supervise.gty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrolix.supervise.gty.bean.ImageItem;
import com.alrolix.supervise.gty.bean.ImageSet;
import com.alrolix.supervise.gty.utils.AlbumHelper;
import com.fenrito.android.platform.util.BitmapUtils;
import com.fenrito.android.platform.util.DateUtils;
import com.fenrito.android.platform.util.DimensionUtils;
import com.fenrito.android.platform.util.DistillStrategy;
import com.fenrito.android.platform.util.FileUtils;
import com.fenrito.android.platform.util.StringUtils;
import com.fenrito.android.platform.util.SystemFunctionHelper;
import com.fenrito.android.platform.util.ViewUtils;
import com.fenrito.android.platform.view.UniversalAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 相册页面的fragment
 */
@FragmentAction(action = "com.alrolix.supervise.guangdong.lite.ydzf.IMAGE_BROWSER")
public class ImageBrowserFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, IOnResultable {

	// 请求返回的总图片数
	public static final String P_REQUIRE_RESULT_NUM = "RESULT_NUM";
	// 参数，选中的目录id名称
	public static final String P_OPTION_BUCKET_NAME = "bucketName";
	public static final String P_OPTION_BUCKET_ID = "bucketId";

	// 返回结果参数，选中的图片路径
	public static final String P_RESULT_IMAGE_PATH = "IMAGE_PATH";
	// 返回结果参数，选中的图片列表
	public static final String P_RESULT_IMAGE_ITEMS = "IMAGE_ITEMS";

	/**
	 * Id of the single options-menu entry; onOptionsItemSelected finishes the activity for it
	 * without setting a result there.
	 */
	private static final int MENU_ID_CANCLE 	= Menu.FIRST;

	/**
	 * Request code for the camera; the launch is given the activity and the fragment registers
	 * itself with the host as a result handler, so this code is matched in handleResult.
	 */
	private static final int REQUEST_GET_IMAGE = 1001;

	/**
	 * Request code for the preview screen, which the fragment starts itself, so its result is
	 * checked in onActivityResult.
	 */
	private static final int REQUEST_PREVIEW_IMAGE = 1002;

	// 默认最多可选择的图片数
	private final int TOTAL_IMAGE_NUM = 9;

	// 预览图片按钮
	private TextView btnPreviewImage;
	// 完成图片选择按钮
	private TextView btnPickComplete;

	// 相册文件夹也条目的listview                           
	private ListView mAlbumFolderList;

	//图片集合的Grid控件
	private GridView mPictureGridView;
	// 图片浏览的适配器
	private ImageBrowerAdapter mBrowserAdapter = null;
	// 相册文件夹的适配器
	private AlbumFolderListAdapter mAlbumAdapter = null;

	// 相册文件夹集合
	private List<ImageSet> mAlbumFolders = new ArrayList<ImageSet>();
	// 相册工具实例
	private AlbumHelper mAlbumAccessor;
	// 存储摄像头拍摄的图片或视频
	private String evidenceSaveDir;
	// 相机拍摄的文件名
	private String cameraPictureName = null;

	// 选中的图片文件路径集合
	private ArrayList<ImageItem> mSelectedPictures = new ArrayList<ImageItem>();

	/**
	 * Kept from onCreateOptionsMenu so onHiddenChanged can rebuild the cancel item; it stays null
	 * until the menu has been created.
	 */
	Menu mMenu = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getFragmentHost().setTitle("相册");
		mAlbumAccessor = new AlbumHelper(getActivity(), true);
		// Camera photos are written under this folder; onGridItemClick appends the generated file
		// name and handleResult rebuilds the same path.
		evidenceSaveDir = SystemConfig.getInstance().getFileRootPath()
				+ "evidence/";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_image_brower_layout, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPictureGridView = (GridView) view.findViewById(R.id.image_grid);
		// Large tablets get five columns; other devices keep the count set in the layout.
		if(DimensionUtils.isLargeTablet(getActivity())) {
			mPictureGridView.setNumColumns(5);
		}
		mPictureGridView.setOnItemClickListener(this);
		mAlbumFolderList = (ListView) view.findViewById(R.id.album_folder_list);
		mAlbumFolderList.setOnItemClickListener(this);

		btnPreviewImage = (TextView) view.findViewById(R.id.preview_image);
		btnPickComplete = (TextView) view.findViewById(R.id.complete);

		btnPreviewImage.setOnClickListener(ImageBrowserFragment.this);
		btnPickComplete.setOnClickListener(ImageBrowserFragment.this);
		
		mAlbumAdapter = new AlbumFolderListAdapter(getActivity(), mAlbumFolders);
		mAlbumFolderList.setAdapter(mAlbumAdapter);

		mBrowserAdapter = new ImageBrowerAdapter(getActivity(), null);
		mPictureGridView.setAdapter(mBrowserAdapter);

		// The grid starts empty because its adapter got null data; the album queries run 100 ms
		// later, after onViewCreated has returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadPictures(null, null);
				loadAlbumFolders();
			}
		}, 100);
	}

	/**
	 * Shows either the picture grid with its operation bar or the folder list, never both; true
	 * selects the grid.
	 */
	private void exchangeAdapterViewVisibility(boolean isGridVisibility){
		mPictureGridView.setVisibility(isGridVisibility ? View.VISIBLE : View.GONE);
		mAlbumFolderList.setVisibility(isGridVisibility ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.opration_linear).setVisibility(
				isGridVisibility ? View.VISIBLE : View.GONE);
		System.gc();
	}
	
	private void loadPictures(String bucketId) {
		loadPictures(bucketId, null);
	}
	/**
	 * 读取图片并展示
	 * 
	 * @param bucketId
	 * @param bucketName
	 */
	private void loadPictures(final String bucketId, final String bucketName) {
		
		exchangeAdapterViewVisibility(true);
		
		List<ImageItem> pictures = new ArrayList<ImageItem>();
		
		// Index 0 is an empty placeholder that the grid adapter draws as the camera cell, so real
		// pictures start at position 1.
		pictures.add(new ImageItem());
		// A bucket id takes priority over a name; with neither, the most recent images are shown.
		if(!TextUtils.isEmpty(bucketId)) {
			ImageSet bucket = mAlbumAccessor.getImagesSetListById(bucketId);
			pictures.addAll(bucket.imageList);
		} else if(!TextUtils.isEmpty(bucketName)){
			ImageSet bucket = mAlbumAccessor.getImagesSetListByName(bucketName);
			if(bucket != null) {
				pictures.addAll(bucket.imageList);
			}
		} else {
			pictures.addAll(mAlbumAccessor.getRecentBitmap());
		}
		
		// Selection survives folder switches by path: each newly loaded item is ticked if its path
		// is already in mSelectedPictures.
		initSelectedStatus(pictures);
		mBrowserAdapter.clearData();
		mBrowserAdapter.setData(pictures);
		mBrowserAdapter.notifyDataSetChanged();
		resetOperateBtns();
	}

	/**
	 * 初始化选中状态
	 * 
	 * @param pictures
	 */
	private void initSelectedStatus(List<ImageItem> pictures) {

		// With an empty selection the loop is skipped and items keep whatever selected flag they
		// already carry.
		if (mSelectedPictures.size() > 0) {
			List<String> existPicPaths = StringUtils.distillItemsTitle(
					mSelectedPictures, new DistillStrategy<ImageItem>() {

						/**
						 * ( 蒸馏文本的方式，这里是获取图片path的方式)
						 */
						@Override
						public String getTitle(ImageItem entity) {
							return entity.imagePath;
						}
					});

			for (ImageItem picture : pictures) {
				// 检查图片是否在上一次选择的条目里面
				picture.setSelected(existPicPaths.contains(picture.imagePath));
			}
		}
	}

	/**
	 * 加载目录
	 */
	private void loadAlbumFolders() {

		// Replaces the field with a new list; the folder adapter keeps the list it was built with
		// until onBackPress passes it the current one through setData.
		mAlbumFolders = mAlbumAccessor.getImagesSetList();
		// Folders are ordered by bucketName using LetterOrder's compareName.
		Collections.sort(mAlbumFolders,
				new FileUtils.LetterOrder<ImageSet>() {

					@Override
					public int compare(ImageSet lhs, ImageSet rhs) {
						return compareName(lhs.bucketName,
								rhs.bucketName);
					}
				});
	}

	/**
	 * 重新设置操作按钮的状态显示
	 */
	public void resetOperateBtns() {

		// With three pictures selected the complete button reads "选择(3)"; with none, both buttons
		// are disabled, so preview and complete cannot run empty.
		if (mSelectedPictures.size() > 0) {
			btnPickComplete.setText("选择(" + mSelectedPictures.size() + ")");
			btnPreviewImage.setEnabled(true);
			btnPickComplete.setEnabled(true);
		} else {
			btnPickComplete.setText("请选择");
			btnPreviewImage.setEnabled(false);
			btnPickComplete.setEnabled(false);
		}
	}

	/**
	 * 菜单项构造
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		mMenu = menu;
		// Clearing first stops a second cancel item from being added when the menu is created
		// again.
		menu.clear();
		initMenu(menu);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment becomes visible again the menu is rebuilt, so the cancel item is back.
		if(!hidden) {
			mMenu.clear();
			initMenu(mMenu);
		}
		super.onHiddenChanged(hidden);
	}
	
	private void initMenu(Menu menu) {
		MenuItem menuItem = menu.add(Menu.NONE, MENU_ID_CANCLE, Menu.NONE,
				"取消");
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	/**
	 * 菜单项选择操作
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_CANCLE://取消操作
			getActivity().finish();
			break;
		case android.R.id.home://返回操作
			// Home goes through onBackPress, so from the grid it first returns to the folder list
			// instead of closing.
			onBackPress();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 预览选中的图片
	 */
	private void previewPictures() {
		Intent intent = new Intent();
		intent
				.setAction("com.alrolix.supervise.guangdong.lite.ydzf.IMAGE_SHOW");
		// The selected items are joined with commas; ImageShowFragment splits the string on the
		// same separator.
		String imagePaths = StringUtils
				.joinStringItem(mSelectedPictures, ",");
		// Show type two makes the preview hide its delete and OK buttons.
		intent.putExtra(ImageShowFragment.IMAGE_SHOW_TYPE,
				ImageShowFragment.SHOW_TYPE_TWO);
		intent.putExtra(ImageShowFragment.P_REQUIRE_IMAGE_PATHS, imagePaths);
		
		startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
	}

	/**
	 * 完成选择，返回选中的图片
	 */
	private void completeAndBackToAlbum() {
		
		// With at least one pick, the result carries both the joined path string and the
		// parcelable item list; with none it is RESULT_CANCELED. The activity finishes in either
		// case.
		if (mSelectedPictures.size() > 0) {
			String images = StringUtils.joinStringItem(mSelectedPictures, ",");
			Intent intent = new Intent();
			intent.putExtra(P_RESULT_IMAGE_PATH, images);
			intent.putParcelableArrayListExtra(P_RESULT_IMAGE_ITEMS, mSelectedPictures);
			getActivity().setResult(Activity.RESULT_OK, intent);
		} else {
			getActivity().setResult(Activity.RESULT_CANCELED);
		}
		getActivity().finish();
	}

	/**
	 * 按钮的点击事件
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.preview_image == id) {		
			previewPictures();
		} else if (R.id.complete == id) {
			completeAndBackToAlbum();
		}

	}

	/**
	 * 目录条目与图片条目的事件处理
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Folder rows come from the ListView and pictures from the GridView, so the parent's type
		// decides the handler.
		if (parent instanceof ListView) {
			onListItemClick(parent, view, position, id);
		} else {
			onGridItemClick(parent, view, position, id);
		}
	}

	/**
	 * listview条目的点击事件处理
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	private void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		ImageSet imageFolder = mAlbumAdapter.getItem(position);
		// Folders are reloaded by bucket id only, so the name branch of loadPictures is not used
		// here.
		loadPictures(imageFolder.bucketId);
	}

	/**
	 * gridview条目的点击事件处理
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	private void onGridItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		// Position 0 is the camera placeholder: a generated serial name plus ".jpg" becomes the
		// output file, and registration lets handleResult receive the camera's result.
		if (position == 0) {
			// 通过相机拍照得到图片
			cameraPictureName = DateUtils.generateSerialNum() + ".jpg";
			SystemFunctionHelper.startupCameraWithPath(getActivity(),
					REQUEST_GET_IMAGE, evidenceSaveDir + cameraPictureName);
			registerResultHandler();
		} else {
			ImageItem imageItem = mBrowserAdapter.getItem(position);
			// The flag is flipped before the limit check. With a limit of 9 and 9 selected,
			// tapping an unselected picture flips it on, the check sees 9 >= 9 and flips it back
			// with a toast. Deselecting works at any count, because the check applies only when
			// the item ends up selected.
			imageItem.setSelected(!imageItem.isSelected());
			ImageView checkStatusView = ViewUtils
					.findViewAutoConvert(view, R.id.check_sign);
			// The limit comes from the host intent's RESULT_NUM extra and defaults to
			// TOTAL_IMAGE_NUM, 9.
			int maxSelectNum = getActivity().getIntent().getIntExtra(
					P_REQUIRE_RESULT_NUM, TOTAL_IMAGE_NUM);

			if (mSelectedPictures.size() >= maxSelectNum
					&& imageItem.isSelected()) {
				imageItem.setSelected(false);
				Toast.makeText(getActivity(), "已经达到最大数量", Toast.LENGTH_SHORT)
						.show();
			}

			// The tapped cell's mask and check icon are updated in place, sized to the cell,
			// without rebinding the grid.
			View maskView = view.findViewById(R.id.pic_checked_mask);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					view.getWidth(), view.getHeight());
			maskView.setLayoutParams(lp);
			maskView.setBackgroundColor(imageItem.isSelected() ? Color
					.parseColor("#80dddddd") : 0);
			checkStatusView
					.setBackgroundResource(imageItem.isSelected() ? R.drawable.icon_check_down
							: R.drawable.icon_check_up);
			// The list is synced before resetOperateBtns, because the button text and state read
			// its size.
			changeSelectedItem(imageItem);
			resetOperateBtns();
		}
	}

	/**
	 * 更新列表中的选中项
	 * 
	 * @param item
	 */
	private void changeSelectedItem(ImageItem item) {

		// Matching is by imagePath, not by object, so a picture from a later load still matches
		// the instance stored earlier. Items are added or removed only when the flag and the list
		// disagree, so no path is stored twice.
		ImageItem existItem = null;
		for (ImageItem selected : mSelectedPictures) {
			existItem = selected.imagePath.equals(item.imagePath) ? selected : null;
			if (existItem != null)
				break;
		}

		if (item.isSelected() && existItem == null)
			mSelectedPictures.add(item);

		if (!item.isSelected() && existItem != null)
			mSelectedPictures.remove(existItem);
	}

	/**
	 * gridview每一个元素的列宽
	 * 
	 * @return
	 */
	public int caculateColumnWidth() {
		int columnWidth = 0;
		// Below JELLY_BEAN, GridView.getColumnWidth is not available, so a width is derived from
		// the screen width minus the grid's paddings and (columns − 1) gaps of 3 dp.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			columnWidth = DimensionUtils.getScreenWidth(getActivity());
			columnWidth -= mPictureGridView.getPaddingLeft();
			columnWidth -= mPictureGridView.getPaddingRight();
			int horizontalSpacing = DimensionUtils.dip2Px(getActivity(), 3);
			int colCount = mPictureGridView.getNumColumns();
			columnWidth -= (colCount - 1) * horizontalSpacing;
		} else {
			columnWidth = mPictureGridView.getColumnWidth();
		}
		return columnWidth;
	}

	/**
	 * 图片集合适配器
	 */
	public class ImageBrowerAdapter extends UniversalAdapter<ImageItem> {

		/**
		 * 构造方法
		 * 
		 * @param context
		 * @param data
		 */
		public ImageBrowerAdapter(Context context, List<ImageItem> data) {
			super(context, data, R.layout.grid_item_image_browser);
		}

		/**
		 * Cell 0 shows only the camera label; every other cell hides it and shows the thumbnail,
		 * the selection mask and the check icon for its item.
		 */
		@Override
		public void bindViewsData(int position, View convertView, ImageItem pic) {

			TextView cameraActionView = ViewUtils
					.findViewAutoConvert(convertView, R.id.image_camera);
			cameraActionView.setVisibility(position == 0 ? View.VISIBLE
					: View.GONE);
			// 使用view来作为选中的蒙板
			convertView.findViewById(R.id.pic_checked_mask).setBackgroundColor(
					pic.isSelected() ? Color.parseColor("#80dddddd") : 0);

			ImageView checkStatusView = ViewUtils
					.findViewAutoConvert(convertView, R.id.check_sign);
			checkStatusView.setVisibility(position == 0 ? View.GONE
					: View.VISIBLE);

			int checkStatusIconId = pic.isSelected() ? R.drawable.icon_check_down
					: R.drawable.icon_check_up;
			checkStatusView.setBackgroundResource(checkStatusIconId);

			ImageView picView = ViewUtils.findViewAutoConvert(
					convertView, R.id.pic_thumb);
			picView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

			// The thumbnail is sized only before it has a measured width; both sides use the
			// column width, so it is square.
			if (picView.getWidth() <= 0) {// 根据列宽设置它的高宽
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						caculateColumnWidth(), caculateColumnWidth());
				picView.setLayoutParams(lp);
			}

			// The camera cell itself is forced square so that it lines up with the picture cells.
			if (position == 0) {
				// 保持自适应高宽
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						caculateColumnWidth(), caculateColumnWidth());
				convertView.setLayoutParams(lp);
			} else
				pic.asyncLoad(picView);
		}

		@Override
		public Map<String, Object> getMapData(int position) {
			return null;
		}

	}

	/**
	 * 相册文件夹列表适配器
	 */
	public class AlbumFolderListAdapter extends UniversalAdapter<ImageSet> {

		/**
		 * The indicator bitmap is drawn once in the constructor and shared by every folder row.
		 */
		private Bitmap aheadIdentify = null;

		/**
		 * 构造方法
		 * 
		 * @param context
		 * @param data
		 */
		public AlbumFolderListAdapter(Context context, List<ImageSet> data) {
			super(context, data, R.layout.list_item_album_folders);

			aheadIdentify = BitmapUtils.drawItemNextIndicator(mContext);
		}

		@Override
		public void bindViewsData(int position, View convertView,
				ImageSet itemData) {

			 ImageView iconView = ViewUtils.findViewAutoConvert(
					convertView, R.id.first_pic_icon);
			 TextView txtFolderName = ViewUtils.findViewAutoConvert(
					convertView, R.id.folder_name);
			 ImageView identifyView = ViewUtils
					.findViewAutoConvert(convertView, R.id.ahead_folder_identify);

			// A folder's icon is its first image, loaded asynchronously into the row.
			ImageItem folderFirstPic = itemData.imageList.get(0);
			folderFirstPic.asyncLoad(iconView);
			// The indicator is set only when the view has no background drawable.
			if (identifyView.getBackground() == null) {
				identifyView.setImageBitmap(aheadIdentify);
			}
			// A bucket named "Camera" holding 12 images is labelled "Camera(12)".
			txtFolderName.setText(itemData.bucketName + "("
					+ itemData.imageList.size() + ")");
		}

		@Override
		public Map<String, Object> getMapData(int position) {
			return null;
		}

	}

	/**
	 * 获取拍摄图片后的回调
	 */
	@Override
	public boolean handleResult(int requestCode, int resultCode, Intent data) {

		boolean isHandled = false;
		// Only the camera request is claimed; returning false for other codes leaves them to the
		// host. The handler is unregistered whatever the result code, and on cancel the picker
		// stays open.
		if (requestCode == REQUEST_GET_IMAGE) {
			unregisterResultHandler();
			isHandled = true;
			// On success only the photo path is returned and the activity finishes. The grid
			// selection and the IMAGE_ITEMS extra are not included.
			if (Activity.RESULT_OK == resultCode) {// 成功

				Intent intent = new Intent();
				intent.putExtra(ImageBrowserFragment.P_RESULT_IMAGE_PATH,
						evidenceSaveDir + cameraPictureName);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		}

		return isHandled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// An OK from the preview finishes the same way as the complete button, using the current
		// selection.
		if(requestCode == REQUEST_PREVIEW_IMAGE && Activity.RESULT_OK == resultCode) {
			completeAndBackToAlbum();
		}
	}
	
	private void registerResultHandler() {
		// Registration happens only when the host activity implements IOnResultHolder.
		if (getActivity() instanceof IOnResultHolder) {
			((IOnResultHolder) getActivity()).registerResponseor(this);
		}
	}
	
	private void unregisterResultHandler() {
		if (getActivity() instanceof IOnResultHolder) {
			((IOnResultHolder) getActivity()).unregisterResponseor(this);
		}
	}

	/**
	 * 返回按钮的回调覆写，返回到相册文件夹列表
	 * 
	 * @return
	 */
	@Override
	public boolean onBackPress() {
		// From the grid, back shows the folder list and gives the adapter the current sorted
		// folders. From the list it cancels and closes. It always returns true, so the press is
		// consumed.
		if(mPictureGridView.isShown()) {
			exchangeAdapterViewVisibility(false);
			mAlbumAdapter.setData(mAlbumFolders);
			mAlbumAdapter.notifyDataSetChanged();
		} else {
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
		}
		return true;
	}
}
