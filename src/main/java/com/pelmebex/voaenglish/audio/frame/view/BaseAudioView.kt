/*
 * Base for audio screens that gives adapters a click listener which seeks the subclass's presenter
 * to the tapped item's chapter start.
 */
package com.pelmebex.voaenglish.audio.frame.view

import android.view.View
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.voaenglish.audio.frame.model.AudioInfo
import com.pelmebex.voaenglish.audio.frame.presenter.BaseAudioPresenter
import com.valtalia.base.frame.mosby.delegate.MvpView
import com.valtalia.lib_base.adapter.KtAdapter

abstract class BaseAudioView<V : MvpView> : BaseMvpView {

    //适配器 点击监听事件
    val adapterViewClickListener: KtAdapter.OnAdapterViewClickListener<AudioInfo> = object : KtAdapter.OnAdapterViewClickListener<AudioInfo> {
        override fun onViewClick(v: View?, program: AudioInfo) {
            // The start time is multiplied by 1000 before seeking, so 12.5 becomes 12500. A
            // missing chapter or start time seeks to 0.
            getPresenter().seekTo(((program.audioEnglishChapterInfo?.startTime ?: 0.0) * 1000).toLong())
        }
    }

    abstract fun getPresenter(): BaseAudioPresenter<V>

}
