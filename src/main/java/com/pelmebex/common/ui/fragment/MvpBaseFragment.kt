/*
 * Base MVP fragment that registers its view and presenter as lifecycle observers when attached,
 * and inflates a data-binding layout from layoutId in onCreateView. The binding field can only be
 * read after onCreateView has run.
 */
package com.pelmebex.common.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleObserver

import com.pelmebex.common.ui.widget.BaseMvpView
import com.valtalia.base.frame.fragment.MvpFragment
import com.valtalia.base.frame.mosby.delegate.MvpPresenter

/**
 * Description: MVP_Fragment基类
 */
abstract class MvpBaseFragment<V : BaseMvpView, P : MvpPresenter<V>, T : ViewDataBinding> :
        MvpFragment<V, P>() {

    lateinit var binding: T

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (mvpView is LifecycleObserver) {
            lifecycle.addObserver(mvpView)
        }

        // Copied to a local so the smart cast to LifecycleObserver holds for the addObserver call.
        val presenter=presenter
        if(presenter is LifecycleObserver){
            lifecycle.addObserver(presenter)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        binding =
                DataBindingUtil.inflate(
                        inflater,
                        layoutId,
                        container,
                        false
                )
        return binding.root
    }
}
