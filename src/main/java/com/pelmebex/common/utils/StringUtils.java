package com.pelmebex.common.utils;

public class StringUtils {
    /** Today's date, as a per-day key. */
    public static String getDate() {
        return DateTimeUtil.getCurrentTime();
    }
}
