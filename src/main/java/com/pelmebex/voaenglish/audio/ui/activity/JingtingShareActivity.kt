/*
 * Hosts the share screen. The companion starts it with a plain intent that carries no extras, and
 * onCreate passes all setup to the view supplied by the MVP base class. The screen holds no state
 * of its own, and the back key simply closes it.
 */
package com.pelmebex.voaenglish.audio.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.presenter.JingTingSharePresenter
import com.pelmebex.voaenglish.audio.frame.view.JingtingShareView
import com.pelmebex.voaenglish.databinding.ActivityJingtingShareBinding

class JingtingShareActivity : MvpBaseActivity<JingtingShareView, JingTingSharePresenter, ActivityJingtingShareBinding>
(), View.OnClickListener {
    companion object {
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, JingtingShareActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_jingting_share
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initView is called after super.onCreate, so the base class has already finished its own
        // onCreate setup when the view builds itself.
        mvpView.initView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClick(v: View?) {
    }

    override fun onBackPressed() {
        // Back closes the screen by calling finish() directly, rather than going through the
        // default back handling.
        finish()
    }

    override fun finish() {
        super.finish()
    }
}
