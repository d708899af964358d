package com.alrolix.supervise.gty.net;

import android.text.TextUtils;

import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.login.LoginUser;
import com.fenrito.android.platform.http.ParamsWrapper;

public abstract class YdzfParams extends ParamsWrapper {

	public static final String KEY_PAGE_INDEX = "P_CURRENT";
	private static final String TAG = "YdzfParams.java";
	private String mServiceUrl;

    public static String KEY_IMEI = "imei";
    public static String KEY_SIM = "sim";
    public static String KEY_VERSION = "version";
    public static String KEY_SERVICE = "service";
    public static String KEY_USER_ID = "userid";
    public static String KEY_PASSWORD = "password";
    public static String KEY_CLIENT_TYPE = "clientType";
    public static String KEY_ORGID = "orgid";
    public static String KEY_OS_VERSION = "osVersion";

	/**
	 * Client type follows the configured orientation: PORTRAIT gives "Android", anything else
	 * "ANDROID_PAD". The orientation must not be null. userid and orgid are the logged-in user's;
	 * before any login the client account of strings_app.xml stands in, and its password goes with
	 * every request.
	 */
	public ResidentParams getResidentParams(IServiceType serviceType) {
		SystemConfig.OrientationType ot = SystemConfig.getInstance().getOrientationType();
		String clientType ;
		if (ot.equals(SystemConfig.OrientationType.PORTRAIT))
			clientType = "Android";
		else
			clientType = "ANDROID_PAD";
		SystemConfig sc = SystemConfig.getInstance();
		ResidentParams params = ResidentParams.build(sc.getContext(), serviceType).clientType(clientType);
		LoginUser lu = sc.getLoginedUser();
		params.userId(lu != null ? lu.getUserId() : sc.getContext().getString(R.string.supervise_client_user));
		params.password(sc.getContext().getString(R.string.supervise_client_password));
		params.orgid(lu != null ? lu.getZzjg() : sc.getContext().getString(R.string.supervise_client_orgid));
		return params;
	}

	/**
	 * A URL set through setServicUrl wins; null or empty falls back to the SystemConfig URL.
	 */
	public String getServiceUrl() {
		return TextUtils.isEmpty(mServiceUrl) ? SystemConfig.getInstance()
				.getServiceUrl() : mServiceUrl;
	}
	
	/**
	 * Also resets the URI from getServiceUrl(), because the constructors set it only once; null or
	 * empty returns to the SystemConfig URL.
	 */
	public void setServicUrl(String serviceUrl){
		mServiceUrl = serviceUrl;
		setUri(getServiceUrl());
	}

	/**
	 * Sent as P_CURRENT, e.g. page 2 becomes P_CURRENT=2.
	 */
	public void addCurrentPageIndex(int pageIndex) {
		addQueryStringParameter(KEY_PAGE_INDEX, "" + pageIndex);
	}

}
