/*
 * Shows a short toast with the given text; no state is kept.
 */
package com.pelmebex.common.utils;

import android.content.Context;
import android.widget.Toast;

public class AlertUtil {
    public static void showDeftToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
