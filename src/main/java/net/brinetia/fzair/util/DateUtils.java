/*
 * Date helpers built on SimpleDateFormat and Calendar in the default locale and time zone. They
 * parse and format strings, shift dates by years, months and days, compare yyyy-MM-dd strings, and
 * turn a date string into a short Chinese weekday. The weekday path chains getChineseWeekdayOf to
 * getWeekdayNameOf, parseDate, getWeekdayName and toChineseWeekday. Each method creates its own
 * formatter rather than sharing one. Parse failures are printed and usually lead to null or false.
 */
package net.brinetia.fzair.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>
 * 日期工具类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

    /**
     * 将Date类型的时间按照指定的格式转换成String类型
     *
     * @param date    date
     * @param pattern String
     * @return the time formatted String
     */
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 获取指定日期的星期别名
     *
     * @param date the date
     * @return the weekday name of the date
     */
    public static String getWeekdayName(Date date) {
        // The full weekday name comes from the default locale, so only a Chinese locale produces
        // the names that toChineseWeekday maps.
        return new SimpleDateFormat("EEEE").format(date);
    }

    /**
     * 将yyyy-MM-dd格式的String类型日期转换成星期几（从“星期一”到“星期天”）
     *
     * @param deatime String
     * @return Chinese weekday name
     */
    public static String getWeekdayNameOf(String deatime) {
        return getWeekdayName(parseDate(deatime, "yyyy-MM-dd"));
    }

    /**
     * 根据指定的时间计算其星期几（从“星期一”到“星期天”）
     *
     * @param deatime String 时间
     * @return Chinese weekday name
     */
    public static String getChineseWeekdayOf(String deatime) {
        return toChineseWeekday(getWeekdayNameOf(deatime));
    }

    /**
     * 根据指定的时间格式将String类型的时间转换成Date类型
     *
     * @param time    String
     * @param pattern String
     * @return Date类型时间
     */
    public static Date parseDate(String time, String pattern) {
        Date deatime = null;
        // Any eight-character input is parsed as yyyyMMdd whatever pattern was passed, so compact
        // dates also work for the yyyy-MM-dd callers. The result stays null when parsing fails.
        if ((time.length()) == 8) {
            pattern = "yyyyMMdd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            deatime = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return deatime;
    }

    /**
     * 给指定的时间增加指定的年数、月数和天数
     *
     * @param deatime Date
     * @return Date
     */
    public static Date addDate(Date deatime, int addYears, int addMonths, int addDays) {
        Calendar gc = Calendar.getInstance();
        gc.setTime(deatime);
        // The fields are added in order: year, then month, then day. Calendar clamps the day of
        // month after the month step, so adding one month to the 31st gives the last day of a
        // 30-day month before the days are applied.
        gc.add(Calendar.YEAR, addYears);
        gc.add(Calendar.MONTH, addMonths);
        gc.add(Calendar.DAY_OF_MONTH, addDays);
        return gc.getTime();
    }

    /**
     * 给指定的时间（yyyy-MM-dd的格式）增加指定的年数、月数和天数
     *
     * @param datetime yyyy-MM-dd 格式
     * @return Date
     */
    public static Date addDateString(String datetime, int addYears, int addMonths, int addDays) {
        return addDate(parseDate(datetime, "yyyy-MM-dd"), addYears, addMonths, addDays);
    }

    /**
     * Maps the seven full names 星期一 to 星期日 to their short forms 周一 to 周日. Any other text, such as
     * an English weekday name, is returned unchanged.
     */
    public static String toChineseWeekday(String chineseDate) {
        if (chineseDate.equals("星期一"))
            chineseDate = "周一";
        else if (chineseDate.equals("星期二"))
            chineseDate = "周二";
        else if (chineseDate.equals("星期三"))
            chineseDate = "周三";
        else if (chineseDate.equals("星期四"))
            chineseDate = "周四";
        else if (chineseDate.equals("星期五"))
            chineseDate = "周五";
        else if (chineseDate.equals("星期六"))
            chineseDate = "周六";
        else if (chineseDate.equals("星期日"))
            chineseDate = "周日";
        return chineseDate;
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean isDateNotAfter(String date1, String date2) {
        Date dt1, dt2;
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            dt1 = sdf1.parse(date1);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            dt2 = sdf2.parse(date2);
            // The comparison is inclusive, so two equal dates return true. A parse failure is
            // logged and ends in false.
            return dt1.getTime() <= dt2.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtil.logError("compare_date(String date1, String date2)", "日期转化错误！");
        }
        return false;
    }

    /**
     * 格式化的月和日 格式：MM-dd
     *
     * @param millis 毫秒时间日期
     * @return formatted Month and Day
     */
    public static String formatMonthDay(String millis) {
        // The string holds epoch milliseconds, so it must parse as a long.
        return new SimpleDateFormat("MM-dd").format(new Date(Long.valueOf(millis)));

    }

    /**
     * 获取系统的时间：
     *
     * @return 毫秒时间日期
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 计算time距离当前还有多少天
     *
     * @param time 过去或未来的某个时间
     * @return 距离当前有多少天
     */
    public static int daysUntil(Date time) {
        Date now = new Date();
        long diff = time.getTime() - now.getTime();
        // Integer division truncates toward zero: 36 hours ahead gives 1, 36 hours behind gives
        // -1, and anything under a day gives 0.
        return (int) (diff / (1000L * 60 * 60 * 24));
    }

    /**
     * 获取当前时间的偏移时间
     *
     * @param addTime 偏移的分钟数
     * @return 时间格式 eg: 11:17
     */
    public static String formatTimeOffset(int addTime) {
        // Minutes become milliseconds: an offset of 15 adds 900000 ms to the current time before
        // it is formatted as HH:mm.
        long addMillis = getCurrentTimeMillis() + addTime * 60 * 1000;
        return new SimpleDateFormat("HH:mm").format(new Date(addMillis));
    }

    /**
     * 转化日期格式
     *
     * @param strTime    时间字符串
     * @param fromFormat 原格式
     * @param toFormat   目标格式
     * @return 按目标格式表示的时间
     */
    public static String convertDateFormat(String strTime, String fromFormat, String toFormat) {
        SimpleDateFormat fromDate = new SimpleDateFormat(fromFormat);
        Date wantTime = null;
        try {
            wantTime = fromDate.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new SimpleDateFormat(toFormat).format(wantTime);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateOrTime(String formatTime, boolean isDate) {
        Date wantDate = new Date();
        // With isDate, the yyyy-MM-dd input is echoed back followed by a space and the weekday
        // name. Otherwise a yyyy-MM-dd HH:mm input is reduced to HH:mm. Either branch falls
        // through to null when parsing fails.
        if (isDate) {
            try {
                DateFormat df_date = new SimpleDateFormat("yyyy-MM-dd");
                wantDate = df_date.parse(formatTime);
                return new SimpleDateFormat("yyyy-MM-dd").format(wantDate) + " " + new SimpleDateFormat("EEEE").format(wantDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                DateFormat df_date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                wantDate = df_date.parse(formatTime);
                return new SimpleDateFormat("HH:mm").format(wantDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
