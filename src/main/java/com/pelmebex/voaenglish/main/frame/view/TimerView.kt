package com.pelmebex.voaenglish.main.frame.view

import com.pelmebex.common.ui.widget.BaseMvpView

/**
 * A screen that MainPresenter serves with its start timer and permission checks: the home screen
 * and the two launch screens.
 */
interface TimerView : BaseMvpView {
    fun finishTimer() {}
    fun onInterval(time: Long) {}
    fun showPermission(needList: List<String>, requestCode: Int)
    fun showMessage(message: String?)
}
