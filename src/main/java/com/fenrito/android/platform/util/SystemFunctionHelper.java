/*
 * Starts the system camera with a given output file. It makes sure the photo's directory exists,
 * turns the path into a Uri through SimplePathStrategy, and starts the capture for a result on the
 * given Activity.
 */
package com.fenrito.android.platform.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 调用系统功能
 */
public class SystemFunctionHelper {

    /**
     * 启动系统相机拍照，照片保存到指定路径。结果通过 activity 的 onActivityResult(requestCode, ...) 返回。
     *
     * @param activity    发起拍照的 Activity
     * @param requestCode 请求码
     * @param path        照片的保存路径，所在目录不存在时创建
     * @return 照片的保存路径
     */
    public static String startupCameraWithPath(Activity activity, int requestCode, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Uri uri = SimplePathStrategy.getUriForFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        if ("content".equals(uri.getScheme())) {
            // The camera writes the photo through the Uri, so a content Uri gets write as well as
            // read permission; a file Uri gets no flags.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        activity.startActivityForResult(intent, requestCode);
        // The input path is returned unchanged so the caller can keep it and find the photo when
        // the result arrives.
        return path;
    }
}
