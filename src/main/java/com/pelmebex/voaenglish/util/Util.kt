package com.pelmebex.voaenglish.util

import android.content.Context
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
}
