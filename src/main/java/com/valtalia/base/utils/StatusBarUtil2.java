/*
 * Static pass-through to StatusBarUtil of the common module, so callers of this package reach the
 * same status bar calls.
 */
package com.valtalia.base.utils;

import android.app.Activity;

import com.pelmebex.common.utils.StatusBarUtil;

public class StatusBarUtil2 {
    public static void setTransparentForWindow(Activity activity) {
        StatusBarUtil.setTransparentForWindow(activity);
    }

    public static void addTranslucentView(Activity activity, int alpha) {
        StatusBarUtil.addTranslucentView(activity, alpha);
    }
}
