/*
 * Builds this screen through its MVP view and listens for WeChat login results. The fragment
 * subscribes to the shared WechatLoginObservable once its view exists and unsubscribes in
 * onDestroy. Each login result is stored as text in shared preferences under "weixin". menu stays
 * null unless something assigns it, and in that case onBack does nothing.
 */
package com.pelmebex.voaenglish.main.ui.fragment

import android.os.Bundle
import android.view.View

import com.pelmebex.common.ui.widget.menu.SlidingMenu
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.FragmentVoaEnglishBinding
import com.pelmebex.voaenglish.main.frame.presenter.VoaEnglishPresenter
import com.pelmebex.voaenglish.main.frame.view.VoaEnglishView
import com.pelmebex.voaenglish.wxapi.WeChatInfo
import com.pelmebex.voaenglish.wxapi.WechatLoginObservable
import com.valtalia.base.frame.fragment.MvpBindingFragment

import java.util.Observable
import java.util.Observer

class VoaEnglishFragment: MvpBindingFragment<VoaEnglishView, VoaEnglishPresenter, FragmentVoaEnglishBinding>(),
    Observer {

    companion object {
        fun newInstance(): VoaEnglishFragment {
            return VoaEnglishFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_voa_english
    }

    var menu: SlidingMenu? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration comes after the view is created, so a login result delivered earlier is not
        // seen here. The fragment stays subscribed until onDestroy, not until the view is
        // destroyed.
        WechatLoginObservable.getInstance().addObserver(this)
        mvpView.initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cancel()
        WechatLoginObservable.getInstance().deleteObserver(this)
    }

    fun onBack() {
        menu?.toggle()
    }
    // 微信登陆
    override fun update(o: Observable?, arg: Any?) {
        // Only non-null payloads from WechatLoginObservable are handled. arg is then cast to
        // WeChatInfo, so any other payload type throws ClassCastException. Each save overwrites
        // the previous "weixin" value with the info's toString form.
        if (o is WechatLoginObservable && arg != null) {
            val mWeChatInfo = arg as WeChatInfo
            SharedPreferencesHelper.getInstance(activity)
                .setValue("weixin", mWeChatInfo.toString())
        }
    }
}
