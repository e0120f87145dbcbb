/*
 * Runs the home screen's countdown timer, its runtime permission flow and the app version check,
 * and sends each result to the attached view. startTimer builds a TimerWaitUtil that ticks every
 * 100 ms and forwards ticks and the finish to the view. resume, stop and destroy do nothing until
 * startTimer has created that timer. checkPermissions either requests missing permissions or asks
 * the view to explain them, and onRequestPermissionsResult reports how the user answered.
 * updateVersion keeps its Event so cancel can stop it, and its success path casts the view to
 * MainView.
 */
package com.pelmebex.voaenglish.main.frame.presenter

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import com.pelmebex.common.base.BasePresenter
import com.pelmebex.common.utils.TimerWaitUtil
import com.pelmebex.voaenglish.main.frame.view.MainView
import com.pelmebex.voaenglish.main.frame.view.TimerView
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.valtalia.net.ApiRequest
import com.valtalia.net.BaseInfo
import com.valtalia.net.api.VoaApi
import com.valtalia.net.logic.Event
import com.valtalia.net.logic.Logic
import com.valtalia.net.logic.callback.DataCallback

/**
 *
 * @描述 首页
 */
class MainPresenter<V : TimerView> : BasePresenter<V>() {
    var timerUtil: TimerWaitUtil? = null
    var event: Event<BaseInfo<String>>? = null

    /**
     * Each call creates a new TimerWaitUtil and overwrites timerUtil, so later resume, stop and
     * destroy calls reach only the newest timer.
     */
    fun startTimer(startTime: Long) {
        timerUtil = TimerWaitUtil()
        timerUtil!!.setTotalTime(startTime)
        timerUtil!!.setIntervalTime(100)
        timerUtil!!.setTimerListener(object : TimerWaitUtil.TimeListener {
            override fun onFinish() {
                // Both callbacks check view for null before forwarding, so a tick or finish with
                // no attached view is dropped.
                if (view != null) view.finishTimer()
            }

            override fun onInterval(time: Long) {
                if (view != null) view.onInterval(time)
            }

        })
        timerUtil!!.start()

    }

    fun resume() {
        if (timerUtil != null)
            timerUtil!!.resume()
    }

    fun stop() {
        if (timerUtil != null)
            timerUtil!!.pause()
    }

    /**
     * Pauses, cancels and releases the timer in that order, but leaves timerUtil pointing at it.
     */
    fun destroy() {
        if (timerUtil != null) timerUtil!!.run {
            pause()
            cancel()
            release()
        }

    }

    /**
     * Returns true only on pre-M devices or when every non-empty permission is already granted.
     * Otherwise it returns false after either handing the missing list to the view or requesting
     * it directly. Example: with CAMERA granted and STORAGE denied and no rationale needed, it
     * requests [STORAGE] and returns false.
     */
    fun checkPermissions(activity: Activity?, permissions: Array<String>, requestCode: Int): Boolean {
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        var grantState = 0
        var flag = true
        var shouldShow = false
        val needPermission = ArrayList<String>()
        for (permission in permissions) {
            if (TextUtils.isEmpty(permission)) continue
            grantState = ActivityCompat.checkSelfPermission(activity!!, permission)
            if (grantState != PackageManager.PERMISSION_GRANTED) {
                needPermission.add(permission)
                // The OR carries across the loop, so a single permission that needs a rationale
                // sends the whole missing list to the view instead of to the system dialog.
                shouldShow = shouldShow or ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                flag = false
            }
        }
        if (needPermission.size != 0) {//权限不足
            if (shouldShow) {//需要解释
                if (view != null) view.showPermission(needPermission, requestCode)
                return false
            } else {//不需要解释，直接请求权限
                ActivityCompat.requestPermissions(activity!!, needPermission.toTypedArray(), requestCode)
            }
            flag = false
        }

        return flag
    }

    //防止不弹窗设置权限提示
    fun onRequestPermissionsResult(activity: Activity?, requestCode: Int, permissions: Array<out String?>, grantResults: IntArray): BooleanArray {
        // Returns [allGranted, anyDeniedWithoutRationale] and reads permissions by the
        // grantResults indices, so both arrays must line up. Example: results [GRANTED, DENIED],
        // where the second no longer shows a rationale, give [false, true].
        var isAllGranted = true//是否全部同意
        var shouldShow = false
        for (i in grantResults.indices) {
            val permission = permissions[i]
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//权限拒绝
                isAllGranted = false
                //如果不弹窗提示设置权限，而且选择不再提示，则为true，此时不再请求权限
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permission!!))
                    shouldShow = true
            }
        }
        return booleanArrayOf(isAllGranted, shouldShow)
    }

    fun updateVersion(mainActivity: MainActivity) {
        // The empty map is only the Logic input, and the action makes the request through
        // appVersionInfo without using it. The subscription is tied to mainActivity.
        event = Logic.create(HashMap<String, String>())
            .action({ data: HashMap<String, String>?, callback: DataCallback<BaseInfo<String>> ->
                ApiRequest.serviceWB(VoaApi::class.java, { api: VoaApi ->
                    api.appVersionInfo()
                }).subscribe(mainActivity, callback)
            }).event()
            .setFailureCallback({ state: Int, message: String? ->
                if (view != null)
                    view.showMessage(message!!)
            })
            .setSuccessCallback({ info ->

                if (view != null)
                    (view as MainView).updateVersion(info)
            })
            .start()
    }

    /**
     * Stops only the version request; the timer is left alone.
     */
    fun cancel() {
        if (event != null) event!!.cencel()
    }
}
