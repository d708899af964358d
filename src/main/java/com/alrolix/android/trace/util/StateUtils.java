/*
 * Static device-state queries: whether the GPS provider is enabled, whether the active network is
 * connected and of an accepted type, and a device identifier that falls back to the Wi-Fi MAC. The
 * overloads without a Context use the one held by TraceProxy's singleton, so they depend on that
 * context.
 */
package com.alrolix.android.trace.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.alrolix.android.trace.TraceProxy;

import java.util.ArrayList;
import java.util.List;

public class StateUtils {
	
	/**
	 * 判断GPS是否打开
	 * @return
	 */
	public static boolean isGpsOpened(){
		// StateDefault's constructor calls this, so TraceProxy's context is needed when the first
		// holder is built.
		LocationManager locationManager = (LocationManager) TraceProxy.getInstance().getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * 判断GPS是否打开
	 * @param context
	 * @return
	 */
	public static boolean isGpsOpened(Context context){
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * 检测系统网络是否可用
	 */
	public static boolean isNetworkOpened(){
		// Passing -1 means that either mobile or Wi-Fi is accepted.
		return isNetworkOpened(TraceProxy.getInstance().getContext(), -1);
	}
	
	/**
	 * 检测系统网络是否可用
	 */
	public static boolean isNetworkOpened(Context context){
		return isNetworkOpened(context, -1);
	}
	
	/**
	 * 检测系统网络是否可用
	 * 
	 * @param context
	 * @param networkType
	 *            网络类型
	 * @return 返回系统是否指定的网络连接
	 */
	public static boolean isNetworkOpened(Context context, int networkType) {
		
        // Mobile and Wi-Fi are the default accepted types; any networkType other than -1 replaces
        // them. For example, passing TYPE_WIFI makes a connected mobile network return false.
        List<Integer> networkTypeList = new ArrayList<Integer>();
        networkTypeList.add(ConnectivityManager.TYPE_MOBILE);
        networkTypeList.add(ConnectivityManager.TYPE_WIFI);
        boolean connected = false;
		if (networkType != -1) {
        	networkTypeList.clear();
        	networkTypeList.add(networkType);
        }
        
        ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        // Having no active network gives false.
        NetworkInfo activeNetwork = conManager.getActiveNetworkInfo();  
        if (activeNetwork != null && activeNetwork.isConnected()) {  
        	int activeType = activeNetwork.getType();  
            // The active type must be in the list; a connected network of another type still
            // returns false.
            if (networkTypeList.contains(activeType)){
                connected = true;
            }
        }
        else {
            connected = false;
        }
        
        return connected;
	}

	
	
	/**
	 * 取设备唯一编码 
	 * 如无唯一标识码，则取Mac地址
	 * @param context
	 * @return
	 */
	public static final String getImeiCode(Context context){
	    TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    // getDeviceId can return null, and then the Wi-Fi MAC is used instead, which may itself be
	    // null.
	    String imeiCode = mTelephony.getDeviceId();
	    if (imeiCode == null) {
	    	imeiCode = getMacCode(context);
	    }
	    return imeiCode;
	  }
	
	/**
	 * 取本机的Mac地址
	 * @param context
	 * @return
	 */
	public static final String getMacCode(Context context){
	    WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    String macCode = null;
	    // Null connection info leaves the result null.
	    WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
	    if (mWifiInfo != null) {
	    	macCode = mWifiInfo.getMacAddress();
	    }
	    
	    return macCode;
	  }
}
