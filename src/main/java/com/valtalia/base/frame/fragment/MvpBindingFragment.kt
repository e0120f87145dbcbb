package com.valtalia.base.frame.fragment

import androidx.databinding.ViewDataBinding
import com.pelmebex.common.ui.fragment.MvpBaseFragment
import com.pelmebex.common.ui.widget.BaseMvpView
import com.valtalia.base.frame.mosby.delegate.MvpPresenter

/** The library's name for the binding MVP fragment; MvpBaseFragment does the work. */
abstract class MvpBindingFragment<V : BaseMvpView, P : MvpPresenter<V>, T : ViewDataBinding> : MvpBaseFragment<V, P, T>()
