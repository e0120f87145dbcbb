/*
 * Builds the parts of a share image when the stream emits: a full-size white background, a top
 * view and a bottom view, each created by the audio view and handed back through the reference
 * holders that the caller also keeps.
 */
package com.pelmebex.voaenglish.audio.frame.view

import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class AudioViewShareBitmapConsumer<T>(private val audioView: AudioView, private val bg: Ref.ObjectRef<View>, private val top: Ref.ObjectRef<View>, private val topHeight:Int, private val bottom: Ref.ObjectRef<View>, private val bottomHeight:Int) : Consumer<Int> {

    override fun accept(integer: Int) {
        audioView.logCheckThread("1")
        bg.element = View(audioView.mActivity)
        bg.element!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        bg.element!!.setBackgroundColor(Color.WHITE)

        //上一部分
        top.element = audioView.createTop(topHeight)

        //创建下一部分view
        bottom.element = audioView.createBottom(bottomHeight)
        //设置下一部分位置
        bottom.element!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomHeight)

    }



}
