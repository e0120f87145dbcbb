/*
 * Runs the splash screen. After styling the window edge to edge, it asks the presenter to start a
 * timer with 1000. When finishTimer comes back, it routes by the stored "isFirst" flag: true opens
 * MainActivity and finishes this activity, false opens FirstLaunchActivity. FirstLaunchView or the
 * permission dialogs here set that flag to true, and because it lives in shared preferences, later
 * launches route straight to MainActivity. initVp shows the splash image list through
 * LaunchKtAdapter.
 */
package com.pelmebex.voaenglish.launch.frame.view

import android.app.Dialog
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelmebex.voaenglish.main.frame.view.TimerView
import com.pelmebex.common.utils.AlertDialogUtils
import com.pelmebex.common.utils.AlertUtil
import com.pelmebex.common.utils.PermissionChecker
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.launch.ui.activity.FirstLaunchActivity
import com.pelmebex.voaenglish.launch.ui.activity.LaunchActivity
import com.pelmebex.voaenglish.launch.ui.adapter.LaunchKtAdapter
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.pelmebex.voaenglish.manager.PDialogManager

class LaunchView(var mActivity: LaunchActivity) : TimerView {

    /**
     * Holds drawable resource ids for the splash list; init adds exactly one entry,
     * R.mipmap.splash.
     */
    var images: ArrayList<Int> = arrayListOf()

    init {
        images.add(R.mipmap.splash)
    }

    override fun initView() {
        StatusBarUtil.setTransparentForWindow(mActivity)
        StatusBarUtil.addTranslucentView(mActivity, 0)
        StatusBarUtil.setLightMode(mActivity)
        processFullScreen()
        checkPermissions()
    }

    /**
     * Sets a vertical LinearLayoutManager before attaching the adapter, then hands the image list
     * to the adapter.
     */
    fun initVp() {
        var adapter = LaunchKtAdapter(mActivity, mActivity)
        mActivity.binding.rvContent.setLayoutManager(LinearLayoutManager(mActivity))
        mActivity.binding.rvContent.setAdapter(adapter)
        adapter.addItems(images)
    }

    /**
     * Records "isLaunch" as true and then starts the timer again through checkPermissions.
     */
    fun click() {
        SharedPreferencesHelper.getInstance(mActivity).setValue("isLaunch", true)
        checkPermissions()
    }

    fun processFullScreen() {
        val lp = mActivity.window.attributes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        mActivity.window.attributes = lp
        val decorView = mActivity.window.decorView
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = option
    }

    /**
     * Only starts the presenter's timer with 1000; routing waits until finishTimer is called.
     */
    fun checkPermissions() {
        mActivity.presenter.startTimer(1000)
    }

    override fun finishTimer() {
        // Skips routing when the activity is already finishing, so a late callback does not open
        // another screen.
        if (!mActivity.isFinishing()) {
            startActivity()
        }
    }

    fun startActivity() {
        val isFirst = SharedPreferencesHelper.getInstance(mActivity).getBoolValue("isFirst")
        // When the flag is false, FirstLaunchActivity opens and this activity is not finished.
        // When it is true, MainActivity opens and this activity finishes.
        if (isFirst) {
            MainActivity.newInstance(mActivity)
            mActivity.finish()
        } else {
            FirstLaunchActivity.newInstance(mActivity)
        }
    }

    override fun onInterval(time: Long) {
        val l: Long = 1000
        val millisUntilFinished = (time + l) / l
    }

    /**
     * 展示单个权限下次不在提示的model
     */
    fun showPermissionPerpetual(requestCode: Int) {
        // Uses the same gate and single-dialog rule as showPermission. Here declining only shows a
        // toast and keeps the user on this screen, while the right button opens the app's settings
        // with requestCode.
        if (PDialogManager.getInstance().isCanShow) {
            mActivity.dialog?.dismiss()
            mActivity.dialog = AlertDialogUtils.showTwoButtonDialog(mActivity,
                "取消", "去设置", "你的手机没有授权软件权限,将无法正常使用!",
                R.color.color_dialog_btn, R.color.color_ffa300,
                object : AlertDialogUtils.DialogTwoListener {
                    override fun onClickLeft(dialog: Dialog?) {
                        dialog?.dismiss()
                        showMessage("无法获取存读取权限,您的app将无法正常使用")
                    }

                    override fun onClickRight(dialog: Dialog?) {
                        dialog?.dismiss()
                        PermissionChecker.settingPermissionActivity(mActivity, requestCode)
                    }

                })
        }
    }

    /**
     * 弹出单权限提示窗
     */
    override fun showPermission(needList: List<String>, requestCode: Int) {
        if (PDialogManager.getInstance().isCanShow) {
            mActivity.dialog?.dismiss()
            mActivity.dialog = AlertDialogUtils.showTwoButtonDialog(mActivity,
                "取消", "我知道了", "你的手机没有授权软件权限,将无法正常使用!",
                R.color.color_dialog_btn, R.color.color_ffa300,
                object : AlertDialogUtils.DialogTwoListener {
                    // Declining closes the splash activity after the toast.
                    override fun onClickLeft(dialog: Dialog?) {
                        dialog?.dismiss()
                        showMessage("无法获取存读取权限,您的app将无法正常使用")
                        mActivity.finish()
                    }

                    override fun onClickRight(dialog: Dialog?) {
                        dialog?.dismiss()
                        // The flag is stored before startActivity, so startActivity always takes
                        // the MainActivity branch from here and from the else path below.
                        SharedPreferencesHelper.getInstance(mActivity).setValue("isFirst", true)
                        startActivity()
                    }

                })
        } else {
            SharedPreferencesHelper.getInstance(mActivity).setValue("isFirst", true)
            startActivity()
        }
    }

    override fun showMessage(message: String?) {
        // A null or empty message produces no toast.
        if (TextUtils.isEmpty(message)) {
            return
        }
        AlertUtil.showDeftToast(mActivity, message)
    }
}
