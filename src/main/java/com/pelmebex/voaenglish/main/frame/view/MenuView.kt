/*
 * Drives the menu fragment's screen: it shows either the logged-in user or the login prompt, plus
 * today's listening progress toward the check-in limit. initView reads the stored user and today's
 * listening minutes. EventBus user events redraw the user section later. Lifecycle callbacks
 * register and unregister the bus. The time field links initSignView to canGotoTodaySignActivity,
 * so initView must run before the check is meaningful.
 */
package com.pelmebex.voaenglish.main.frame.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Build
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.common.utils.DateTimeUtil
import com.pelmebex.common.utils.GlideUtils
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.ui.activity.AudioActivity
import com.pelmebex.voaenglish.databinding.FragmentMenuBinding
import com.pelmebex.voaenglish.event.InsertUserEvent
import com.pelmebex.voaenglish.main.ui.fragment.MenuFragment
import com.valtalia.database.dao.VoaUserInfo
import com.valtalia.database.utils.DbUtil
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MenuView(val mFragment: MenuFragment) : BaseMvpView {

    /**
     * Minutes listened today, filled by initSignView; while it is still 0 the check-in gate always
     * refuses.
     */
    var time: Long = 0


    override fun initView() {
        setView(DbUtil.getUserInfo(mFragment.activity))
        val manu: String? = Build.MANUFACTURER
        // A null or empty manufacturer skips the relabel, so the layout's default logout text
        // stays.
        if (null != manu && manu.isNotEmpty()) {
            if (manu.lowercase(Locale.getDefault()).contains("vivo"))
                mFragment.binding.unloginTv.text = "登出"
        }
        initSignView()
    }

    /**
     * Returns true as soon as time reaches TODAY_MT_LIMIT. Otherwise it shows a dialog that cannot
     * be cancelled from outside and returns false at once, without waiting. Both buttons only
     * dismiss it.
     */
    fun canGotoTodaySignActivity(): Boolean {
        if (time >= AudioActivity.TODAY_MT_LIMIT) return true
        var builder = AlertDialog.Builder(mFragment.activity)
        builder.setTitle("收听15分钟才能打卡哦")
        builder.setMessage("每天进步一点点，坚持带来大改变")
        builder.setCancelable(false);//点击对话框以外的区域是否让对话框消失
        builder.setPositiveButton("坚持学习"
        ) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
        }
        builder.setNegativeButton("放弃习惯"
        ) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
        }
        builder.create().show() // 显示对话框
        return false
    }

    private fun initSignView() {
        // The key joins the current time string with PRE_DAKA, so each day has its own stored
        // milliseconds. Converting to minutes truncates, so 899999 ms becomes 14.
        time = TimeUnit.MILLISECONDS.toMinutes(SharedPreferencesHelper.getInstance(mFragment.activity).getLong(DateTimeUtil.getCurrentTime() + AudioActivity.PRE_DAKA))
        // Posting defers the work until after layout, so progressBg.width is measured; read
        // earlier, it could be 0 and the bar would stay empty.
        mFragment.binding.progressingV.post {
            val layoutParams = mFragment.binding.progressingV.layoutParams
            layoutParams?.apply {
                // The min caps percent at 1. toFloat comes before the division so it is not
                // integer division; time equal to half the limit gives 0.5.
                var percent = kotlin.math.min(time, AudioActivity.TODAY_MT_LIMIT).toFloat() / AudioActivity.TODAY_MT_LIMIT
                width = (mFragment.binding.progressBg.width * percent).toInt()
                mFragment.binding.progressingV.layoutParams = this
                if (percent > 0) {
                    mFragment.binding.progressingV.visibility = View.VISIBLE
                    // Reaches exactly 1f only when time is at least the limit, thanks to the cap,
                    // and then the badge switches to its checked-in style.
                    if (percent == 1f) {
                        mFragment.binding.unsignTv.setBackgroundResource(R.drawable.unsign_green_bg)
                        mFragment.binding.unsignTv.setTextColor(mFragment.resources.getColor(R.color.color_00B31E))
                        mFragment.binding.unsignTv.text = "已打卡"
                    }
                }
            }
        }
        // Set right away, before the posted bar update runs.
        mFragment.binding.todayReadTimeTv.text = time.toString()
    }

    fun setView(userInfo: VoaUserInfo?) {
        setLoginView(userInfo)
    }

    private fun setLoginView(userInfo: VoaUserInfo?) {
        if (userInfo != null) {
            GlideUtils.loadImage(mFragment.activity, userInfo.userIconPath, mFragment.binding.ivIconMenu)
            mFragment.binding.tvName.text = userInfo.userName
            // VIP views change only when userVipFirstPay is false; otherwise they keep the
            // layout's state.
            if (!userInfo.userVipFirstPay) {
                mFragment.binding.ivVip.visibility = View.GONE
                mFragment.binding.tvDesc.visibility = View.GONE
                mFragment.binding.ivBackIconVip.visibility = View.VISIBLE
                mFragment.binding.tvKt.text = "VIP会员"
            }
            mFragment.binding.llLogin.visibility = View.GONE
            mFragment.binding.llUnlogin.visibility = View.VISIBLE
        } else {
            // The logged-out avatar depends on the theme; only the dark branch clears the divider
            // background.
            if (MvpBaseActivity.isLight) {
                mFragment.binding.ivIconMenu.setImageResource(R.mipmap.iv_icon_defult)
            } else {
                mFragment.binding.ivIconMenu.setImageResource(R.drawable.icon_default_n)
                mFragment.binding.line.setBackgroundResource(R.color.transparent)
            }
            mFragment.binding.tvName.text = ""
            mFragment.binding.llLogin.visibility = View.VISIBLE
            mFragment.binding.llUnlogin.visibility = View.GONE
        }
    }

    /**
     * 页面创建时注册 EventBus
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Without this registration, onInsertUserEvent never fires. It is paired with the
        // unregister on ON_DESTROY.
        AppUtil.saveRegisterEventBus(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        AppUtil.saveUnregisterEventBus(this)
    }

    /**
     * eventbus 获取登录的用户信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInsertUserEvent(event: InsertUserEvent) {
        // Runs on the main thread because it touches views; a null info switches to the logged-out
        // layout.
        setView(event.info)
    }
}
