/*
 * Drives the agreement screen shown before the main flow. It styles the window to draw edge to
 * edge and fills the description with two tappable ranges that open pages in WebViewActivity. It
 * also handles the accept and cancel buttons: accepting runs VoaApplication.reinit and then
 * firstLaunch, which stores "isFirst" as true and reopens LaunchActivity, and
 * LaunchView.startActivity reads that flag to send the user on to MainActivity. The permission
 * dialogs from the TimerView contract share mActivity.dialog, and most of their buttons end in the
 * same flag-and-relaunch step.
 */
package com.pelmebex.voaenglish.launch.frame.view

import android.app.Dialog
import android.os.Build
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import com.pelmebex.voaenglish.main.frame.view.TimerView
import com.pelmebex.common.utils.AlertDialogUtils
import com.pelmebex.common.utils.AlertUtil
import com.pelmebex.common.utils.PermissionChecker
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.application.VoaApplication
import com.pelmebex.voaenglish.launch.ui.activity.FirstLaunchActivity
import com.pelmebex.voaenglish.launch.ui.activity.LaunchActivity
import com.pelmebex.voaenglish.launch.ui.activity.WebViewActivity
import com.pelmebex.voaenglish.manager.PDialogManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class FirstLaunchView(var mActivity: FirstLaunchActivity) : TimerView {

    /**
     * Stays false until processCancel runs once; from the second cancel on, the task is also sent
     * to the background.
     */
    var isShowCancelTip = false

    override fun initView() {
        StatusBarUtil.setTransparentForWindow(mActivity)
        StatusBarUtil.addTranslucentView(mActivity, 0)
        StatusBarUtil.setDarkMode(mActivity)
        processFullScreen()

        // The layout's clicks are bound to the activity rather than to this class.
        mActivity.binding.setOnClick(mActivity)
        initXy()
    }

    /**
     * Turns two fixed character ranges of app_desc into links: [26, 32) opens the user agreement
     * page and [33, 43) the privacy policy page, and each range is also recolored with
     * color_english_play.
     */
    private fun initXy() {
        var urlA = ""
        var urlB = ""
        val string =
            mActivity.resources.getString(R.string.app_desc)
        mActivity.binding.appNameTv.setText(mActivity.resources.getString(R.string.app_name))
        urlA = "https://english.app.example/voa_standard_privacy.html"
        urlB = "https://app.example/voa_useragreement.html"
        // The offsets below are hard-coded, so they only fall on the right words while app_desc
        // keeps its wording; a string shorter than 43 characters makes setSpan throw
        // IndexOutOfBoundsException. The end is exclusive, so 26 to 32 covers six characters,
        // indices 26 through 31.
        val builder = SpannableStringBuilder(string)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.newInstance(mActivity, urlB, "用户协议")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds?.let {
                    // Leaves the link text without an underline; the color span added below is
                    // what marks it as a link.
                    it.isUnderlineText = false //去除下划线
                }
            }
        }, 26, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.newInstance(mActivity, urlA, "用户隐私保护政策")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds?.let {
                    it.isUnderlineText = false //去除下划线
                }
            }
        }, 33, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Colors the same range as the first link; the text is not edited after being set, so the
        // inclusive end flag has no visible effect here.
        builder.setSpan(
            ForegroundColorSpan(mActivity.resources.getColor(R.color.color_english_play)),
            26,
            32,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        builder.setSpan(
            ForegroundColorSpan(mActivity.resources.getColor(R.color.color_english_play)),
            33,
            43,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans, so
        // the links would do nothing.
        mActivity.binding.tvDesc.movementMethod = LinkMovementMethod.getInstance()
        mActivity.binding.tvDesc.text = builder
    }

    /**
     * Lets the layout extend behind the status bar and, on Android 9 and later, into a display
     * cutout on the short edges; the attributes are assigned back to the window so that it applies
     * the change.
     */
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
     * Calls firstLaunch only when the presenter's check for permissionsREAD returns true;
     * otherwise this method does nothing more.
     */
    fun checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.canWrite(mActivity)
        }
        if (mActivity.presenter.checkPermissions(
                mActivity,
                mActivity.permissionsREAD, mActivity.REQUEST_CODE_LAUNCH
            )
        ) {
            firstLaunch()
        }
    }

    /**
     * A stored "isFirst" of true is what LaunchView.startActivity treats as the signal to go
     * straight to MainActivity.
     */
    fun firstLaunch() {
        SharedPreferencesHelper.getInstance(mActivity).setValue("isFirst", true)
        LaunchActivity.newInstance(mActivity)
    }

    /**
     * The first call only shows the notice dialog. Every later call also moves the task to the
     * background before showing the dialog again. The new dialog replaces the reference in
     * mActivity.cancelDialog, and its single button just dismisses it.
     */
    fun processCancel() {
        if (isShowCancelTip) {
            mActivity.moveTaskToBack(true)
        }
        isShowCancelTip = true
        mActivity.cancelDialog = QMUIDialog.MessageDialogBuilder(mActivity)
            .setMessage("根据国家政策法规要求,您必须在阅读并同意用户隐私权限后才能继续使用本软件")
            .addAction(
                "取消"
            ) { dialog, index -> dialog.dismiss() }
            .create()
        mActivity.cancelDialog!!.show()
    }

    /**
     * reinit runs before firstLaunch, so it has finished before the flag is stored and
     * LaunchActivity starts.
     */
    fun processOk() {
        (VoaApplication.getAppContext() as VoaApplication).reinit()
        firstLaunch()
    }

    /**
     * 展示单个权限下次不在提示的model
     */
    fun showPermissionPerpetual(requestCode: Int) {
        // Nothing is shown when PDialogManager reports that dialogs may not show. Any earlier
        // dialog is dismissed before its reference is overwritten, so only one stays open.
        if (PDialogManager.getInstance().isCanShow) {
            mActivity.dialog?.dismiss()
            mActivity.dialog = AlertDialogUtils.showTwoButtonDialog(mActivity,
                "取消", "去设置", "你的手机没有授权软件权限,将无法正常使用!",
                R.color.color_dialog_btn, R.color.color_ffa300,
                object : AlertDialogUtils.DialogTwoListener {
                    override fun onClickLeft(dialog: Dialog?) {
                        dialog?.dismiss()
                        // Declining the settings prompt still stores the flag and continues to
                        // LaunchActivity, the same as firstLaunch.
                        SharedPreferencesHelper.getInstance(mActivity).setValue("isFirst", true)
                        LaunchActivity.newInstance(mActivity)
                    }

                    override fun onClickRight(dialog: Dialog?) {
                        dialog?.dismiss()
                        // Opens the app's system settings through PermissionChecker, passing
                        // requestCode along.
                        PermissionChecker.settingPermissionActivity(mActivity, requestCode)
                    }

                })
        }
    }

    /**
     * 弹出单权限提示窗
     */
    override fun showPermission(needList: List<String>, requestCode: Int) {
        // Unlike showPermissionPerpetual, every path here stores the flag and opens
        // LaunchActivity: both buttons, and also the case where no dialog may show.
        if (PDialogManager.getInstance().isCanShow) {
            mActivity.dialog?.dismiss()
            mActivity.dialog = AlertDialogUtils.showTwoButtonDialog(mActivity,
                "取消", "我知道了", "你的手机没有授权软件权限,将无法正常使用!",
                R.color.color_dialog_btn, R.color.color_ffa300,
                object : AlertDialogUtils.DialogTwoListener {
                    override fun onClickLeft(dialog: Dialog?) {
                        dialog?.dismiss()
                        SharedPreferencesHelper.getInstance(mActivity).setValue("isFirst", true)
                        LaunchActivity.newInstance(mActivity)
                    }

                    override fun onClickRight(dialog: Dialog?) {
                        dialog?.dismiss()
                        SharedPreferencesHelper.getInstance(mActivity).setValue("isFirst", true)
                        LaunchActivity.newInstance(mActivity)
                    }

                })
        } else {
            SharedPreferencesHelper.getInstance(mActivity).setValue("isFirst", true)
            LaunchActivity.newInstance(mActivity)
        }
    }

    override fun showMessage(message: String?) {
        // A null or empty message is dropped without a toast.
        if (TextUtils.isEmpty(message)) {
            return
        }
        AlertUtil.showDeftToast(mActivity, message)
    }

}
