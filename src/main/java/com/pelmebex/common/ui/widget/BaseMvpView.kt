package com.pelmebex.common.ui.widget

import androidx.lifecycle.LifecycleObserver
import com.valtalia.base.frame.mosby.delegate.MvpView

/**
 * A screen's view logic; it follows its host's lifecycle.
 */
interface BaseMvpView : MvpView, LifecycleObserver {
    fun initView()
}
