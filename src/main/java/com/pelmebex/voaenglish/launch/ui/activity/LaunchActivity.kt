package com.pelmebex.voaenglish.launch.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ActivityLaunchBinding
import com.pelmebex.voaenglish.launch.frame.view.LaunchView
import com.pelmebex.voaenglish.main.frame.presenter.MainPresenter

/** The splash, the app's launcher: after its timer it opens the home screen or, on the first run, the consent screen. */
class LaunchActivity : MvpBaseActivity<LaunchView, MainPresenter<LaunchView>, ActivityLaunchBinding>(), View.OnClickListener {
    var dialog: Dialog? = null

    override fun getLayoutId() = R.layout.activity_launch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mvpView.initView()
    }

    override fun onClick(v: View?) {
        mvpView.click()
    }

    companion object {
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, LaunchActivity::class.java))
        }
    }
}
