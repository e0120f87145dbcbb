/*
 * Gives the height in pixels that the activity's default display reports, filled into a fresh
 * DisplayMetrics on each call.
 */
package com.pelmebex.common.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
