/*
 * Reads screen and resource metrics from a Context: dp-to-pixel conversion, screen-size class
 * checks, orientation, width and height percentages, sp-based dimension values and the physical
 * diagonal. All but the diagonal come from the context's Resources, so they follow that context's
 * configuration. The diagonal uses the real metrics of the default display.
 */
package com.fenrito.android.platform.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 尺寸与屏幕相关的工具
 */
public class DimensionUtils {

    /**
     * dp 转为像素，四舍五入
     */
    public static int dip2Px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 11dp at
        // density 1.5 is 16.5, plus 0.5 gives 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕尺寸类别为 XLARGE（约 10 寸及以上）
     */
    public static boolean isLargeTablet(Context context) {
        // The size constants rise from small to xlarge, so >= compares categories.
        return screenSize(context) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * 屏幕尺寸类别至少为 LARGE（约 7 寸及以上）
     */
    public static boolean isTablet(Context context) {
        return screenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static int screenSize(Context context) {
        // screenLayout packs other flags alongside the size, so only the size bits are kept.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕宽度的百分比（像素）
     *
     * @param percent 百分比，如 30 表示 30%
     */
    public static int getScreenWidth(Context context, int percent) {
        // Multiplying before dividing keeps precision: 1080px at 30 gives 324, where 30/100 first
        // would be 0.
        return getScreenWidth(context) * percent / 100;
    }

    /**
     * 屏幕高度的百分比（像素）
     *
     * @param percent 百分比，如 30 表示 30%
     */
    public static int getScreenHeight(Context context, int percent) {
        return context.getResources().getDisplayMetrics().heightPixels * percent / 100;
    }

    /**
     * 获取 xml 中定义的尺寸数值（以 sp 计，可直接用于 TextView.setTextSize(float)）
     */
    public static float getXmlDef(Context context, int dimenId) {
        // getDimension returns pixels, and dividing by scaledDensity turns them into sp: 30px at
        // scaledDensity 2.0 gives 15.
        return context.getResources().getDimension(dimenId) / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 屏幕对角线的物理尺寸（英寸），按整个显示区域（含系统栏）计算
     */
    public static double getScreenPhysicalInch(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics covers the whole display, including areas that system bars use.
        wm.getDefaultDisplay().getRealMetrics(dm);
        // xdpi and ydpi are physical dots per inch on each axis, so each quotient is in inches:
        // 1080/400 = 2.7 and 1920/400 = 4.8, which gives a diagonal of about 5.51.
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        return Math.sqrt(w * w + h * h);
    }
}
