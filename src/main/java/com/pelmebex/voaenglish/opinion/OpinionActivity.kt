/*
 * Shows the feedback screen with a green status bar. The back icon and the submit button both only
 * call finish() to close the screen.
 */
package com.pelmebex.voaenglish.opinion

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.R

/**
 * 意见反馈
 */
class OpinionActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is coloured before the layout is inflated. Both listeners below need the
        // views from act_opintion, so they must run after setContentView.
        StatusBarUtil.setBarColor(window, resources.getColor(R.color.color_00B31E))
        setContentView(R.layout.act_opintion)
        findViewById<View>(R.id.ic_back).setOnClickListener { finish() }
        findViewById<View>(R.id.submit_btn).setOnClickListener { finish() }
    }

    companion object {
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, OpinionActivity::class.java))
        }
    }
}
