package com.pelmebex.common.utils.widget;

import android.os.SystemClock;
import android.view.View;

import java.util.WeakHashMap;

public class ClickUtils {
    private static final WeakHashMap<View, Long> lastClicks = new WeakHashMap<>();

    /** True when view was clicked less than ms ago (the click to drop). */
    public static boolean isFastDoubleClick(int ms, View view) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.put(view, now);
        return last != null && now - last < ms;
    }
}
