/*
 * Presenter for the color-mode screen, adding nothing to BaseAudioPresenter.
 */
package com.pelmebex.voaenglish.launch.ui.colormode

import com.pelmebex.voaenglish.audio.frame.presenter.BaseAudioPresenter

class ColorModePresenter : BaseAudioPresenter<ColorModeView>()
