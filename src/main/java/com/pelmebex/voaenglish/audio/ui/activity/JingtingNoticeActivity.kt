/*
 * Full-screen notice with a transparent status bar whose single button posts JingTingEvent on
 * EventBus and then closes. AudioProcessActivity opens it the first time its listening row is
 * tapped.
 */
package com.pelmebex.voaenglish.audio.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.event.JingTingEvent
import com.valtalia.base.utils.StatusBarUtil2

import org.greenrobot.eventbus.EventBus

class JingtingNoticeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MATCH_PARENT in both directions, so the notice fills the whole window.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        StatusBarUtil2.setTransparentForWindow(this)
        StatusBarUtil2.addTranslucentView(this, 0)
        setContentView(R.layout.activity_jingting_notice)
        // Posts the event before finishing, so listeners receive it as the notice closes.
        findViewById<View>(R.id.notice_tv).setOnClickListener { _ ->
            EventBus.getDefault().post(JingTingEvent())
            finish()
        }
    }
}
