/*
 * Shows images full-screen in a swipeable pager, one zoomable view per page. The show type read
 * from the host intent decides what is loaded. Type two takes a comma-separated path string,
 * builds one PhotoView per path and hides the delete and OK buttons. The views go into a list that
 * the pager adapter wraps, and OK sets RESULT_OK and closes.
 */
package com.alrolix.supervise.gty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolix.supervise.gty.utils.ImageHelper;
import com.alrolix.supervise.gty.view.PhotoView;
import com.alrolix.supervise.gty.view.ViewPagerFixed;

import java.util.ArrayList;

/**
 * ImageShowFragment 图片预览
 */
@FragmentAction(action = "com.alrolix.supervise.guangdong.lite.ydzf.IMAGE_SHOW")
public class ImageShowFragment extends BaseFragment {

	public static final String IMAGE_SHOW_TYPE = "showType";

	public static final int SHOW_TYPE_ONE = 1;

	public static final int SHOW_TYPE_TWO = 2;

	/**
	 * Comma-separated paths, as joined by the image browser.
	 */
	public static final String P_REQUIRE_IMAGE_PATHS = "image_paths";

	private View mRootView;

	private ViewPagerFixed viewPager; // 用来放置图片的地方

	private TextView textPicDelete;

	private TextView textPicOK;

	private ArrayList<View> mPicViews = null; // 用来放置大图的View

	private PagedPreviewAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentHost().setTitle("图片预览");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.activity_album_pic_show,
				container, false);
		// initView must run first, since initData uses the pager and the view list it creates.
		initView();
		initData();
		return mRootView;
	}

	public void initView() {
		mPicViews = new ArrayList<View>();
		textPicDelete = (TextView) mRootView.findViewById(R.id.btu_delete);
		textPicOK = (TextView) mRootView.findViewById(R.id.btu_complate);
		// A missing extra counts as type one, which keeps both buttons visible.
		if (getActivity().getIntent().getIntExtra(IMAGE_SHOW_TYPE,
				SHOW_TYPE_ONE) == SHOW_TYPE_TWO) {
			textPicDelete.setVisibility(View.GONE);
			textPicOK.setVisibility(View.GONE);
		}
		viewPager = (ViewPagerFixed) mRootView.findViewById(R.id.pager);
		textPicDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPicViews.size() == 1) {
				}

			}
		});

		textPicOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoAlbum(Activity.RESULT_OK);
				getActivity().finish();
			}

		});
	}

	public void initData() {
		int typeCode = getActivity().getIntent().getIntExtra(IMAGE_SHOW_TYPE,
				SHOW_TYPE_ONE);
		// Any type other than two leaves mPicViews empty, so the pager has no pages.
		switch (typeCode) {
		case SHOW_TYPE_TWO:
			String[] paths = getActivity().getIntent()
					.getStringExtra(P_REQUIRE_IMAGE_PATHS).split(",");
			for (int i = 0; i < paths.length; i++) {
				createPhotoView(paths[i]);
			}
			break;
		}
		adapter = new PagedPreviewAdapter(mPicViews);
		viewPager.setAdapter(adapter);
	}

	private void createPhotoView(String imgPath) {
		PhotoView img = new PhotoView(getActivity());
		img.setBackgroundColor(getResources().getColor(R.color.white));
		// Each view fills its page; the image at imgPath is loaded into it by ImageHelper.
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// 同步正确的图片地址到浏览器区域
		ImageHelper.syncImageView(getActivity(), img, imgPath);
		mPicViews.add(img);
	}

	void gotoAlbum(int resultCode) {
		Intent intent = new Intent();
		getActivity().setResult(resultCode, intent);
		getActivity().finish();
	}

	class PagedPreviewAdapter extends PagerAdapter {

		private ArrayList<View> listViews;

		private int size;

		public PagedPreviewAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
			// The count is captured here and does not follow later changes to the list unless
			// setListViews is called.
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
			return PagerAdapter.POSITION_NONE;
		}

		/**
		 * position % size maps a page index onto the list; for an index below size it is the index
		 * itself.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPagerFixed) container).removeView(listViews.get(position
					% size));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The view is inserted at child index 0; if addView throws, the trace is printed and
			// the view is still returned as the page key.
			try {
				((ViewPagerFixed) container).addView(listViews.get(position
						% size), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return listViews.get(position % size);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its view, so identity is enough to match them.
			return view == object;
		}

	}

}
