/*
 * Shows one lecture document, whose URL and title arrive as intent extras, and can hide it behind
 * a VIP dialog. onCreate copies the extras into the presenter, builds the view and registers for
 * EventBus. onStart decides whether to show the dialog, and onDestroy unregisters and sets
 * needShowVip back to true. The gate uses two preference values: needShowVip, and canSeeLecture,
 * which is the MD5 of the lecture URL recorded while that flag was false.
 */
package com.pelmebex.voaenglish.audio.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.leancloud.AVUser

import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.presenter.LecturePresenter
import com.pelmebex.voaenglish.audio.frame.view.LectureView
import com.pelmebex.voaenglish.databinding.ActivityLectureBinding
import com.pelmebex.voaenglish.dialog.VipDialog
import com.pelmebex.voaenglish.event.InsertUserEvent
import com.pelmebex.voaenglish.mine.ui.activity.VipActivity
import com.pelmebex.voaenglish.util.MangoUtils
import com.valtalia.database.utils.DbUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LectureActivity : MvpBaseActivity<LectureView, LecturePresenter, ActivityLectureBinding>(), View.OnClickListener, DialogInterface.OnDismissListener {
    companion object {
        /**
         * These are the extra keys shared by newInstance, which writes them, and onCreate, which
         * reads them.
         */
        val LectureUrl = "lectureUrl"
        val TITLE = "title"
        fun newInstance(context: Context, lectureUrl: String, title: String) {
            val intent = Intent(context, LectureActivity::class.java)
            intent.putExtra(LectureUrl, lectureUrl)
            intent.putExtra(TITLE, title)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_lecture
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so onInsertUserEvent is delivered only
        // while this screen exists.
        AppUtil.saveRegisterEventBus(this)
        val urlLecture = this.intent?.getStringExtra(LectureUrl)
        val title = this.intent?.getStringExtra(TITLE)
        // Missing extras become empty strings, so the presenter fields are never null when the
        // view and onStart use them.
        presenter.lectureUrl = urlLecture ?: ""
        presenter.title = title ?: ""
        mvpView.initView(presenter.lectureUrl, presenter.title)
        binding.onClick = this
        // Read once per creation; onStart compares it with the MD5 of the current URL.
        canSeeLecture = SharedPreferencesHelper.getInstance(this).getValue("canSeeLecture")
    }

    override fun onStart() {
        super.onStart()
        // When needShowVip is false, no dialog appears and this lecture's hash is saved as
        // viewable. When it is true, the dialog is skipped if md5 returns null or the hash equals
        // the saved canSeeLecture.
        val needShowVip = SharedPreferencesHelper.getInstance(this).getBoolValue("needShowVip")
        if (needShowVip) {
            val md5 = MangoUtils.md5(presenter.lectureUrl)
            if (md5 != null && md5 != canSeeLecture) {
                val user = DbUtil.getUserInfo(this)
                // A stored user sees the dialog only when they are neither VIP nor a share friend;
                // with no stored user the dialog always shows.
                if (user != null) {
                    if (!MangoUtils.isVip(user) && !MangoUtils.isShareFriend(AVUser.getCurrentUser())) {
                        VipDialog(this@LectureActivity)
                                .setDisLi(this)
                                .show()
                    }
                } else {
                    VipDialog(this@LectureActivity)
                            .setDisLi(this)
                            .show()
                }
            }
        } else {
            SharedPreferencesHelper.getInstance(this).setValue("canSeeLecture", MangoUtils.md5(presenter.lectureUrl))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtil.saveUnregisterEventBus(this)
        // Set to true on every destroy, so the next opening of a lecture goes through the VIP
        // check in onStart.
        SharedPreferencesHelper.getInstance(this).setValue("needShowVip", true)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // btn_reload downloads the lecture again with the presenter's URL and title, and
            // share_btn hands the view's lecturePath to AppUtil.openPdf.
            R.id.btn_reload -> mvpView.downloadFile(presenter.lectureUrl, presenter.title)
            R.id.share_btn -> AppUtil.openPdf(this, mvpView.lecturePath)
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // While needFinish is true, dismissing the VIP dialog also closes the lecture screen.
        if (needFinish) {
            finish()
        } else {
            needFinish = true
        }
    }

    var needFinish = true
    /**
     * selectType chooses how onInsertUserEvent reacts: 1 offers an invite share link, 2 opens the
     * VIP screen, and any other value does nothing.
     */
    var selectType = 0

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInsertUserEvent(event: InsertUserEvent) {
        //更新事件
        when (selectType) {
            1 -> {
                // For 1, nothing happens unless a stored non-VIP user exists. The invite link ends
                // with the current AVUser's objectId, and is not shared if that user is already a
                // share friend; with no current AVUser, the link has no id.
                val user = DbUtil.getUserInfo(this@LectureActivity)
                if (user != null) {
                    if (!MangoUtils.isVip(user)) {
                        val avUser = AVUser.getCurrentUser()
                        if (avUser != null) {
                            if (!MangoUtils.isShareFriend(avUser)) {
                                VipDialog.shareString("http://voa-app.example/activity/voainvite/" + avUser.objectId, this@LectureActivity)
                            }
                        } else {
                            VipDialog.shareString("http://voa-app.example/activity/voainvite", this@LectureActivity)
                        }
                    }
                }
            }
            2 -> {
                VipActivity.newInstance(this)
            }
        }
    }

    /**
     * Empty until onCreate loads it from preferences.
     */
    var canSeeLecture = ""
}
