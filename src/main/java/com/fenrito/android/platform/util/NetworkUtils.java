/*
 * Static helpers over the system ConnectivityManager and WifiManager: they check whether the
 * active network is connected and of a wanted type, report that network's state as text, switch
 * mobile data through a method found by reflection, probe an HTTP URL, and turn Wi-Fi on or off.
 * Each call fetches the system service afresh from the given Context, and no state is kept between
 * calls. The shorter connectivity and Wi-Fi methods delegate to isNetworkOpened(Context, int) and
 * toggleWifi.
 */
package com.fenrito.android.platform.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.RequiresPermission;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NetworkUtils {

    /**
     * Passes -1, so either a mobile or a Wi-Fi connection counts.
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkOpened(Context context) {
        return isNetworkOpened(context, -1);
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isWifiTurnOn(Context context) {
        return isNetworkOpened(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Returns true only when an active network exists, is connected, and has a type in the
     * accepted list. For example, with a connected mobile network, TYPE_WIFI gives false while -1
     * gives true.
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkOpened(Context context, int type) {
        boolean isconnect = false;
        List<Integer> types = new ArrayList<>();
        types.add(ConnectivityManager.TYPE_MOBILE);
        types.add(ConnectivityManager.TYPE_WIFI);
        // -1 means any of mobile or wifi
        if (type != -1) {
            types.clear();
            types.add(type);
        }
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the check below
        // treats as not connected.
        NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            int netType = network.getType();
            if (types.contains(netType)) {
                isconnect = true;
            }
        }
        return isconnect;
    }

    /**
     * With no active network, this falls back to the text of the DISCONNECTED constant instead of
     * returning null.
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static String getNetworkState(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        String netState = null;
        if (network != null) {
            netState = network.getState().toString();
        } else {
            netState = NetworkInfo.State.DISCONNECTED.toString();
        }
        return netState;
    }

    /**
     * Same as the three-argument form, but with no follow-up runnable.
     */
    public static void setMobileDataEnabled(Context context, boolean enabled) {
        setMobileDataEnabled(context, enabled, null);
    }

    /**
     * The method is looked up on the runtime class by reflection. Any failure, including the
     * method not being found, is caught, printed and reported by a toast. The runnable, when given,
     * runs afterwards either way.
     */
    public static void setMobileDataEnabled(Context context, boolean enabled, Runnable runnable) {
        // 以下为利用反射机制实现开启移动网络
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The lookup uses the service object's runtime class, and getMethod finds only public
            // methods, including inherited ones.
            Class<?> cmClass = connectivityManager.getClass();
            Class[] argClasses = new Class[]{boolean.class};
            // 获取ConnectivityManager的setMobileDataEnabled方法的对象
            Method method = cmClass.getMethod("setMobileDataEnabled", argClasses);
            // 第一个参数传入connectivityManager对象，第二个参数以可变数组的格式传入
            method.invoke(connectivityManager, enabled);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "开启移动网络出错！", Toast.LENGTH_SHORT)
                    .show();
        }
        // Runs synchronously on the caller's thread after the attempt.
        if (runnable != null) {
            runnable.run();
        }
    }


    /**
     * Treats only an HTTP 200 response as reachable. Any exception leaves the result false, such
     * as a malformed URL, a timeout, or a non-HTTP URL failing the cast. The call does blocking
     * network I/O, and the connection is released in finally.
     */
    public static boolean validHostConnected(String serviceUrl) {
        boolean isConnected = false;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(serviceUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Five seconds (5 * 1000 ms) applies to establishing the connection only, not to
            // reading the response.
            conn.setConnectTimeout(5 * 1000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                isConnected = true;
            } else {
                isConnected = false;
            }
            System.out.println("验证网络连接!");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return isConnected;
    }

    @RequiresPermission(Manifest.permission.CHANGE_WIFI_STATE)
    public static boolean turnOnWifi(Context context) {
        return toggleWifi(context, true);
    }

    @RequiresPermission(Manifest.permission.CHANGE_WIFI_STATE)
    public static boolean turnOffWifi(Context context) {
        return toggleWifi(context, false);
    }

    /**
     * With a null context, this returns false without touching Wi-Fi; otherwise it returns
     * whatever setWifiEnabled reports.
     */
    @RequiresPermission(Manifest.permission.CHANGE_WIFI_STATE)
    private static boolean toggleWifi(Context context, boolean turnOn) {
        boolean succeeded = false;
        if (context != null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            succeeded = wm.setWifiEnabled(turnOn);
        }
        return succeeded;
    }
}
