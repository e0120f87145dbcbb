/*
 * Handles the menu actions: WeChat authorization login, toasts, opening the collection screen and
 * logging out. weixinLogin proceeds only when DoublePressed.onDoublePressed(false, 500) returns
 * false, and only if the app check passes; otherwise it shows a toast. unLogin clears both the
 * local user record and the LeanCloud session before updating the view.
 */
package com.pelmebex.voaenglish.main.frame.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.leancloud.AVUser
import com.pelmebex.common.base.BasePresenter
import com.pelmebex.common.utils.AlertUtil
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.common.utils.DoublePressed
import com.pelmebex.voaenglish.collect.CollectActivity
import com.pelmebex.voaenglish.main.frame.view.MenuView
import com.pelmebex.voaenglish.util.Util
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.valtalia.database.utils.DbUtil

class MenuPresenter : BasePresenter<MenuView>() {

    fun weixinLogin(mActivity: Activity) {
        //微信登录
        if (!DoublePressed.onDoublePressed(false, 500)) {

            //开始授权
            if (Util.isWXAppInstalledAndSupported(mActivity)) {
                // Sends a SendAuth request with scope snsapi_userinfo and state set to the app's
                // package name. This method does not handle the response.
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = AppUtil.getAppPackageName(mActivity)
               val  iwxapi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID", true)
                iwxapi.registerApp("YOUR_WECHAT_APP_ID")
                iwxapi.sendReq(req)//第三方向微信终端程序发请求
            } else {
                showMessage("您未安装该第三方应用，无法获取用户信息！", mActivity)
            }
        }
    }

    fun showMessage(message: String, mActivity: Context) {
        // Null or empty messages are skipped, so no blank toast appears.
        if (TextUtils.isEmpty(message)) return
        AlertUtil.showDeftToast(mActivity, message)
    }

    //收藏
    fun gotoCollection(context: Context) {
        val intent = Intent(context, CollectActivity::class.java)
        context.startActivity(intent)
    }

    //注销，清空用户信息
    fun unLogin(context: Context) {
        // The local record is deleted first, then the session is logged out, and setView receives
        // null.
        DbUtil.delUserInfo(context)
        AVUser.logOut()
        AlertUtil.showDeftToast(context, "注销成功")
        view.setView(null)
    }
}
