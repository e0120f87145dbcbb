// A STAND-IN for iFlytek's Setting (com.iflytek.cloud), which is not served: the SDK's switches.
// This stand-in sends nothing anywhere, so the location switch is only kept.
package com.iflytek.cloud;

public class Setting {
    private static boolean locationEnable;

    public static void setLocationEnable(boolean enable) {
        locationEnable = enable;
    }
}
