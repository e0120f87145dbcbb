/*
 * Handles clicks on the settings screen for the SettingActivity it holds. Back finishes that
 * activity. Two rows open fixed web pages in WebViewActivity with Chinese titles for the user
 * agreement and the privacy policy, and the dark-mode row opens ColorModeActivity.
 */
package com.pelmebex.voaenglish.setting

import android.view.View

import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.launch.ui.activity.WebViewActivity
import com.pelmebex.voaenglish.launch.ui.colormode.ColorModeActivity

class SettingView(val mActivity: SettingActivity) : BaseMvpView, View.OnClickListener {
    override fun initView() {}
    override fun onClick(v: View?) {
        // A null view is ignored. Each branch returns right after its action, so one click
        // triggers exactly one action.
        if (v != null) {
            when (v.id) {
                R.id.ic_back -> {
                    mActivity.finish()
                    return
                }
                R.id.contrast_user_ll -> {
                    // The title string is shown by the web page screen, not loaded from the page.
                    WebViewActivity.newInstance(
                        mActivity,
                        "https://site.example/voa_useragreement.html",
                        "用户协议"
                    )
                    return
                }
                R.id.contrast_pri_ll -> {
                    WebViewActivity.newInstance(
                        mActivity,
                        "https://english.site.example/voa_standard_privacy.html",
                        "用户隐私保护政策"
                    )
                    return
                }
                R.id.dark_mode_ll -> {
                    ColorModeActivity.newInstance(mActivity)
                    return
                }
                else -> return
            }
        }
    }

}
