/*
 * Collects the parameters sent with every request in an insertion-ordered map. build fills imei,
 * sim, osVersion, version and service in that order. The public setters then add user, password,
 * client type and org, and each returns this for chaining. getResidentParams hands out the live
 * map, not a copy.
 */
package com.alrolix.supervise.gty.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenrito.android.platform.util.AppInfoHelper;
import com.fenrito.android.platform.util.MobileInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResidentParams {

	public static String KEY_IMEI = "imei";
	public static String KEY_SIM = "sim";
	public static String KEY_VERSION = "version";
	public static String KEY_SERVICE = "service";
	public static String KEY_USER_ID = "userid";
	public static String KEY_PASSWORD = "password";
	public static String KEY_CLIENT_TYPE = "clientType";
	public static String KEY_ORGID = "orgid";
	public static String KEY_OS_VERSION = "osVersion";

	private Context mContext;
	/**
	 * LinkedHashMap keeps the chaining order. Putting an existing key again replaces its value but
	 * keeps its first position.
	 */
	private Map<String, String> mResidentParams = new LinkedHashMap<String, String>();
	

	/**
	 * Private, so instances come only from build, which always runs the device and service steps.
	 */
	private ResidentParams(Context context) {
		mContext = context;
	}

	public static ResidentParams build(Context context, IServiceType type) {
		return new ResidentParams(context).imei().sim().osVersion()
		.version().service(type);
	}
	
	
	public Map<String, String> getResidentParams() {
		return mResidentParams;
	}

	private ResidentParams imei() {
		mResidentParams.put(KEY_IMEI, MobileInfo.getImeiCode(mContext));
		return this;
	}

	private ResidentParams sim() {
		String simNum = MobileInfo.getImsiCode(mContext);
		// The sim key is left out when the IMSI is null or empty, while imei is put even when its
		// value is null.
		if (!TextUtils.isEmpty(simNum)) {
			mResidentParams.put(KEY_SIM, simNum);
		}
		return this;
	}

	private ResidentParams version() {
		// The numeric version code becomes text; for example, 12 becomes "12".
		mResidentParams.put(KEY_VERSION, "" + AppInfoHelper.getVersionCode(mContext));
		return this;
	}

	private ResidentParams service(IServiceType type) {
		if (type != null) {
			// The service value is the type's toString(); a null type leaves the key out.
			mResidentParams.put(KEY_SERVICE, type.toString());
		}
		return this;
	}


	public ResidentParams userId(String userId) {
		mResidentParams.put(KEY_USER_ID, userId);
		return this;
	}

	public ResidentParams password(String password) {
		mResidentParams.put(KEY_PASSWORD, password);
		return this;
	}

	public ResidentParams clientType(String clientType) {
		mResidentParams.put(KEY_CLIENT_TYPE, clientType);
		return this;
	}

	public ResidentParams orgid(String orgid) {
		mResidentParams.put(KEY_ORGID, orgid);
		return this;
	}
	
	private ResidentParams osVersion() {
		// The osVersion key carries Build.MODEL, the device model string.
		mResidentParams.put(KEY_OS_VERSION, Build.MODEL);
		return this;
	}
}
