/*
 * Wraps Toast for one-line messages: each call makes and shows a new toast on the given context,
 * with the short or the long duration.
 */
package com.valtalia.base.utils;

import android.content.Context;
import android.widget.Toast;

public class AlertUtil {
    public static void showDeftToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** A failure stays on screen longer. */
    public static void showFailedToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
