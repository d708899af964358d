/*
 * Checks for a newer build through the update SDK and offers it in a dialog. checkUpdate registers
 * a listener. When an update is reported, the listener compares its version code with the
 * installed one. If the update is newer and usable, showUpdateDialog builds an AlertDialog whose
 * confirm button opens the download URL with ACTION_VIEW.
 */
package com.alrolix.supervise.gty.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alrolix.supervise.gty.view.AlertDialog;
import com.pgyersdk.update.PgyUpdateManager;

/**
 * 版本更新：向崩溃统计服务的应用分发接口查询最新版本，有更新的版本时提示下载<br>
 * The check never holds up the screen; without a newer build nothing is shown.
 */
public class UpdateManager {

	/**
	 * 描述：检查更新
	 * @param activity 显示更新提示的页面
	 */
	public void checkUpdate(final Activity activity) {
		PgyUpdateManager.checkUpdate(activity, new PgyUpdateManager.UpdateListener() {
			@Override
			public void onUpdateAvailable(int versionCode, String versionName, String downloadUrl, String releaseNote) {
				// Example: with installed code 12, a reported code of 13 shows the dialog and a
				// reported 12 shows nothing. A finishing activity is skipped so that no dialog is
				// attached to a closing window.
				if (versionCode > getLocalVersionCode(activity) && !TextUtils.isEmpty(downloadUrl)
						&& !activity.isFinishing()) {
					showUpdateDialog(activity, versionName, downloadUrl, releaseNote);
				}
			}

			@Override
			public void onNoUpdateAvailable() {
				// 已是最新版本，不提示
			}
		});
	}

	private void showUpdateDialog(final Activity activity, String versionName, final String downloadUrl,
			String releaseNote) {
		AlertDialog dialog = new AlertDialog(activity);
		// A null version name becomes empty. Release notes, when present, go on a new line under
		// the heading.
		dialog.setMessage("发现新版本" + (versionName == null ? "" : versionName)
				+ (TextUtils.isEmpty(releaseNote) ? "" : "\n" + releaseNote));
		dialog.setPositiveView("立即更新", true);
		dialog.setNegativeView("以后再说", true);
		dialog.setOnDialogViewClickListener(new AlertDialog.OnDialogViewClickListener() {
			@Override
			public boolean onPositiveViewClick() {
				// The browser (or the system downloader) fetches and installs the package.
				try {
					// Both buttons return true, so the dialog closes either way. When no app
					// handles the URL, only the stack trace is printed.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			public boolean onNegativeViewClick() {
				return true;
			}
		});
		dialog.show();
	}

	private static int getLocalVersionCode(Activity activity) {
		try {
			// If the package cannot be found, the installed version reads as 0, so any positive
			// reported code counts as newer.
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
