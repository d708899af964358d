/*
 * Chooses what an ImageView shows for a file path or a bare name. syncImageView decodes an
 * existing image file on the calling thread, scaled down toward the screen size. When the path is
 * empty, is not a regular file, or cannot be decoded, it shows a type icon from getFileIcon
 * instead. load hands non-empty paths to the shared BitmapEngine, which loads them in the
 * background.
 */
package com.alrolix.supervise.gty.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.alrolix.android.graphic.BitmapEngine;
import com.alrolix.supervise.gty.R;

import java.io.File;
import java.util.Locale;

/**
 * 图片显示工具
 */
public class ImageHelper {

	/**
	 * 描述：同步显示图片。图片文件按屏幕尺寸缩小后显示；其他文件（或只有文件名时）按扩展名显示文件类型图标，
	 * 没有扩展名的显示为文件夹
	 * @param context
	 * @param view
	 * @param pathOrName 图片路径或文件名
	 */
	public static void syncImageView(Context context, ImageView view, String pathOrName) {
		// isFile() is false for folders and missing paths, so a name with no real file behind it
		// goes straight to the icon.
		if (!TextUtils.isEmpty(pathOrName) && new File(pathOrName).isFile()) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			Bitmap bitmap = BitmapEngine.decodeSampled(pathOrName, dm.widthPixels, dm.heightPixels);
			// A null bitmap, such as from a file that is not an image, falls through to the icon
			// rather than leaving the view blank.
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
				return;
			}
		}
		view.setImageResource(getFileIcon(pathOrName));
	}

	/**
	 * 描述：异步加载图片（缩小到控件尺寸）
	 * @param view
	 * @param path
	 */
	public static void load(ImageView view, String path) {
		if (!TextUtils.isEmpty(path)) {
			BitmapEngine.getInstance().load(view, path);
		}
	}

	private static int getFileIcon(String name) {
		// Only the last path segment is read, so dots in folder names are ignored. A null name
		// becomes "", which has no dot and so gets the folder icon.
		String fileName = name == null ? "" : new File(name).getName();
		int dot = fileName.lastIndexOf('.');
		if (dot < 0) {
			return R.drawable.icon_file_folder;
		}
		// Locale.US keeps the lowercasing independent of the device language. For example,
		// "Report.PDF" gives "pdf" and the PDF icon, while "notes." gives "" and the generic icon.
		String ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
		switch (ext) {
		case "pdf":
			return R.drawable.icon_file_pdf;
		case "doc":
		case "docx":
		case "wps":
			return R.drawable.icon_file_word;
		case "xls":
		case "xlsx":
		case "et":
			return R.drawable.icon_file_excel;
		case "ppt":
		case "pptx":
		case "dps":
			return R.drawable.icon_file_ppt;
		case "jpg":
		case "jpeg":
		case "png":
		case "gif":
		case "bmp":
			return R.drawable.icon_file_image;
		case "txt":
			return R.drawable.icon_file_text;
		default:
			return R.drawable.icon_file_other;
		}
	}
}
