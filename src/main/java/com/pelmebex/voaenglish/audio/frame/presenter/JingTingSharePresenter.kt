package com.pelmebex.voaenglish.audio.frame.presenter

import com.pelmebex.common.base.BasePresenter
import com.pelmebex.voaenglish.audio.frame.view.JingtingShareView

/**
 * The sign-in share screen's presenter: JingtingShareView does the work.
 */
class JingTingSharePresenter : BasePresenter<JingtingShareView>()
