/*
 * Lets the user pick light mode, dark mode or, where AndroidQUtil reports Android Q, following the
 * system. The choices are stored in shared preferences under isLight and openFollowSys. initView
 * loads them into the switch and into the two marks, liv for light and niv for dark. A click that
 * changes the mode the app runs with, held in MvpBaseActivity.isLight, saves the value, disables
 * the root view and calls AppUtil.restartForThis.
 */
package com.pelmebex.voaenglish.launch.ui.colormode

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.ToggleButton

import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.AndroidQUtil
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.R

class ColorModeView(val mActivity: ColorModeActivity) : View.OnClickListener, BaseMvpView {
    /**
     * Mirrors the openFollowSys preference; while it is true, the light and dark options ignore
     * clicks and both marks stay hidden.
     */
    var isFollowSys = false
    override fun initView() {
        StatusBarUtil.setStatus(MvpBaseActivity.isLight, mActivity, R.color.color_00B31E)
        // Before Android Q the follow-system row is hidden, and only the saved light or dark
        // choice is shown.
        if (AndroidQUtil.isAndroidQ()) {
            mActivity.binding.sysLl.visibility = View.VISIBLE
            isFollowSys = SharedPreferencesHelper.getInstance(mActivity).getBoolean("openFollowSys", false)
            mActivity.binding.sysSwitch.isChecked = isFollowSys
            if (isFollowSys) {
                mActivity.binding.liv.visibility = View.GONE
                mActivity.binding.niv.visibility = View.GONE
            } else {
                checkMode()
            }
        } else {
            mActivity.binding.sysLl.visibility = View.GONE
            checkMode()
        }
    }

    private fun checkMode() {
        // When nothing is saved, the default is true, so the light mark is shown.
        val isLight = SharedPreferencesHelper.getInstance(mActivity).getBoolean("isLight", true)
        if (isLight) {
            mActivity.binding.liv.visibility = View.VISIBLE
            mActivity.binding.niv.visibility = View.GONE
        } else {
            mActivity.binding.liv.visibility = View.GONE
            mActivity.binding.niv.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ic_back -> {
                mActivity.finish()
            }
            R.id.light_mode -> {
                //跟随系统
                if (isFollowSys) return
                //白色模式
                if (!MvpBaseActivity.isLight) {
                    SharedPreferencesHelper.getInstance(mActivity).setValue("isLight", true, true)
                    mActivity.binding.root.isEnabled = false
                    AppUtil.restartForThis(mActivity, "切换模式应用重启中...", 1500)
                    mActivity.binding.liv.visibility = View.VISIBLE
                    mActivity.binding.niv.visibility = View.GONE
                }
            }
            R.id.dark_mode -> {
                //跟随系统
                if (isFollowSys) return
                //黑色模式
                if (MvpBaseActivity.isLight) {
                    SharedPreferencesHelper.getInstance(mActivity).setValue("isLight", false, true)
                    mActivity.binding.root.isEnabled = false
                    AppUtil.restartForThis(mActivity, "切换模式应用重启中...", 1500)
                    mActivity.binding.liv.visibility = View.GONE
                    mActivity.binding.niv.visibility = View.VISIBLE
                }
            }
            R.id.sys_switch -> {
                //跟随系统
                val checked = (v as ToggleButton).isChecked
                // Saves and applies the switch's new state, then decides below whether the running
                // mode must change.
                SharedPreferencesHelper.getInstance(mActivity).setValue("openFollowSys", checked)
                isFollowSys = checked
                if (checked) {
                    //跟随系统开了
                    mActivity.binding.liv.visibility = View.GONE
                    mActivity.binding.niv.visibility = View.GONE
                } else {
                    checkMode()
                }
                if (checked) {
                    // isNightMode equal to isLight means a mismatch. A dark system with a light
                    // app restarts, and so does a light system with a dark app; a dark system with
                    // a dark app does not.
                    if (isNightMode(mActivity) == MvpBaseActivity.isLight) {
                        mActivity.binding.root.isEnabled = false
                        AppUtil.restartForThis(mActivity, "切换模式应用重启中...", 1500)
                    }
                } else {
                    // Turning the switch off restarts only if the running mode differs from the
                    // saved isLight choice. For example, the app restarts if it runs dark after
                    // following a dark system while isLight is still saved as true.
                    if (MvpBaseActivity.isLight != SharedPreferencesHelper.getInstance(mActivity).getBoolean("isLight", true)) {
                        mActivity.binding.root.isEnabled = false
                        AppUtil.restartForThis(mActivity, "切换模式应用重启中...", 1500)
                    }
                }
            }
        }
    }

    companion object {
        fun isNightMode(context: Context): Boolean {
            val resources = context.getResources()
            val configuration = resources.getConfiguration()
            // Keeps only the night bits of uiMode. A uiMode of 0x21, which is UI_MODE_NIGHT_YES
            // plus UI_MODE_TYPE_NORMAL, masks to 0x20, so the method returns true.
            return (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }

    }

}
