/*
 * Presenter for AudioProcessView that adds nothing to BasePresenter.
 */
package com.pelmebex.voaenglish.audio.frame.presenter

import com.pelmebex.common.base.BasePresenter
import com.pelmebex.voaenglish.audio.frame.view.AudioProcessView

class AudioProcessPresenter() : BasePresenter<AudioProcessView>()
