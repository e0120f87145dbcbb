/*
 * Hosts the app's main screen. On creation it restarts the app when the stored follow-system
 * colour setting is on and the current light flag disagrees with the system night mode. It opens
 * the subscription screen on first entry only, then lets the MVP view set itself up and check
 * permissions. It is registered with EventBus from onCreate to onDestroy. Back presses first close
 * the fragment's side menu, and otherwise need two presses within two seconds to exit.
 */
package com.pelmebex.voaenglish.main.ui.activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.pelmebex.common.ui.activity.FinishAllActivity
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.utils.AlertUtil
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ActivityMainBinding
import com.pelmebex.voaenglish.dialog.PraiseDialog
import com.pelmebex.voaenglish.event.ShowPraiseDialogEvent
import com.pelmebex.voaenglish.event.StartAudioActEvent
import com.pelmebex.voaenglish.launch.ui.colormode.ColorModeView
import com.pelmebex.voaenglish.main.frame.presenter.MainPresenter
import com.pelmebex.voaenglish.main.frame.view.MainView
import com.pelmebex.voaenglish.main.ui.fragment.VoaSpecialEnglishFragment
import com.pelmebex.voaenglish.manager.SignInManager
import com.pelmebex.voaenglish.manager.TabDataManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : MvpBaseActivity<MainView, MainPresenter<MainView>, ActivityMainBinding>() {
    companion object {
        /**
         * REQUEST_CODE_LAUNCH is the only one of these codes that onRequestPermissionsResult
         * reacts to.
         */
        val REQUEST_CODE_LAUNCH = 10011;
        val REQUEST_CODE_JINGTING = 10012
        val REQUEST_CODE_CP = 10013
        fun newInstance(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }

    }

    var dialog: Dialog? = null;

    /**
     * 需要申请权限的集合
     */
    var permissionsREAD = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)


    override fun getLayoutId() = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        //当前暗黑模式已被改变，但设置界面的“自动切换”仍处于开启状态，则根据当前状态提示用户需要重启当前app生效
        if (
            SharedPreferencesHelper.getInstance(this)
                .getBoolean("openFollowSys", false)
            && MvpBaseActivity.isLight
            != !ColorModeView.isNightMode(this)
        ) {
            //当前状态与“自动切换”设置不一致，且设置的“自动切换”处于打开状态，则提示重启
            AppUtil.restartForThis(this, "正在切换颜色模式并重启", 1500L)
        }
        TabDataManager.getInstance().isChanged = true
        // Opens the subscription screen only while isFirstInMain is not stored as true, then
        // stores true, so it is shown once.
        if (!SharedPreferencesHelper.getInstance(this).getBoolValue("isFirstInMain")) {
            SubscribeActivity.newInstance(this)
            SharedPreferencesHelper.getInstance(this).setValue("isFirstInMain", true)
        }
        mvpView.initView();
        presenter.cancel()
        mvpView.checkPermissions()

        // The matching unregister is in onDestroy, so this activity only gets events between
        // creation and destruction.
        AppUtil.saveRegisterEventBus(this)
    }


    override fun onStart() {
        super.onStart()
    }
    override fun onDestroy() {
        super.onDestroy()
        AppUtil.saveUnregisterEventBus(this)
    }

    /**
     * Runs on the main thread because it builds and shows a dialog; each event shows a new
     * PraiseDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowPraiseDialogEvent(event: ShowPraiseDialogEvent) {
        val dialog = PraiseDialog(this)
        dialog.show()
    }

    override fun onBackPressed() {
        //如果侧滑栏是打开的，就关闭侧滑栏
        val fragment = supportFragmentManager
            .findFragmentByTag("VoaSpecialEnglishFragment") as VoaSpecialEnglishFragment?
        var showing: Boolean = false
        val menu = fragment?.menu
        // The menu is read only when a fragment with that tag exists; if there is none, control
        // falls through to the exit logic.
        if (fragment != null && menu != null) {
            showing = menu.isMenuShowing()
        }
        if (showing) {
            fragment?.onBack()
        } else {
            // Exits only if the previous press was less than 2000 ms ago. A press at 10000
            // followed by one at 11500 exits, but one at 12500 shows the toast again and starts a
            // new window. Since mainBackPressedTime starts at 0, the first press always shows the
            // toast.
            if (mainBackPressedTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed()
                FinishAllActivity.finish(this)
            } else {
                AlertUtil.showDeftToast(this, "再次点击 退出应用")
                mainBackPressedTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Time of the last press that showed the exit toast; 0 until the first one.
     */
    private var mainBackPressedTime: Long = 0

    override fun onResume() {
        super.onResume()
        // Runs the sign-in check on every resume, including on return from other screens.
        SignInManager.getInstance().checkSign()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Posts the event for the launch request whatever the grant results are; because it is
        // sticky, it also reaches subscribers that register after the post.
        if (requestCode == REQUEST_CODE_LAUNCH) {
            EventBus.getDefault().postSticky(StartAudioActEvent())
        }
    }

}
