package com.alrolix.supervise.gty.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alrolix.android.graphic.BitmapEngine;

import java.io.File;

/**
 * <p>description: 相册中的一张图片</p>
 * A blank item (no path) stands for the camera tile of the album grid.
 */
public class ImageItem implements Parcelable {
	/** MediaStore 图片ID */
	public String imageId;
	/** 缩略图路径，可能为空 */
	public String thumbnailPath;
	/** 图片路径 */
	public String imagePath;
	private boolean isSelected = false;

	public ImageItem() {
	}

	protected ImageItem(Parcel in) {
		imageId = in.readString();
		thumbnailPath = in.readString();
		imagePath = in.readString();
		isSelected = in.readByte() != 0;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	/**
	 * Shows the thumbnail in the view, loaded off the main thread; the full picture, scaled down, when
	 * there is no thumbnail file.
	 */
	public void asyncLoad(ImageView view) {
		String path = !TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).exists() ? thumbnailPath : imagePath;
		if (!TextUtils.isEmpty(path)) {
			BitmapEngine.getInstance().load(view, path);
		}
	}

	/**
	 * The picture path: lists of items are joined into comma-separated path lists.
	 */
	@Override
	public String toString() {
		return imagePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageId);
		dest.writeString(thumbnailPath);
		dest.writeString(imagePath);
		dest.writeByte((byte) (isSelected ? 1 : 0));
	}

	public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
		@Override
		public ImageItem createFromParcel(Parcel in) {
			return new ImageItem(in);
		}

		@Override
		public ImageItem[] newArray(int size) {
			return new ImageItem[size];
		}
	};
}
