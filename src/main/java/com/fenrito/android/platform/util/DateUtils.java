/*
 * Static date helpers built on SimpleDateFormat and Calendar in the default locale and time zone.
 * They cover parsing and formatting strings, day intervals, date arithmetic, leap years and
 * Chinese relative-time labels. Parsing never returns null for empty or unparseable text; it falls
 * back to the current time. Callers that chain parsing, such as formatDate, getIntervalDays,
 * validDateRationality and handTime, therefore treat bad input as "now". Each call builds its own
 * SimpleDateFormat, so no formatter instance is shared.
 */
package com.fenrito.android.platform.util;

import android.text.TextUtils;
import android.util.SparseArray;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 时间辅助类<br>
 * 已实现：<br>
 * 日期字符串和日期类型互转<br>
 * 日期转换日历<br>
 * 根据日期时间转为时间描述信息,如[刚刚|3分钟前|昨天] <br>
 */
public class DateUtils {

    /**
     * 格式化日期为：yyyyMMdd
     */
    public final static String FORMAT_DATE_NONE = "yyyyMMdd";

    /**
     * 格式化日期为：yyyy-MM-dd
     */
    public final static String FORMAT_DATE_DASH = "yyyy-MM-dd";

    public final static String FORMAT_DATE_SLASH = "yyyy/MM/dd";
    
    /**
     * 格式化日期为：yyyy-MM-dd HH:mm:ss
     */
    public final static String FORMAT_DATE_TIME_S = "yyyy-MM-dd HH:mm:ss";

    public final static String FORMAT_DATE_TIME_M = "yyyy-MM-dd HH:mm";

    public final static String FORMAT_TIME_HMS = "HH:mm:ss";

    public final static String FORMAT_TIME_HM = "HH:mm";

    // 一天中的秒数
    public final static int SECONDS_OF_DAY = 3600 * 24;

    // 一天中的毫秒数
    public final static long MILLIS_OF_DAY = 1000 * 60 * 60 * 24;


    /**
     * A null date returns false. Otherwise the check runs on a default-zone Calendar.
     */
    public static boolean isWeekendDay(Date d){
        if(d == null)
            return false;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return isWeekendDay(c);
    }
    /**
     * 判断时间是否是周末
     * 
     * @param c
     * @return
     */
    public static boolean isWeekendDay(Calendar c) {
        boolean result = false;
        // DAY_OF_WEEK is compared with both weekend constants, so the locale's first day of the
        // week does not matter.
        int dayCode = c.get(Calendar.DAY_OF_WEEK);
        if (dayCode == Calendar.SATURDAY || dayCode == Calendar.SUNDAY) {
            result = true;
        }
        return result;
    }

    /**
     * 日期转换，根据字符串长度选择解析格式
     * 
     * @param dateStr
     * @return
     */

    public static Date parseDate(String dateStr) {
        Date date;
        if (TextUtils.isEmpty(dateStr)) {
            date = new Date();
        } else {
            String dateFormat;
            // The format is picked by trimmed length: 19 characters selects yyyy-MM-dd HH:mm:ss,
            // 16 selects yyyy-MM-dd HH:mm, and 10 selects yyyy-MM-dd.
            int strLength = dateStr.trim().length();
            if (FORMAT_DATE_TIME_S.length() == strLength) {
                dateFormat = FORMAT_DATE_TIME_S;
            } else if (FORMAT_DATE_TIME_M.length() == strLength) {
                dateFormat = FORMAT_DATE_TIME_M;
            } else if (FORMAT_DATE_DASH.length() == strLength) {
                dateFormat = FORMAT_DATE_DASH;
            } else {
                // Any other length also uses yyyy-MM-dd. Because parse ignores trailing text, a
                // longer string that starts with a dash date still parses. Anything else ends in
                // the catch and returns the current time.
                dateFormat = FORMAT_DATE_DASH;
            }
            date = parseDate(dateStr, dateFormat);
        }
        return date;
    }

    /**
     * 转换日期
     * 
     * @param dateStr
     *            欲转换的字符
     * @param format
     *            解析格式
     * 
     * @return
     */
    public static Date parseDate(String dateStr, String format) {
        Date date = null;
        try {
            if (!TextUtils.isEmpty(dateStr)) {
                SimpleDateFormat simpleDate = new SimpleDateFormat(format, Locale.getDefault());
                date = simpleDate.parse(dateStr);
            } else {
                date = new Date();
            }
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * 格式化日期
     * 
     * @param date
     *            欲格式化的日期
     * @param format
     *            使用的格式
     * @return
     */
    public static String formatDate(Date date, String format) {
        SimpleDateFormat simpleDate = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDate.format(date);
    }

    /**
     * 格式化日期字符串
     * 
     * @param dateStr
     *            欲格式化的日期
     * @param oldformat
     *            原日期格式
     * @param format
     *            使用的格式
     * @return
     */
    public static String formatDate(String dateStr, String oldformat, String format) {
        Date date = parseDate(dateStr, oldformat);
        return formatDate(date, format);
    }

    /**
     * 毫秒转成日期字符串
     * 
     * @param milliSecondsTime
     * @return
     */
    public static String formatMilliSeconds(long milliSecondsTime, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        // The long is boxed to a Long, which DateFormat.format(Object) treats as epoch
        // milliseconds.
        return dateFormat.format(milliSecondsTime);
    }

    /**
     * 有效检查日期合理性<br>
     * 可作控件合法性校验
     * 
     * @param start
     * @param end
     * @return
     */
    public static boolean validDateRationality(String start, String end) {
        boolean result = false;
        if (!(TextUtils.isEmpty(start) || TextUtils.isEmpty(end))) {
            // A start without a time gets " 00:00" and an end gets " 23:59", so equal plain dates
            // count as valid. The comparison is strict, so identical start and end times return
            // false.
            Date startDate = parseDate(start + (start.contains(":") ? "" : " 00:00"), FORMAT_DATE_TIME_M);
            Date endDate = parseDate(end + (end.contains(":") ? "" : " 23:59"), FORMAT_DATE_TIME_M);
            if (startDate.before(endDate)) {
                result = true;
            }
        } else {
            // If either side is empty, the range is treated as valid.
            result = true;
        }
        return result;
    }


    /**
     * 获取两个天的天数间隔(已抹除时分秒)
     * 
     * @param first
     * @param another
     * @return
     */
    public static int getIntervalDays(String first, String another) {
        // Both strings must be yyyy-MM-dd; unparseable text counts as today.
        Date firstDate = parseDate(first, FORMAT_DATE_DASH);
        Date anotherDate = parseDate(another, FORMAT_DATE_DASH);
        return getIntervalDays(firstDate, anotherDate);
    }

    /**
     * (已抹除时分秒)
     * 
     * @param first
     * @param another
     * @return
     */
    public static int getIntervalDays(Date first, Date another) {
        Calendar c = Calendar.getInstance();
        c.setTime(first);
        // Hours, minutes and seconds are cleared but milliseconds are not. Rounding absorbs that
        // leftover and a daylight-saving hour: a 23-hour gap gives 82,800,000 / 86,400,000 ≈ 0.96,
        // which rounds to 1.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long firstM = c.getTimeInMillis();

        c.setTime(another);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long secondM = c.getTimeInMillis();
        // abs makes the result non-negative and independent of argument order.
        long dayNum = Math.round(Math.abs(firstM - secondM) / (double) (MILLIS_OF_DAY));
        return (int) dayNum;
    }

    /**
     * 生成流水码
     * 
     * @return
     */
    public static String generateSerialNum() {
        // The result is the 12-character minute timestamp followed by a 36-character random UUID,
        // 48 characters in all.
        String timeStr = formatDate(new Date(), "yyyyMMddHHmm");
        return timeStr + UUID.randomUUID().toString();
    }

    /**
     * 是否是闰年
     * 
     * @param year
     * @return
     */
    public static boolean isLeapYear(int year) {
        boolean ret = false;
        // A year divisible by 4 but not by 100, or divisible by 400, is a leap year. For example,
        // 1900 fails both tests and 2000 passes the second.
        if (year % 4 == 0 && year % 100 > 0) {
            ret = true;
        }
        if (year % 100 == 0 && year % 400 == 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * 特定时间换算
     * 
     * @param date
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static Date getDayBefore(Date date, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        if (date != null)
            c.setTime(date);

        // Fields are set one at a time. Reading MONTH forces the lenient calendar to normalise the
        // day first, so subtracting from day 1 rolls back into the previous month before the month
        // is reduced. A null date starts from now.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - day);
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) - month);
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) - year);
        return c.getTime();
    }

    /**
     * 特定时间换算
     * 
     * @param date
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @return
     */
    public static Date getDateBefore(Date date, int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        if (date != null)
            c.setTime(date);

        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - day);
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) - month);
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) - year);
        // Calendar.HOUR is the 12-hour field. A negative result still rolls back through the
        // lenient calendar, so 5 hours before 2 o'clock lands in the previous half-day.
        c.set(Calendar.HOUR, c.get(Calendar.HOUR) - hour);
        c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) - minute);
        return c.getTime();
    }

    // 返回日期相对今天的描述，如[今天|昨天|3天前|一周后]
    public static String getDayDescription(Date date) {
        // Entries are indexed by day gap 0 to 6. Each '#' is later replaced by 前 or 后, and index 1
        // is switched between yesterday and tomorrow.
        String[] descs = { "今天", "昨天", "#天", "3天#", "4天#", "5天#", "6天#" };

        Date curDate = new Date();
        // The gap is non-negative and counted in calendar days. Direction comes only from
        // comparing the exact instants.
        int intervalDays = DateUtils.getIntervalDays(date, curDate);
        String result;
        if (intervalDays > 60) {
            result = "两个月#";
        } else if (intervalDays > 30) {
            result = "一个月#";
        } else if (intervalDays > 14) {
            result = "两周#";
        } else if (intervalDays >= 7) {
            result = "一周#";
        } else {
            if (curDate.after(date)) {
                descs[1] = "昨天";
            } else {
                descs[1] = "明天";
            }
            // An intervalDays below 7 always indexes within the seven entries. A gap of 0 gives
            // 今天, which has no '#'.
            result = descs[intervalDays];
        }
        // Example: a date 3 days ago gives intervalDays 3, so "3天#" becomes "3天前".
        return result.replace("#", curDate.after(date) ? "前" : "后");
    }

    /**
     * 根据当前之后时间返回描述信息,根据时限不同可动态修改
     * 
     * @param date
     * @return
     */
    public static String parseTimeDesc(Date date) {
        Calendar c = Calendar.getInstance();
        long curMillSec = c.getTimeInMillis();

        // SparseArray keeps keys sorted, so the loop tries the thresholds 60, 3600, 86400 and
        // 345600 seconds in ascending order.
        SparseArray<Object[]> descs = new SparseArray<Object[]>();
        // format + dividerFactor
        descs.put(60, new Object[] { "刚刚", 60 });
        descs.put(3600, new Object[] { "%d分钟前", 60 });
        descs.put(SECONDS_OF_DAY, new Object[] { "%d小时前", 3600 });
        descs.put(345600, new Object[] { "%d天前", SECONDS_OF_DAY });
        c.setTime(date);

        long millis = c.getTimeInMillis();
        long diffSec = (curMillSec - millis) / 1000;
        String desc = "";
        int num = -1;
        for (int i = 0; i < descs.size(); i++) {
            int sec = descs.keyAt(i);
            // The first threshold above the gap wins. Example: diffSec 150 is below 3600, so the
            // factor is 60 and the result is 2, giving "2分钟前". Future dates give a negative
            // diffSec and so "刚刚".
            if (diffSec < sec) { // 在此时间范围中
                Object[] value = descs.valueAt(i);
                desc = (String) value[0];
                int dividerFactor = Integer.valueOf(value[1].toString());
                num = (int) (diffSec / dividerFactor);
                break;
            }
        }
        // An empty desc means the gap reached 345600 seconds (four days), so the plain date is
        // shown instead. "刚刚" has no %d, so String.format returns it unchanged.
        if (TextUtils.isEmpty(desc) && !desc.contains("%d"))
            desc = DateUtils.formatDate(date, "yyyy-MM-dd");
        else
            desc = String.format(desc, num);
        return desc;
    }

    public static String handTime(String time) {
        // Null or blank input returns an empty string.
        if (time == null || "".equals(time.trim())) {
            return "";
        } else {
            String msg = null;
            try {
                // parseDate falls back to now on unparseable text, so such input yields "刚刚"
                // rather than reaching the catch.
                Date date = parseDate(time, FORMAT_DATE_TIME_S);
                long tm = System.currentTimeMillis();// 当前时间
                long tm2 = date.getTime();// 需要格式化的时间
                long diffSec = (tm - tm2) / 1000;
                // Integer division cascades from days to hours to minutes. Example: 7300 seconds
                // gives 0 days, then 7300/3600 = 2, so the result is "2小时前". A future time makes
                // every quotient non-positive and gives "刚刚".
                if (diffSec / SECONDS_OF_DAY > 0) {
                    msg = diffSec / SECONDS_OF_DAY + "天前";// 返回多少天前的信息
                } else if (diffSec / 3600 > 0) {
                    msg = diffSec / 3600 + "小时前";
                } else if (diffSec / 60 > 0) {
                    msg = diffSec / 60 + "分钟前";
                } else {
                    msg = "刚刚";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return msg;
        }
    }

    public static String subjectiveTime(long timeInMillis) {
        final Calendar now = new GregorianCalendar();
        final Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timeInMillis);

        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        String dateTime = "";
        // A different year shows year, month and day, and another day in the same year shows month
        // and day. Today shows H:mm with only the minute padded, e.g. 9:05. MONTH is zero-based,
        // hence the +1.
        if (year != now.get(Calendar.YEAR)) {
            dateTime = ((year + "年") + (month + 1) + "月") + (day + "日");
        } else {
            if ((month != now.get(Calendar.MONTH)) || (day != now.get(Calendar.DAY_OF_MONTH))) {
                dateTime = ((month + 1) + "月") + (day + "日");
            } else {
                final int minute = cal.get(Calendar.MINUTE);
                dateTime = ((cal.get(Calendar.HOUR_OF_DAY) + ":")) + (minute < 10 ? "0" : "") + minute;
            }
        }
        return dateTime;
    }
    
    public static boolean isTheSameDay(Date d1,Date d2){
       // Both checks must pass: the instants are under 24 hours apart, and they fall on the same
       // local day number.
       return Math.abs(d1.getTime() - d2.getTime()) < MILLIS_OF_DAY
                && millis2Day(d1.getTime()) == millis2Day(d2.getTime());
    }

    private static long millis2Day(long millis) {
        // The zone offset at that instant is added before dividing, so the day number follows
        // local midnight rather than UTC midnight.
        return (millis + TimeZone.getDefault().getOffset(millis)) / MILLIS_OF_DAY;
    }
}
