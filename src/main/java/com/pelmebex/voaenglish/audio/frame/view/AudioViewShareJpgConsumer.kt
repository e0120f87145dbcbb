/*
 * Shares an image for the current title, reusing a saved JPEG when it can. It first reads a file
 * path stored in shared preferences under the presenter's title plus "ShareImg". If that file
 * exists and decodes, the bitmap is shared at once. Otherwise it creates a new JPEG with a random
 * name under the app's files directory. It then asks the audio view for a bitmap through a
 * GetBitMap callback, compresses it into the file, stores the path under the same key and shares
 * the bitmap. The emitted integer is unused.
 */
package com.pelmebex.voaenglish.audio.frame.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.valtalia.base.utils.FileUtils
import io.reactivex.functions.Consumer
import java.io.File
import java.io.FileOutputStream
import java.util.Random
import java.util.UUID

internal class AudioViewShareJpgConsumer<T>(private val audioView: AudioView, private val context: Context) : Consumer<Int> {
    override fun accept(integer: Int) {

        //首先读取sp 是否有存储 本地是否有存储的文件
        var fileImagePath: String?
        fileImagePath = SharedPreferencesHelper.getInstance(context).getValue(audioView.mActivity.presenter.title + "ShareImg")

        // An empty or missing stored path skips the saved file and goes straight to building a new
        // image.
        if (!TextUtils.isEmpty(fileImagePath)) {
            //判断文件是否存在
            val fileImage = File(fileImagePath!!)
            if (fileImage.exists()) {
                try {
                    val bitMap = BitmapFactory.decodeFile(fileImagePath)
                    // If decoding yields null or runs out of memory, control falls through to
                    // regeneration below; an out-of-memory error is also logged as an analytics
                    // event.
                    if (bitMap != null) {
                        audioView.shareImg(bitMap)
                        return
                    }
                } catch (e: OutOfMemoryError) {
                    val params = Bundle()
                    params.putString(FirebaseAnalytics.Param.VALUE, "trycatchoom")
                    FirebaseAnalytics.getInstance(audioView.mActivity).logEvent("trycatchoom", params)
                    System.gc()
                }

            }
        }

        val id = UUID.randomUUID().toString()
        val r = Random()
        val nextInt = r.nextInt(Integer.MAX_VALUE)
        try {
            val shareDir = context.filesDir.absolutePath + File.separator + "share_img"
            FileUtils.createOrExistsDir(shareDir)
            fileImagePath = shareDir + File.separator + id + "_" + nextInt + ".jpg"

            val file = File(fileImagePath)
            val out = FileOutputStream(file)

            audioView.createShareBitmap(object : GetBitMap {
                override fun getBitMap(bit: Bitmap) {
                    try {
                        bit.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Closing the stream, storing the path and sharing all sit in finally, so
                        // they run whether or not compression threw.
                        out.flush()
                        out.close()
                        SharedPreferencesHelper.getInstance(context).setValue(audioView.mActivity.presenter.title + "ShareImg", fileImagePath)
                        audioView.shareImg(bit)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
