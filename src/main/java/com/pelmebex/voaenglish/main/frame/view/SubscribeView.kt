/*
 * Fills SubscribeActivity's list of subscription tabs and handles its back button. initView
 * installs a SubscribeAdapter and asks the presenter for the tabs, passing itself as the view. The
 * presenter answers through onGetTabList, and non-empty messages are shown as toasts.
 */
package com.pelmebex.voaenglish.main.frame.view

import android.text.TextUtils
import android.view.View

import com.pelmebex.common.utils.AlertUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.main.entity.TabListBean
import com.pelmebex.voaenglish.main.ui.activity.SubscribeActivity
import com.pelmebex.voaenglish.main.ui.adapter.SubscribeAdapter
import com.pelmebex.voaenglish.wxapi.WeChatInfo
import com.valtalia.net.BaseInfo

class SubscribeView(val mActivity: SubscribeActivity) : IVoaSpecialEnglishView,
    View.OnClickListener {

    override fun showMessage(message: String) {
        if (TextUtils.isEmpty(message)) return
        AlertUtil.showDeftToast(mActivity, message)
    }

    override fun setUserData(it: BaseInfo<String>) {

    }

    override fun loginLeanCloud(wechatUser: WeChatInfo) {
    }

    override fun onGetTabList(data: TabListBean) {
        // The adapter is cast to SubscribeAdapter, so initView must have run first. relistData
        // reshapes the tab data before the list is redrawn.
        mActivity.binding.subscribeRv.adapter.run {
            (this as SubscribeAdapter).setItemList(mActivity.presenter.relistData(data, mActivity))
        }
        mActivity.binding.subscribeRv.adapter.run {
            (this as SubscribeAdapter).notifyDataSetChanged()
        }
    }

    override fun initView() {
        mActivity.binding.subscribeRv.adapter = SubscribeAdapter(mActivity)
        mActivity.presenter.checkTabList(mActivity, this)
    }

    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.ic_back) {
            mActivity.finish()
        }
    }


}
