/*
 * Builds and shows simple alert dialogs. One has two caller-coloured buttons whose clicks go to a
 * listener together with the dialog. The other is a fixed mobile-data warning, posted to the
 * activity's UI thread before it is built.
 */
package com.pelmebex.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

public class AlertDialogUtils {
    public interface DialogTwoListener {
        void onClickLeft(Dialog dialog);

        void onClickRight(Dialog dialog);
    }

    /** Shows msg with a left and a right button (text colours as colour resources); returns the shown dialog. */
    public static Dialog showTwoButtonDialog(Activity activity, String left, String right, String msg,
                                             int leftColorRes, int rightColorRes, final DialogTwoListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(msg).create();
        // The left text goes on the negative button and the right text on the positive one; both
        // callbacks pass the AlertDialog itself rather than the interface handed to onClick.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, left, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onClickLeft(dialog);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, right, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onClickRight(dialog);
            }
        });
        dialog.setOwnerActivity(activity);
        dialog.show();
        // Colours are set only after show(), since the dialog's buttons are created when it is
        // shown and getButton returns null before that.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, leftColorRes));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, rightColorRes));
        return dialog;
    }

    /** Asks before downloading over mobile data; shown on the main thread whatever the caller's thread. */
    public static void show4GTipDialog(final Activity activity, final DialogInterface.OnClickListener ok,
                                       final DialogInterface.OnClickListener cancel) {
        // runOnUiThread runs the block at once when already on the UI thread; otherwise it posts
        // it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("当前使用的是移动网络，继续下载将消耗流量，是否继续？")
                        .setPositiveButton("继续下载", ok)
                        .setNegativeButton("取消", cancel)
                        .show();
            }
        });
    }
}
