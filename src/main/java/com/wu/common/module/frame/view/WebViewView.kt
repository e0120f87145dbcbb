/*
 * Hosts a web page inside WebViewActivity: initView styles the status bar and top bar, then embeds
 * an AgentWeb browser that fills webRoot and loads the activity's path. The view reads pageTitle,
 * path and binding straight from the activity, so these must be set before initView runs. The back
 * button and the load-failure path both close the activity.
 */
package com.wu.common.module.frame.view

import android.view.View
import android.widget.RelativeLayout
import com.just.agentweb.AgentWeb
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.launch.ui.activity.WebViewActivity
import com.qmuiteam.qmui.widget.QMUITopBar
import com.valtalia.base.utils.AlertUtil

class WebViewView : BaseMvpView {
    var mActivity: WebViewActivity

    constructor(mActivity: WebViewActivity) {
        this.mActivity = mActivity
    }

    override fun initView() {
        initToolBar(mActivity.pageTitle)
        try {
            // The built AgentWeb is stored on the activity, so the activity holds the browser
            // instance.
            mActivity.mAgentWeb = AgentWeb.with(mActivity)
                    .setAgentWebParent(mActivity.binding.webRoot, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator()
                    .createAgentWeb()
                    .ready()
                    .go(mActivity.path)
        } catch (e: NullPointerException) {
            // A NullPointerException during setup closes the page and shows a failure toast
            // instead of crashing the app.
            mActivity.finish()
            AlertUtil.showFailedToast(mActivity, "不小心出错了，请重试，谢谢")
        }
    }

    fun initToolBar(title: String?) {
        StatusBarUtil.setDarkMode(mActivity)
        // The status bar and top bar use the same color resource, so they read as one dark band.
        StatusBarUtil.setColor(mActivity, mActivity.resources.getColor(com.valtalia.net.R.color.color_2b2b2b), 0)
        val toolBar: QMUITopBar = mActivity.binding.includeToolbar
        toolBar.setTitle(title)
        toolBar.setBackgroundColor(mActivity.resources.getColor(com.valtalia.net.R.color.color_2b2b2b))
        // The left back button only finishes the activity; it does not step back through the web
        // page history.
        toolBar.addLeftImageButton(com.valtalia.net.R.drawable.ic_arrow_back_white_24dp, com.valtalia.net.R.id.qmui_topbar_item_left_back).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                mActivity.finish()
            }
        })
    }
}
