/*
 * Reports whether the device runs API level 29 (Android 10) or newer.
 */
package com.pelmebex.common.utils;

import android.os.Build;

public class AndroidQUtil {
    /** Android 10 (Q) or later. */
    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
