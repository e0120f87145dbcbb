/*
 * Shows the subscription list for one tab item, reusing the main secondary view and presenter. The
 * item travels through a static companion field, while the title and position go as intent extras.
 * onCreate closes the screen at once if the field is empty; otherwise it binds the item at index 0
 * and then sets the position.
 */
package com.pelmebex.voaenglish.audio.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ActSubscribeBinding
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.main.frame.presenter.MainSecondaryPresenter
import com.pelmebex.voaenglish.main.frame.view.MainSecondaryView

/**
 * @描述 临时的订阅列表
 */
class SubscribeTemporaryActivity : MvpBaseActivity<MainSecondaryView, MainSecondaryPresenter, ActSubscribeBinding>() {
    companion object {
        /**
         * Holds the item from newInstance until onCreate reads it, and only the item from the
         * latest call is kept.
         */
        private var data: TabListBeanItem? = null
        fun newInstance(context: Context, item: TabListBeanItem, position: Int) {
            data = item
            Intent().apply {
                setClass(context, SubscribeTemporaryActivity::class.java)
                putExtra("position", position)
                putExtra("title", item.publisherName)
                context.startActivity(this)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_subscribe
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBar(this)
        // The view gets its binding before bindData, since binding the data uses it.
        mvpView.dataBinding = binding.subAct
        // The title falls back to empty text when the extra is missing.
        binding.titleTv.text = intent?.getStringExtra("title") ?: ""
        if (data == null) {
            finish()
        } else {
            mvpView.bindData(0, data!!)
            // The position defaults to 0 when the extra is absent.
            mvpView.setPosition(intent?.getIntExtra("position", 0) ?: 0)
        }
    }

    override fun createView(): MainSecondaryView {
        return MainSecondaryView(this)
    }

    override fun createPresenter(): MainSecondaryPresenter {
        return MainSecondaryPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so the static field does not keep the item after the screen is closed; a
        // rotation keeps it for the recreated screen.
        if (isFinishing) data = null
    }
}
