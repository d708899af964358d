/*
 * Holds one air quality reading that Gson builds from JSON, with each key mapped to a field by
 * @SerializedName and all numbers kept as strings. Besides plain accessors, it derives two display
 * values: a relative time text from the update time and a color from the index value.
 */
package com.alrolix.supervise.gty.bean;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.fenrito.android.platform.util.DateUtils;

import java.util.Date;

public class AqiModel {
    @SerializedName("city_name")
    private String cityName;// 城市名称
    @SerializedName("aqi")
    private String value;// 质量指数
    @SerializedName("LEVEL")
    private String level; // 质量等级
    @SerializedName("primary_pollutant")
    private String principalFactor; // 主要污染物
    @SerializedName("pm2_5")
    private String pm25; // pm2.5浓度
    @SerializedName("time_point")
    private String time;// 更新时间
    @SerializedName("tips")
    private String tips;// 城建环保局统一描述

    public String getCityName() {
        return cityName;
    }

    public String getValue() {
        return value;
    }

    public String getLevel() {
        return level;
    }

    /**
     * Returns "-" when the field is null or empty, so a missing primary pollutant never shows as
     * blank; the other getters return raw, possibly null values.
     */
    public String getPrincipalFactor() {
        return TextUtils.isEmpty(principalFactor) ? "-" : principalFactor;
    }

    public String getPm25() {
        return pm25;
    }

    public String getTime() {
        return time;
    }

    public String getTips() {
        return tips;
    }


    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setPrincipalFactor(String principalFactor) {
        this.principalFactor = principalFactor;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTimeDesc() {
        // Returned as is whenever time is null or empty.
        String result = "1小时前";
        if(!TextUtils.isEmpty(time)){
            Date date = null;
            try {
                date = DateUtils.parseDate(time,"yyyy-MM-dd HH:mm:ss");
            } catch (Exception e) {
                e.printStackTrace();
                // If the text does not match yyyy-MM-dd HH:mm:ss, the current moment is used, so
                // the description is based on now instead of failing.
                date = new Date();
            }
            result = DateUtils.parseTimeDesc(date);
        }
        return result;
    }

    public int getPowerColor() {
        int[] colorRange = new int[] { 50, 100, 150, 200, 300, 500 };
        String[] colors = new String[] { "16d215", "ff6d00", "ff7e00",
                "fe0000", "98004b", "7e0123" };

        // value must be a whole-number string; null, empty or decimal text such as 85.5 makes
        // parseInt throw, and nothing here catches it.
        int v = Integer.parseInt(value);
        int color = Color.BLUE;
        // Bounds are inclusive upper limits checked in order. For example, value 120 passes 50 and
        // 100 and stops at 150, giving #ff7e00; anything above 500 leaves Color.BLUE.
        for (int i = 0; i < colorRange.length; i++) {
            if (v <= colorRange[i]) {
                color = Color.parseColor("#" + colors[i]);
                break;
            }
        }
        return color;
    }

}
