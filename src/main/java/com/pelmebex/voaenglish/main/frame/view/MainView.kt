/*
 * Drives the main screen: it puts the VOA special English fragment in place, handles the
 * version-check response, starts the APK download service and shows permission dialogs.
 * updateVersion parses the JSON in the response's data into VersionInfo. It then either offers
 * installation through DownloadDialogActivity or calls doDownload, which starts DownAPKService
 * only when it is not already running. The permission dialogs share mActivity.dialog, so each one
 * dismisses the one before it. When PDialogManager refuses a dialog, showPermission still posts
 * StartAudioActEvent so the flow goes on.
 */
package com.pelmebex.voaenglish.main.frame.view

import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import com.google.gson.Gson
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.update.DownAPKService
import com.pelmebex.common.update.UpdateStateObservable
import com.pelmebex.common.update.VersionInfo
import com.pelmebex.common.utils.AlertDialogUtils
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.common.utils.PermissionChecker
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.event.StartAudioActEvent
import com.pelmebex.voaenglish.main.ui.activity.DownloadDialogActivity
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.pelmebex.voaenglish.main.ui.fragment.VoaSpecialEnglishFragment
import com.pelmebex.voaenglish.manager.PDialogManager
import com.pelmebex.voaenglish.util.MangoUtils
import com.valtalia.base.utils.AlertUtil
import com.valtalia.net.BaseInfo
import com.valtalia.net.util.SignUtil
import org.greenrobot.eventbus.EventBus

class
MainView(val mActivity: MainActivity):TimerView{
    companion object{
        /**
         * Both keys can be read anywhere, but their private setters mean they can be changed only
         * inside MainView.
         */
        var DATA_CACHE_KEY=  "AudioDataCache"
            private set
        var DATA_LIST_CACHE_KEY = "AudioListDataCache"
            private set
    }
    override fun initView() {
        // replace swaps out any fragment already in R.id.fragment, and commitAllowingStateLoss
        // lets the commit go through even after the activity's state has been saved.
        var voaSpecialEnglishFragment = VoaSpecialEnglishFragment.newInstance()
        mActivity.supportFragmentManager.beginTransaction().replace(R.id.fragment, voaSpecialEnglishFragment,"VoaSpecialEnglishFragment").commitAllowingStateLoss()
    }
    fun updateVersion(it: BaseInfo<String>) {
        if(TextUtils.isEmpty(it.data)){
            return
        }
        var nowVersion = AppUtil.getVersionCode(mActivity)
        // Non-JSON data is ignored, as is data that parses to null or has an empty downloadUrl.
        if (SignUtil.isGoodJson(it.data)) {
            //有效json数据
            val versionInfo = Gson().fromJson(it.data, VersionInfo::class.java)
            // A stored version equal to the server's suppresses the install dialog; the download
            // branch below does not check it.
            var skippedVersion = SharedPreferencesHelper.getInstance(mActivity)
                .getIntValue("VERSION_NOT_CHENK_UPLOAD")
            if (versionInfo != null && !TextUtils.isEmpty(versionInfo.downloadUrl)) {
                // With no download service running and checkAPKFile true for the URL, the install
                // dialog is offered without comparing against nowVersion. Otherwise a download
                // starts only for a newer version.
                if (!AppUtil.isServiceRunning(mActivity, DownAPKService::class.java.name)
                        && AppUtil.checkAPKFile(mActivity, versionInfo.downloadUrl)
                ) {

                    if (skippedVersion != versionInfo.version) {
                        DownloadDialogActivity.start(mActivity, versionInfo, "install", false)
                    }
                } else if (versionInfo.version > nowVersion) {
                    // Example: installed code 10, server version 12, no service running and
                    // checkAPKFile false, so the download starts here; with checkAPKFile true and
                    // 12 stored as skipped, nothing happens at all.
                    doDownload(versionInfo.downloadUrl)
                }
            }
        }

    }
    /**
     * 开启下载更新App
     */
    fun doDownload(downUrl: String?) {
        // A finishing activity returns early, so no service is started from a closing screen.
        if (mActivity.isFinishing) {
            return
        }
        if (!AppUtil.isServiceRunning(mActivity, DownAPKService::class.java.name)) {
            val intent = Intent(mActivity, DownAPKService::class.java)
            intent.putExtra("downUrl", downUrl)
            MangoUtils.startService(mActivity, intent)
            // The state change to 1 is reported only when a new service was started here, not when
            // one was already running.
            UpdateStateObservable.getInstance().updateChangeState(1)
        }
    }
    override fun showMessage(message: String?) {
        if (TextUtils.isEmpty(message)) {
            return
        }
        AlertUtil.showDeftToast(mActivity, message)
    }
   fun checkPermissions() {
        // The version check runs only when the presenter's checkPermissions returns true for
        // permissionsREAD.
        if(mActivity.presenter.checkPermissions(mActivity, mActivity.permissionsREAD, MainActivity.REQUEST_CODE_LAUNCH)){
            mActivity.presenter.updateVersion(mActivity)
        }
    }
    override fun finishTimer(){
        if(!mActivity.isFinishing) {
            startActivity()
        }
    }
    fun startActivity(){
        MainActivity.newInstance(mActivity)
    }
    override fun onInterval(time:Long){
        var p=  (time+1000)/1000
    }
     fun showPermissionPerpetual(requestCode:Int) {
        if (PDialogManager.getInstance().isCanShow) {
            mActivity.dialog?.dismiss()
            //询问
            mActivity.dialog=AlertDialogUtils.showTwoButtonDialog(mActivity, "取消", "去设置"
                , "你的手机没有授权软件权限,App将无法正常使用!"
                , R.color.color_dialog_btn, R.color.color_ffa300, object : AlertDialogUtils.DialogTwoListener{
                    override fun onClickLeft(dialog: Dialog?) {
                        dialog?.dismiss()
                        showMessage("无法获取存读取权限,App将无法正常使用")
                    }

                    override fun onClickRight(dialog: Dialog?) {
                        dialog?.dismiss()
                        PermissionChecker.settingPermissionActivity(mActivity, requestCode)
                    }

                })
        }
    }

    override fun showPermission(needList: List<String>, requestCode:Int){

        if (PDialogManager.getInstance().isCanShow) {
            mActivity.dialog?.dismiss()
            //询问
            
            mActivity.dialog=AlertDialogUtils.showTwoButtonDialog(mActivity, "取消", "我知道了"
                , "你的手机没有授权软件权限,App将无法正常使用!"
                , R.color.color_dialog_btn, R.color.color_ffa300, object : AlertDialogUtils.DialogTwoListener{
                    override fun onClickLeft(dialog: Dialog?) {
                        dialog?.dismiss()
                        showMessage("无法获取存读取权限,App将无法正常使用")
                    }

                    override fun onClickRight(dialog: Dialog?) {
                        dialog?.dismiss()
                        // Both the "我知道了" button and the branch where no dialog can be shown post
                        // StartAudioActEvent, while "取消" only shows a toast.
                        EventBus.getDefault().post(StartAudioActEvent())
                    }

                })
        }else{
            EventBus.getDefault().post(StartAudioActEvent())
        }

    }


}
