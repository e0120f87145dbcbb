// A STAND-IN for iFlytek's SpeechUtility (com.iflytek.cloud), which is not served: the SDK's entry,
// created once with the app's parameters ("appid=..."); this stand-in only keeps them.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) utility = new SpeechUtility(params);
        return utility;
    }
}
