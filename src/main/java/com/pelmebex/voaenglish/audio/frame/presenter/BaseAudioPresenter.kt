package com.pelmebex.voaenglish.audio.frame.presenter

import com.pelmebex.common.base.BasePresenter
import com.pelmebex.voaenglish.audio.frame.view.AudioView
import com.valtalia.base.frame.mosby.delegate.MvpView

/**
 * Presenter base of the audio screens (and of the colour-mode screen).
 */
open class BaseAudioPresenter<V : MvpView> : BasePresenter<V>() {
    /** Moves the playback to position (ms) when the attached view plays audio. */
    open fun seekTo(position: Long) {
        (view as? AudioView)?.seekTo(position)
    }
}
