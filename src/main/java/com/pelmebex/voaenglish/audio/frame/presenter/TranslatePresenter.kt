package com.pelmebex.voaenglish.audio.frame.presenter

import com.pelmebex.common.base.BasePresenter
import com.pelmebex.voaenglish.audio.frame.view.TranslateView

/**
 * The word card's presenter: TranslateView does the work (show, pronounce, add to the word book).
 */
class TranslatePresenter : BasePresenter<TranslateView>()
