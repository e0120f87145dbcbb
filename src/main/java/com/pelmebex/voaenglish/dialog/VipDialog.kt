/*
 * Offers two routes to VIP from a lecture screen: sharing an invite link or opening the purchase
 * screen, each logged to Firebase Analytics. Both clicks go through checkLoginAndDo, which runs
 * the action with the stored VoaUserInfo or shows a login prompt that saves the button's number (1
 * for share, 2 for buy) in the host's selectType. The casts require the host to be a
 * LectureActivity.
 */
package com.pelmebex.voaenglish.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import com.google.firebase.analytics.FirebaseAnalytics
import com.pelmebex.common.utils.AlertDialogUtils
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.ui.activity.LectureActivity
import com.pelmebex.voaenglish.main.frame.presenter.MenuPresenter
import com.pelmebex.voaenglish.mine.ui.activity.VipActivity
import com.pelmebex.voaenglish.util.MangoUtils
import com.valtalia.database.dao.VoaUserInfo
import com.valtalia.database.utils.DbUtil

import cn.leancloud.AVUser

class VipDialog(val mContext: Activity) : Dialog(mContext) {
    val praise_close_iv: ImageView
    val vip_btn: Button
    val vip_gold_btn: Button

    companion object {
        /**
         * Sends url as plain text through a chooser, so the user picks the sharing app, started
         * from the given context.
         */
        fun shareString(url: String, mContext: Context) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            val uri = Uri.parse(url)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, url)
            mContext.startActivity(Intent.createChooser(intent, "分享邀请链接"))
        }
    }

    init {
        window?.setBackgroundDrawableResource(R.color.transparent)
        setContentView(R.layout.dialog_vip)
        vip_btn = findViewById(R.id.vip_btn)
        vip_gold_btn = findViewById(R.id.vip_gold_btn)
        praise_close_iv = findViewById(R.id.praise_close_iv)
        vip_btn.setOnClickListener {
            // Runs only for a stored user who is not VIP. A LeanCloud user who has not yet shared
            // gets an invite link ending in their objectId, and a session with no LeanCloud user
            // gets the link without it. The dialog closes in each case.
            checkLoginAndDo({
                (mContext as LectureActivity).needFinish = false
                if (!MangoUtils.isVip(it)) {
                    val user = AVUser.getCurrentUser()
                    if (user != null) {
                        if (!MangoUtils.isShareFriend(user)) {
                            shareString("http://app.example/activity/voainvite/" + user.objectId, mContext)
                        }
                    } else
                        shareString("http://app.example/activity/voainvite" , mContext)
                }
                dismiss()
            }, 1)
            // Logged on every click, including when the login prompt appears instead.
            putPoint("lecture_share")
        }
        vip_gold_btn.setOnClickListener {
            checkLoginAndDo({
                // Only users who are not VIP are sent to VipActivity; for a VIP user the dialog
                // stays open.
                if (!MangoUtils.isVip(it)) {
                    (mContext as LectureActivity).needFinish = false
                    VipActivity.newInstance(mContext)
                    dismiss()
                }

            }, 2)
            putPoint("lecture_buy_vip")
        }
        praise_close_iv.setOnClickListener {
            dismiss()
        }
    }

    /**
     * The given string serves as both the event name and its value parameter.
     */
    private fun putPoint(string: String) {
        val bundle = Bundle()
        bundle.putString("value", string)
        FirebaseAnalytics.getInstance(mContext).logEvent(string, bundle)
    }

    // Runs block for the stored user; without one, offers to log in and remembers the chosen type
    private fun checkLoginAndDo(block: (VoaUserInfo) -> Unit, position: Int) {
        val userInfo = DbUtil.getUserInfo(mContext)
        // Because block returns Unit, only a missing user record leads to the login prompt;
        // otherwise block has already run.
        if (userInfo == null || block(userInfo) == null) {
            AlertDialogUtils.showTwoButtonDialog(mContext, "取消", "去登录", "建议首先创建或登录账号", R.color.color_dialog_btn, R.color.color_ffa300, object : AlertDialogUtils.DialogTwoListener {
                override fun onClickLeft(dialog: Dialog?) {
                    dialog?.dismiss()
                    dismiss()
                }

                // Saves position so the host can tell after login which button started the flow,
                // then calls MenuPresenter's weixinLogin with the prompt's owner activity, if it
                // has one.
                override fun onClickRight(dialog: Dialog?) {
                    (mContext as LectureActivity).needFinish = false
                    (mContext as LectureActivity).selectType = position
                    dialog?.ownerActivity?.let { it1 -> MenuPresenter().weixinLogin(it1) }
                    dialog?.dismiss()
                    dismiss()
                }
            })
        }
    }

    fun setDisLi(listener: DialogInterface.OnDismissListener): VipDialog {
        setOnDismissListener(listener)
        return this
    }

}
