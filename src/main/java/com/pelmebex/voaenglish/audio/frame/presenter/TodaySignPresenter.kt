package com.pelmebex.voaenglish.audio.frame.presenter

import com.pelmebex.common.base.BasePresenter
import com.pelmebex.voaenglish.audio.frame.view.TodaySignView
import com.pelmebex.voaenglish.manager.SignInManager

/** The daily sign-in screen's presenter. */
class TodaySignPresenter : BasePresenter<TodaySignView>() {
    /** Asks for the sign-in totals (getdailyattendance) unless today's are already there. */
    fun initData() {
        SignInManager.getInstance().checkSign()
    }
}
