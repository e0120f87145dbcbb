package com.valtalia.base.frame.activity

import androidx.databinding.ViewDataBinding
import com.pelmebex.common.base.BasePresenter
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.ui.widget.BaseMvpView

/** The library's name for the binding MVP activity; MvpBaseActivity does the work. */
abstract class MvpBindingActivity<V : BaseMvpView, P : BasePresenter<V>, T : ViewDataBinding> : MvpBaseActivity<V, P, T>()
