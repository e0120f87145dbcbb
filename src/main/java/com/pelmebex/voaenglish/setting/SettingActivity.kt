package com.pelmebex.voaenglish.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.pelmebex.common.base.BasePresenter
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ActivitySettingBinding

/** Settings: the agreement and privacy pages, the colour mode. */
class SettingActivity : MvpBaseActivity<SettingView, BasePresenter<SettingView>, ActivitySettingBinding>() {
    override fun getLayoutId() = R.layout.activity_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBar(this)
        binding.onClick = mvpView
        mvpView.initView()
    }

    companion object {
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
