/*
 * Opens a screen whose setup is handled by its MVP view. newInstance starts it, and onCreate sets
 * the status bar, makes the view the layout's click handler and lets the view initialise.
 */
package com.pelmebex.voaenglish.main.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ActivitySubscribeBinding
import com.pelmebex.voaenglish.main.frame.presenter.SubscribePresenter
import com.pelmebex.voaenglish.main.frame.view.SubscribeView

class SubscribeActivity : MvpBaseActivity<SubscribeView, SubscribePresenter, ActivitySubscribeBinding>() {
    companion object {
        fun newInstance(context: Context) {
            val intent = Intent(context, SubscribeActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_subscribe


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBar(this)
        // The view object itself becomes the binding's onClick variable, so click handlers
        // declared in the layout call into it.
        binding.onClick = mvpView
        mvpView.initView()
    }
}
