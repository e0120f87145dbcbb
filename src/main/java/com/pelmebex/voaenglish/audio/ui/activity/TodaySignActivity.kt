/*
 * Shows the daily listening sign-in screen. onCreate builds the view and logs one Firebase
 * Analytics event each time the screen is created. onPause stores the read word count through
 * SignInManager.
 */
package com.pelmebex.voaenglish.audio.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.google.firebase.analytics.FirebaseAnalytics
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.presenter.TodaySignPresenter
import com.pelmebex.voaenglish.audio.frame.view.TodaySignView
import com.pelmebex.voaenglish.databinding.ActivityTodaySignBinding
import com.pelmebex.voaenglish.manager.SignInManager

class TodaySignActivity : MvpBaseActivity<TodaySignView, TodaySignPresenter, ActivityTodaySignBinding>(), View.OnClickListener {
    companion object {
        fun newInstance(context: Activity) {
            context.startActivity(Intent(context, TodaySignActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_today_sign
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mvpView.initView()
        val bundle = Bundle()
        // The event name is also sent as the "value" parameter, and the view's mActivity is the
        // context used to get the Firebase instance.
        bundle.putString("value", "listen_attendance_view_appear")
        FirebaseAnalytics.getInstance(mvpView.mActivity).logEvent("listen_attendance_view_appear", bundle)
    }

    override fun onClick(v: View?) {

    }

    override fun onPause() {
        super.onPause()
        // This runs every time the screen leaves the foreground, not only when it closes, so the
        // count is saved repeatedly.
        SignInManager.getInstance().saveReadWordCount()
    }

    override fun onBackPressed() {
        finish()
    }
}
