package com.alrolix.supervise.gty.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alrolix.supervise.gty.bean.ImageItem;
import com.alrolix.supervise.gty.bean.ImageSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册工具：从媒体库读取图片及其所在的相册（目录）<br>
 * The pictures are read once and kept; every album holds at least one picture, newest first.
 */
public class AlbumHelper {

	/** 最近图片的最大数量 */
	private static final int RECENT_MAX = 100;

	private final ContentResolver mResolver;
	/** Albums by bucket id, in order of their newest picture. */
	private Map<String, ImageSet> mBuckets;
	/** All pictures, newest first. */
	private List<ImageItem> mAllImages;

	/**
	 * @param context
	 * @param refresh true to read the media store now; otherwise it is read on first use
	 */
	public AlbumHelper(Context context, boolean refresh) {
		mResolver = context.getContentResolver();
		if (refresh) {
			buildImageBuckets();
		}
	}

	/**
	 * 描述：获取全部相册，返回新的可修改列表
	 * @return
	 */
	public List<ImageSet> getImagesSetList() {
		ensureBuilt();
		return new ArrayList<ImageSet>(mBuckets.values());
	}

	public ImageSet getImagesSetListById(String bucketId) {
		ensureBuilt();
		return mBuckets.get(bucketId);
	}

	/**
	 * 描述：按相册名称查找，没有时返回null
	 */
	public ImageSet getImagesSetListByName(String bucketName) {
		ensureBuilt();
		for (ImageSet set : mBuckets.values()) {
			if (bucketName != null && bucketName.equals(set.bucketName)) {
				return set;
			}
		}
		return null;
	}

	/**
	 * 描述：获取最近的图片（所有相册中最新添加的）
	 * @return
	 */
	public List<ImageItem> getRecentBitmap() {
		ensureBuilt();
		return new ArrayList<ImageItem>(mAllImages.subList(0, Math.min(RECENT_MAX, mAllImages.size())));
	}

	private void ensureBuilt() {
		if (mBuckets == null) {
			buildImageBuckets();
		}
	}

	private void buildImageBuckets() {
		Map<String, String> thumbnails = readThumbnails();
		Map<String, ImageSet> buckets = new LinkedHashMap<String, ImageSet>();
		List<ImageItem> all = new ArrayList<ImageItem>();
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		Cursor cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(1);
					if (TextUtils.isEmpty(path)) {
						continue;
					}
					ImageItem item = new ImageItem();
					item.imageId = cursor.getString(0);
					item.imagePath = path;
					item.thumbnailPath = thumbnails.get(item.imageId);
					all.add(item);

					String bucketId = cursor.getString(2);
					ImageSet set = buckets.get(bucketId);
					if (set == null) {
						set = new ImageSet();
						set.bucketId = bucketId;
						set.bucketName = cursor.getString(3);
						set.imageList = new ArrayList<ImageItem>();
						buckets.put(bucketId, set);
					}
					set.imageList.add(item);
					set.count = set.imageList.size();
				}
			} finally {
				cursor.close();
			}
		}
		mBuckets = buckets;
		mAllImages = all;
	}

	/**
	 * Thumbnail paths by image id; empty when the media store keeps none.
	 */
	private Map<String, String> readThumbnails() {
		Map<String, String> thumbnails = new HashMap<String, String>();
		String[] columns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
		Cursor cursor = null;
		try {
			cursor = mResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (RuntimeException e) {
			// Newer systems may refuse the legacy thumbnail table; the pictures are shown scaled
			// down instead.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return thumbnails;
	}
}
