package com.fenrito.android.platform.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.alrolix.android.trace.util.StateUtils;

/**
 * 设备信息. Phone identifiers need READ_PHONE_STATE, which newer systems refuse to ordinary
 * apps; then these give the fallback or null instead of throwing.
 */
public class MobileInfo {

    /**
     * 取设备唯一编码, or the Wi-Fi MAC when there is none or it is refused; may be null.
     */
    public static String getImeiCode(Context context) {
        try {
            return StateUtils.getImeiCode(context);
        } catch (SecurityException e) {
            return StateUtils.getMacCode(context);
        }
    }

    /**
     * 取SIM卡的IMSI; null when there is no SIM or it is refused.
     */
    public static String getImsiCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
