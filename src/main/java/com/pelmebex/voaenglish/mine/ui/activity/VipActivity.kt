/*
 * Shows the VIP screen, reloads user data each time the screen comes to the foreground, and reacts
 * to WeChat payment results. It registers with the WechatPayObservable singleton in onCreate and
 * unregisters in onDestroy, so payment results reach it only between those calls. A success code
 * makes the presenter query the status of payOrderId, and any other code shows a failure message.
 */
package com.pelmebex.voaenglish.mine.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ActivityVipBinding
import com.pelmebex.voaenglish.mine.frame.presenter.VipPresenter
import com.pelmebex.voaenglish.mine.frame.view.VipView
import com.pelmebex.voaenglish.wxapi.WechatPayObservable

import java.util.Observable
import java.util.Observer

/**
 * VIP查看与开通界面
 */
class VipActivity : MvpBaseActivity<VipView, VipPresenter, ActivityVipBinding>(), Observer {
    /**
     * The order id passed to queryOrderStatus when a success result arrives. It starts empty.
     */
    var payOrderId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatPayObservable.getInstance().addObserver(this)
        mvpView.initView()
    }

    override fun onResume() {
        super.onResume()
        // Running this in onResume rather than onCreate re-reads user data whenever the screen
        // returns, for example after leaving it for payment.
        presenter.getUserData(this)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    override fun onDestroy() {
        super.onDestroy()
        // The singleton keeps a reference to each observer, so skipping this would let a destroyed
        // activity keep receiving payment results.
        WechatPayObservable.getInstance().deleteObserver(this)
        presenter.cancel()
    }

    companion object {
        /**
         * Starts the activity instead of returning an instance, despite the name.
         */
        fun newInstance(context: Context) {
            val intent = Intent()
            intent.setClass(context, VipActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun update(o: Observable?, arg: Any?) {
        when (o) {
            is WechatPayObservable -> {
                // 0 表示支付成功
                if (arg as Int == 0) {
                    presenter.queryOrderStatus(this, payOrderId)
                } else {
                    mvpView.showMessage("支付失败")
                }
            }
        }
    }


}
