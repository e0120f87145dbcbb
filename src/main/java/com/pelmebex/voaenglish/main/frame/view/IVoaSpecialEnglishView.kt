/*
 * Declares the callbacks the VOA special English screen offers for WeChat login, messages, the tab
 * list and user-privilege data.
 */
package com.pelmebex.voaenglish.main.frame.view

import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.voaenglish.main.entity.TabListBean
import com.pelmebex.voaenglish.wxapi.WeChatInfo
import com.valtalia.net.BaseInfo

interface IVoaSpecialEnglishView:BaseMvpView {
    //微信登录处理
    fun loginLeanCloud(wechatUser: WeChatInfo)
    fun showMessage(message: String)
    fun onGetTabList(data: TabListBean)
    fun setUserData(it: BaseInfo<String>)
}
