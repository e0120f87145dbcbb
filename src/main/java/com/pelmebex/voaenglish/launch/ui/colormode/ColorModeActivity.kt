/*
 * Opens the color-mode settings screen and connects its layout to ColorModeView, which handles the
 * clicks and shows the current choice.
 */
package com.pelmebex.voaenglish.launch.ui.colormode

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ActivityColormodeBinding

class ColorModeActivity : MvpBaseActivity<ColorModeView, ColorModePresenter, ActivityColormodeBinding>() {
    companion object {
        /**
         * Starts the activity from the given one and does not return an instance.
         */
        fun newInstance(activity: Activity) {
            val intent = Intent().apply {
                setClass(activity, ColorModeActivity::class.java)
            }
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_colormode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clicks are routed to the view before initView sets the first state of the switch and the
        // marks, and both steps run after the base onCreate.
        binding.setOnClick(mvpView)
        mvpView.initView()
    }
}
