/*
 * Two small UI helpers. hideKeyboard closes the soft keyboard through the window token of a given
 * view. openFile asks another app to open a local file and shows a toast when no app can.
 */
package com.alrolix.supervise.gty.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fenrito.android.platform.util.FileUtils;

import java.io.File;

/**
 * 常用工具方法
 */
public class ToolKit {

	/**
	 * 描述：隐藏软键盘
	 * @param context
	 * @param view 当前持有输入焦点的控件
	 */
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a view there is no window token, so the call is skipped.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 描述：用外部应用打开文件，应用按文件扩展名选择；没有可用应用时提示
	 * @param context
	 * @param file
	 */
	public static void openFile(Context context, File file) {
		// A null context, a null file or a missing file is ignored silently, with no toast.
		if (context == null || file == null || !file.exists()) {
			return;
		}
		Intent intent = FileUtils.openFile(file.getAbsolutePath());
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
		// an Activity, so the flag is added here.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
