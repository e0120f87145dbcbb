package com.pelmebex.voaenglish.util

import android.content.Context
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.File

object Util {

    /**
     * The folder of one lecture's PDF files, ending with a separator: lecture/<name>/ under the
     * app's external files (its internal files when there is no external storage).
     */
    @JvmStatic
    fun getPdfRootPath(context: Context, name: String): String {
        val root = context.getExternalFilesDir(null) ?: context.filesDir
        return root.path + File.separator + "lecture" + File.separator + name + File.separator
    }

    /** Whether WeChat is installed and new enough for the app's sign-in. */
    @JvmStatic
    fun isWXAppInstalledAndSupported(context: Context): Boolean {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        return api.isWXAppInstalled && api.wxAppSupportAPI >= Build.MIN_SDK_INT
    }
}
