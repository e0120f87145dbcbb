package com.pelmebex.common.utils;

import android.os.SystemClock;

public class DoublePressed {
    private static long lastPress;

    /**
     * True when this press comes within interval ms of the previous one (a repeat to ignore).
     * reset: forget the previous press first, so this one counts as a first press.
     */
    public static boolean onDoublePressed(boolean reset, long interval) {
        long now = SystemClock.elapsedRealtime();
        boolean repeat = !reset && lastPress != 0 && now - lastPress < interval;
        lastPress = now;
        return repeat;
    }
}
