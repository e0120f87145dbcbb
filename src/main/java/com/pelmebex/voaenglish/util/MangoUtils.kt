package com.pelmebex.voaenglish.util

import android.content.Context
import android.content.Intent

object MangoUtils {

    @JvmStatic
    fun md5(text: String): String = com.valtalia.net.util.MangoUtils.md5(text)

    /**
     * Starts a service of the app (player, download). The callers start it from a screen in
     * front, where a plain start is allowed on every version.
     */
    @JvmStatic
    fun startService(context: Context, intent: Intent) {
        context.startService(intent)
    }
}
