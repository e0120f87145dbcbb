/*
 * Runs a listening check-in screen. newInstance stores the English text, title and sentence count
 * in companion fields, and onCreate gives the text to the presenter before the view is built.
 * Every exit goes through finish: when presenter.check() is true, a non-cancelable dialog offers
 * to stay or leave. Either exit path posts ServiceEvent(2, null, 2, null), sets the presenter's
 * result code and closes. saveMask writes the same title-plus-"TJ" flag that AudioProcessActivity
 * reads.
 */
package com.pelmebex.voaenglish.audio.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.google.firebase.analytics.FirebaseAnalytics
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.presenter.JingTingPresenter
import com.pelmebex.voaenglish.audio.frame.view.JingtingView
import com.pelmebex.voaenglish.databinding.ActivityJingtingBinding
import com.pelmebex.voaenglish.event.ServiceEvent
import com.pelmebex.voaenglish.manager.SignInManager

import org.greenrobot.eventbus.EventBus

class JingtingActivity : MvpBaseActivity<JingtingView, JingTingPresenter, ActivityJingtingBinding>(), View.OnClickListener {
    override fun getLayoutId() = R.layout.activity_jingting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Comes from the companion field set in newInstance; it stays an empty string if the
        // screen is started some other way.
        presenter.english = english
        mvpView.initView()
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.VALUE, "listen_attendance_view_appear")
        FirebaseAnalytics.getInstance(mvpView.mActivity).logEvent("listen_attendance_view_appear", bundle)
    }

    override fun onClick(v: View?) {

    }

    fun saveMask() {
        SharedPreferencesHelper.getInstance(this).setValue("${JingtingActivity.title}" + "TJ", true)
    }

    /**
     * Saves the word count through SignInManager each time the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        SignInManager.getInstance().saveReadWordCount()
    }

    /**
     * Routes back presses through finish so the same check and dialog apply.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun finish() {
        if (presenter.check()) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("完成五个句子才能打卡哦")
            builder.setMessage("每天进步一点点，坚持带来大改变")
            builder.setCancelable(false)
            builder.setPositiveButton("坚持学习") { dialog, which -> dialog.dismiss() }
            builder.setNegativeButton("放弃习惯") { dialog, which ->
                EventBus.getDefault().post(ServiceEvent(2, null, 2, null))
                setResult(presenter.resultCode)
                dialog.dismiss()
                // Calls super.finish to skip this override, which would otherwise run the check
                // and show the dialog again.
                super.finish()
            }
            builder.create().show()
        } else {
            EventBus.getDefault().post(ServiceEvent(2, null, 2, null))
            setResult(presenter.resultCode)
            super.finish()
        }
    }

    companion object {
        private var english: String = ""
        private var title: String = ""
        /**
         * Defaults to 5 and is replaced on each launch through setSize in newInstance.
         */
        private var size = 5
        fun getSize(): Int {
            return size
        }

        fun setSize(size: Int) {
            this.size = size
        }

        /**
         * Companion fields are assigned before starting, and the activity starts for a result, so
         * the caller receives presenter.resultCode set in finish under the given requestCode.
         */
        fun newInstance(context: Activity, requestCode: Int, data: String, title: String, size: Int) {
           JingtingActivity.title=title
            setSize(size)
            english = data
            context.startActivityForResult(Intent(context, JingtingActivity::class.java), requestCode)
        }
    }
}
