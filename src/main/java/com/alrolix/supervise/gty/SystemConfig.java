/*
 * Holds app-wide state in one instance created at class load: the application context, the
 * logged-in user and the last known location. initWithContext must be called before any method
 * that reads the context, such as the service URL, file path, skin index, sync or orientation
 * lookups. The user comes from initLoginedUser or is read from the local database on demand. sync
 * loads the entity classes named in a resource array, ensures their tables exist and hands them to
 * DataSyncManager on a background task.
 */
package com.alrolix.supervise.gty;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.alrolix.supervise.gty.login.LoginUser;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.fenrito.android.platform.UniversalAsyncTask;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.db.SQLiteDao;
import com.fenrito.android.platform.util.DimensionUtils;

import java.io.File;

/**
 * 系统配置类，用于保存整个APP的全局属性，如：登陆用户信息，系统初始化信息等等
 * 
 */
public class SystemConfig {
	/**
	 * Static and set only by initWithContext; it stays null until then.
	 */
	private static Context mContext = null;
	// 类加载时就初始化
	private static volatile SystemConfig instance = new SystemConfig();

	private static final String SP_SKIN_INDEX = "skin_index";
	private LoginUser loginUser;
	private BDLocation lastLocation;

	private SystemConfig() {
	}

	public static SystemConfig getInstance() {
		return instance;
	}

	public void setLastLocation(BDLocation lastLocation) {
		this.lastLocation = lastLocation;
	}

	public BDLocation getLastLocation() {
		return lastLocation;
	}

	/**
	 * 全局初始化，在应用启动时调用
	 * 
	 * @param context
	 */
	public void initWithContext(Context context) {
		mContext = context;
	}

	/**
	 * 全局初始化登陆用户信息
	 * 
	 * @param loginedUser
	 */
	public void initLoginedUser(LoginUser loginedUser) {
		this.loginUser = loginedUser;
	}

	/**
	 * 获取全局的上下文
	 * 
	 * @return
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * Loaded lazily as the row with the newest LOGIN_TIME. The result is null if the table is
	 * missing or the query throws. A null result is not cached, so the lookup is retried on the
	 * next call.
	 */
	public LoginUser getLoginedUser() {
		if (loginUser == null) {
			try {
				SQLiteDao dao = DbHelper.getDao();
				if (dao.isTableExist(LoginUser.class)) {
					loginUser = dao.selector(LoginUser.class)
							.orderBy("LOGIN_TIME", true).findFirst();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loginUser;
	}

	/**
	 * 获取服务地址
	 * 
	 * @return
	 */
	public String getServiceUrl() {
		// A URL saved under the settings key takes precedence; otherwise the value from string
		// resources is used.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return sp.getString(SettingsActivity.SP_SERVICE_URL,
				mContext.getString(R.string.supervise_service_url));
	}

	/**
	 * 获取文件存储路径
	 * 
	 * @return 返回的路径会以'/'结束
	 */
	public String getFileRootPath() {
		String sdcardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/";
		String rootpath = mContext.getString(R.string.supervise_file_path); // 存储的附件路径
		// Collapses doubled slashes from the join, e.g. "/storage/emulated/0/" + "/files" becomes
		// "/storage/emulated/0/files", after which a trailing slash is added if missing.
		String result = (sdcardPath + rootpath).replace("//", "/");
		if (!result.endsWith("/")) {
			result += "/";
		}
		File dir = new File(result);
		// The directory is created if missing before its path is returned.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return result;
	}
	
	/**
	 * 获取皮肤的索引
	 * @return
	 */
	public int getSkinIndex() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(SP_SKIN_INDEX, 0);
	}

	/**
	 * 同步服务器数据，采用异步的方式
	 * 
	 * @param showDialog
	 *            是否显示同步的进度
	 */
	public void sync(final boolean showDialog) {
		// An empty message is used when no progress dialog is wanted.
		String tipMsg = showDialog ? "正在同步数据..." : "";

		String[] syncEntities = mContext.getResources().getStringArray(
				R.array.data_sync_entities);
		// With no entities configured nothing runs and no toast is shown.
		if (syncEntities.length == 0) {
			return;
		}
		Class<?>[] clz = new Class[syncEntities.length];
		for (int i = 0; i < syncEntities.length; i++) {
			try {
				// A name that fails to load leaves a null entry in `clz`, which still goes to the
				// background task and makes the sync report failure.
				clz[i] = Class.forName(syncEntities[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		new UniversalAsyncTask(mContext, tipMsg) {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					for (int i = 0; i < params.length; i++) {
						// Each table is created if needed before any syncing starts.
						DbHelper.getDao().createTableIfNotExist(
								(Class<?>) params[i]);
					}
					return DataSyncManager.getInstance().syncTable(
							(Class<?>[]) params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any exception is reported as false, which produces the failure toast.
				return false;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (showDialog && mContext != null) {
					// Only Boolean.TRUE counts as success; any other result shows the failure
					// message.
					Toast.makeText(mContext, Boolean.TRUE.equals(result) ? "数据同步完成" : "数据同步失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}.execute(clz);

	}

	/**
	 * 根据屏幕物理尺寸获取竖屏还是横屏
	 * 
	 * @return
	 */
	public OrientationType getOrientationType() {
		String screenPortraitMaxSize = getContext().getString(
				R.string.screen_portrait_max_size);
		// Example: with a threshold of 7.0, a 10.1-inch screen gives LANDSCAPE, while 5.5 or
		// exactly 7.0 gives PORTRAIT.
		double threshold = Double.parseDouble(screenPortraitMaxSize);
		double screenPhysicalSize = DimensionUtils
				.getScreenPhysicalInch(getContext());

		return screenPhysicalSize > threshold ? OrientationType.LANDSCAPE
				: OrientationType.PORTRAIT;
	}

	public enum OrientationType {
		/**
		 * 竖屏
		 */
		PORTRAIT,
		/**
		 * 横屏
		 */
		LANDSCAPE;
	}

}
