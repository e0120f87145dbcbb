package com.pelmebex.voaenglish.audio.ui.service;

import android.app.Activity;

import com.valtalia.base.utils.AlertUtil;
import com.valtalia.net.util.NetworkUtil;

public class AudioPlayUtil {
    /** Shows message, or the no-network message when there is no connection. */
    public static void showMessageWithCheckNet(Activity activity, String message) {
        AlertUtil.showDeftToast(activity, NetworkUtil.isConnectInternet(activity) ? message : "网络连接失败，请检查网络");
    }
}
