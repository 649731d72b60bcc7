/*
 * Formatting, parsing and arithmetic helpers built on Calendar and SimpleDateFormat, all in the
 * device's default time zone. A new formatter is created on each call rather than shared.
 */
package top.bdz.buduozhuan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @Description: 日期工具类
 */
public class DateUtil {

    /**
     * 今天，yyyy-MM-dd
     */
    public static String getCurrentDate() {
        return getSpecifyDate(new Date(), "yyyy-MM-dd");
    }

    public static String getSpecifyDate(Date date, String pattern) {
        // Locale.CHINA fixes month names, weekday names and digits whatever the device language
        // is.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static Date getDateByPattern(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
    }

    /**
     * 今天前后 offset 天的此刻，负数为之前
     */
    public static Date getPreviousOrNextDaysOfNow(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.getTime();
    }

    public static int getHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * 两个时间相差的天数
     */
    public static String getDatePoor(Date endDate, Date startDate) {
        // Counts whole days by truncating the millisecond difference, e.g. 36 hours gives 1. A
        // negative gap truncates toward zero, so -36 hours gives -1.
        long days = (endDate.getTime() - startDate.getTime()) / (24L * 60 * 60 * 1000);
        return String.valueOf(days);
    }

    /**
     * 毫秒数显示为 时:分:秒
     */
    public static String getGapTime(long millis) {
        // Negative input is clamped to 0. For example, 3,725,000 ms → 3725 s → 01:02:05. Hours do
        // not wrap at 24, so 90,000 s prints 25:00:00.
        long seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * 今天 22 点
     */
    public static Date get22DataToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 22);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 明天 22 点
     */
    public static Date getNext22DataToday() {
        Calendar calendar = Calendar.getInstance();
        // Adds one calendar day to today's 22:00, which keeps the local time at 22:00 even across
        // a daylight-saving change.
        calendar.setTime(get22DataToday());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }
}
