package com.pelmebex.common.utils;

import android.content.res.Resources;

public class PixelsUtil {
    /** dp to whole pixels of this screen, rounded. */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
