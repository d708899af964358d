/*
 * Checks whether the packages in a list are installed. If any are missing, it launches an activity
 * chosen by a configurable action in a target package and passes the missing names as an extra.
 * The BroadcastReceiver builds a detector from intent extras and runs the same check. The caller's
 * list is edited in place: installed entries are removed, so afterwards it holds only the missing
 * packages.
 */
package com.fenrito.android.platform.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 应用检测工具添加
 * 
 */
public class AppDetector {
    Context context;
    String appStoreAction;
    String targetPackage;

    public AppDetector(Context context) {
        this.context = context;
        // The null check runs before getPackageName, so a null context fails with this message
        // instead of a bare dereference.
        if (context == null) {
            throw new NullPointerException("context required !");
        }
        targetPackage = context.getPackageName();
    }

    public AppDetector setAppStoreAction(String appStoreAction) {
        this.appStoreAction = appStoreAction;
        return this;
    }

    public AppDetector setTargetPackage(String targetPackage) {
        // Null or empty input keeps the default, which is the context's own package.
        if (!TextUtils.isEmpty(targetPackage)) {
            this.targetPackage = targetPackage;
        }
        return this;
    }

    public boolean detectPackage(ArrayList<String> packageList) {
        boolean result = true;
        if (packageList != null) {
            boolean available = true;
            for (int i = 0; i < packageList.size(); i++) {
                available = AppInfoHelper.isAppAvailable(context, packageList.get(i));
                if (available) {
                    packageList.remove(packageList.get(i));
                    // Stepping back re-checks index i, which now holds the next element. Example:
                    // for [a, b] with a installed, a is removed at i=0, i becomes -1, and the loop
                    // increments back to 0 to check b.
                    --i;
                }
                result &= available;
            }
            // When every package is installed, or the list is empty, the method returns true
            // without starting anything.
            if (!(packageList.size() > 0)) {
                return result;
            }
            startAppListActivity(packageList);
        }
        return result;
    }
    protected void startAppListActivity(ArrayList<String> packageList) {
        // Without both an action and a target package the launch is skipped silently, yet
        // detectPackage still returns false.
        if (!TextUtils.isEmpty(appStoreAction) && !TextUtils.isEmpty(targetPackage)) {
            final Intent intent = new Intent();
            intent.setAction(appStoreAction);
            intent.setPackage(targetPackage);
            intent.putStringArrayListExtra(DetectPackageReceiver.EXTRA_PACKAGE_LIST, packageList);
            // NEW_TASK lets the activity start from a non-Activity context, such as the one the
            // receiver gets.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    
    public static class DetectPackageReceiver extends BroadcastReceiver {

        public static final String ACTION_DETECT_PACKAGE = "alrolix.action.DETECT_PACKAGE";
        public static final String EXTRA_TARGET_PACKAGE = "target_package";
        public static final String EXTRA_ACTION_APP_STORE = "action_app_store";
        public static final String EXTRA_PACKAGE_LIST = "package_list";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_DETECT_PACKAGE.equals(intent.getAction())) {
                new AppDetector(context)
                .setTargetPackage(intent.getStringExtra(EXTRA_TARGET_PACKAGE))
                .setAppStoreAction(intent.getStringExtra((EXTRA_ACTION_APP_STORE)))
                .detectPackage(intent.getStringArrayListExtra(EXTRA_PACKAGE_LIST));
            }
        }
    }
}
