/*
 * Callback that receives a finished bitmap; an implementation may throw IOException.
 */
package com.pelmebex.voaenglish.audio.frame.view

import android.graphics.Bitmap
import java.io.IOException

interface GetBitMap {
    @Throws(IOException::class)
    fun getBitMap(bit: Bitmap)
}
