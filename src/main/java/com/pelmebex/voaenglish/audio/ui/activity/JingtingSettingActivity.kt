/*
 * Hosts a listening settings screen whose visible setup is done by the view's initView. The
 * activity only wires the MVP view, presenter and binding. Its click, resume and finish overrides
 * add nothing, and back calls finish directly.
 */
package com.pelmebex.voaenglish.audio.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.presenter.JingTingSettingPresenter
import com.pelmebex.voaenglish.audio.frame.view.JingtingSettingView
import com.pelmebex.voaenglish.databinding.ActivityJingtingSettingBinding

class JingtingSettingActivity : MvpBaseActivity<JingtingSettingView, JingTingSettingPresenter, ActivityJingtingSettingBinding>(), View.OnClickListener {
    override fun getLayoutId() = R.layout.activity_jingting_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mvpView.initView()
    }

    override fun onClick(v: View?) {

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun finish() {
        super.finish()
    }
    companion object {

        /**
         * Accepts any Context and passes no extras, so the screen starts with no data from the
         * caller.
         */
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, JingtingSettingActivity::class.java))
        }
    }

}
