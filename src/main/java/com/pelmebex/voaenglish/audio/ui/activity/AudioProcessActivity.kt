/*
 * Shows a panel of player options. Each tapped row either closes the panel and posts an EventBus
 * event, or asks the view to open the timer, text size, mode, language or speed choice. The
 * article title lives in a companion field set by newInstance, and isJingTinged reads a per-title
 * SharedPreferences flag keyed by that title. Opening and finishing both play the same
 * preview_activity_in/out transition.
 */
package com.pelmebex.voaenglish.audio.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.presenter.AudioProcessPresenter
import com.pelmebex.voaenglish.audio.frame.view.AudioProcessView
import com.pelmebex.voaenglish.databinding.ActivityAudioProcessBinding
import com.pelmebex.voaenglish.event.JingTingEvent
import com.pelmebex.voaenglish.event.PrintEvent

import org.greenrobot.eventbus.EventBus

class AudioProcessActivity : MvpBaseActivity<AudioProcessView, AudioProcessPresenter, ActivityAudioProcessBinding>(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mvpView.initView()
        binding.setOnClick(this)
    }

    /**
     * Key is the title followed by "TJ", so a title of "News" reads "NewsTJ", defaulting to false;
     * JingtingActivity.saveMask writes the same key pattern with its own title.
     */
    fun isJingTinged(): Boolean {
        return SharedPreferencesHelper.getInstance(this).getBoolean("${AudioProcessActivity.title}" + "TJ", false)

    }

    /**
     * Rows that hand off to another screen call finish() first, so the panel closes before the
     * event is posted or the next activity starts.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.v_top -> finish()
            R.id.print_ll -> {
                finish()
                EventBus.getDefault().post(PrintEvent())
            }
            R.id.jingting_rl -> {
                finish()
                // On the first tap, JingtingNoticeActivity is shown and jingtingShow is saved; the
                // notice's own button posts JingTingEvent. Later taps post JingTingEvent directly.
                val isJingting=SharedPreferencesHelper.getInstance(this).getBoolean("jingtingShow", false);
                if(isJingting)
                    EventBus.getDefault().post(JingTingEvent())
                else{
                    startActivity(Intent(this,JingtingNoticeActivity::class.java))
                    SharedPreferencesHelper.getInstance(this).setValue("jingtingShow",true)
                }
            }
            R.id.rl_time -> mvpView.processTimer()
            R.id.rl_ztdx -> mvpView.processTextSize()
            R.id.rl_mode -> mvpView.processMode()
            R.id.rl_language -> mvpView.processLanguage()
            R.id.rl_ys -> mvpView.processSpeed()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.preview_activity_in, R.anim.preview_activity_out)
    }

    override fun getLayoutId() = R.layout.activity_audio_process

    companion object {
        /**
         * Static, so the last title given to newInstance is shared by every instance until the
         * next call.
         */
        private var title: String = ""
        fun newInstance(context: Activity, title: String) {
            this.title = title
            val intent = Intent()
            intent.setClass(context, AudioProcessActivity::class.java)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.preview_activity_in, R.anim.preview_activity_out)
        }
    }
}
