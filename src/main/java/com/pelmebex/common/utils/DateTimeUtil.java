package com.pelmebex.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** A past moment (epoch ms as text) as 刚刚 / N分钟前 / N小时前 / 昨天, or its date when older. */
    public static String formatFriendly(String millis) {
        long time = Long.parseLong(millis);
        long gap = System.currentTimeMillis() - time;
        if (gap < MINUTE) return "刚刚";
        if (gap < HOUR) return gap / MINUTE + "分钟前";
        if (gap < DAY) return gap / HOUR + "小时前";
        if (gap < 2 * DAY) return "昨天";
        return format("yyyy-MM-dd", new Date(time));
    }

    /** A duration in ms as mm:ss. */
    public static String generateTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Today as yyyy-MM-dd. */
    public static String getCurrentTime() {
        return format("yyyy-MM-dd", new Date());
    }

    /** This month as yyyy-MM. */
    public static String getCurrentMonthTime() {
        return format("yyyy-MM", new Date());
    }

    /** Whole calendar days from start to end. */
    public static int getGapCount(Date start, Date end) {
        return (int) Math.round((startOfDay(end) - startOfDay(start)) / (double) DAY);
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Month and day, as MM月dd日. */
    public static String strMD(Date date) {
        return format("MM月dd日", date);
    }
}
