/*
 * Shows a web page in an MVP activity. newInstance puts a URL and a title into the intent under
 * "path" and "title", and onCreate reads them into path and pageTitle before calling
 * mvpView.initView, so both fields are set when initView runs.
 */
package com.pelmebex.voaenglish.launch.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.just.agentweb.AgentWeb
import com.pelmebex.common.databinding.ActivityWebBinding
import com.pelmebex.voaenglish.R
import com.valtalia.base.frame.activity.MvpBindingActivity
import com.wu.common.module.frame.presenter.WebViewPresenter
import com.wu.common.module.frame.view.WebViewView

class WebViewActivity:MvpBindingActivity<WebViewView, WebViewPresenter, ActivityWebBinding>(){

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    var path:String?=null
    var mAgentWeb:AgentWeb?=null
    var pageTitle:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringExtra returns null when the extra is absent, so path and pageTitle can stay
        // null.
        path=intent.getStringExtra("path")
        pageTitle=intent.getStringExtra("title")
        // initView is skipped when mvpView is null.
        if (mvpView!=null)mvpView.initView()

    }
    companion object {
        fun newInstance(context: Context, url:String?,title:String?) {
            var intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("path",url)
            intent.putExtra("title",title)
            context.startActivity(intent)
        }

    }
}
