/*
 * Requests the signed user-privilege data for the current user and hands either the result or the
 * failure message to the attached view. It also condenses a permission-request result into two
 * flags. getUserData builds the parameter map, wraps the API call in a Logic action and keeps the
 * started event in eventUser, so cancel() can stop it together with the inherited event. Both
 * callbacks check view for null first, so a result that arrives after the view is gone is dropped.
 */
package com.pelmebex.voaenglish.main.frame.presenter

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.voaenglish.main.frame.view.VoaSpecialEnglishView
import com.valtalia.database.utils.DbUtil
import com.valtalia.net.ApiBuild
import com.valtalia.net.ApiRequest
import com.valtalia.net.BaseInfo
import com.valtalia.net.api.VoaApi
import com.valtalia.net.logic.Event
import com.valtalia.net.logic.Logic
import com.valtalia.net.logic.callback.DataCallback
import com.valtalia.net.logic.callback.FailureCallback
import com.valtalia.net.logic.callback.SuccessCallback
import com.valtalia.net.util.MangoUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.adapter.rxjava2.Result

class VoaSpecialEnglishPresenter : VoaSpecialEnglishBasePresenter<VoaSpecialEnglishView>() {

    /**
     * Holds the last started privilege request; each getUserData call replaces it, so cancel()
     * only reaches the most recent one.
     */
    var eventUser: Event<BaseInfo<String>>? = null

    public  fun cancel() {
        if (event != null) {
            event?.cencel()
        }
        eventUser?.cencel()
    }

    public  fun getUserData(activity: Context?) {
        var map: HashMap<String, String>? = HashMap<String, String>()

        var userInfo = DbUtil.getUserInfo(activity)
        var timestamp = System.currentTimeMillis()
        var key = "mango"
        // token = md5(key--userOpenId + timestamp--key)
        var s = key + "--" + userInfo.userOpenId + timestamp.toString() + "--" + key

        // The same timestamp value is put in the map below, so the token and the sent timestamp
        // come from one reading of the clock.
        var token = MangoUtils.md5(s)

        map!!.put("userid", userInfo.userOpenId)
        map!!.put("timestamp", timestamp.toString())
        map!!.put("token", token)
        map!!.put("app", AppUtil.getAppPackageName(activity));

        eventUser = Logic.create(map).action(object : Logic.Action<HashMap<String, String>, BaseInfo<String>> {

            override fun action(data: HashMap<String, String>?, callback: DataCallback<BaseInfo<String>>): Disposable {
                return ApiRequest.serviceWB(VoaApi::class.java,
                    ApiBuild.Api<VoaApi, Observable<Result<BaseInfo<String>>>, BaseInfo<String>> { api ->
                        api.userPrivilege(data)
                    }).subscribe(activity, callback)
            }

        }).event()
            .setFailureCallback(object : FailureCallback {
            override fun onFailure(state: Int, message: String?) {
               if (view != null) {
                         view.showMessage(message!!)
                     }
            }
        }).setSuccessCallback(SuccessCallback<BaseInfo<String>> { info ->

                if (view != null) {
                    view.setUserData(info)
                }
        })
            .start()

    }



    fun onRequestPermissionsResult(
        activity: Activity?,
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ): BooleanArray {
        // Returns [allGranted, deniedWithoutRationale]: any denial clears the first flag, and a
        // denial for which shouldShowRequestPermissionRationale returns false also sets the
        // second. For example, one granted permission and one denied with rationale gives [false,
        // false], and an empty grantResults gives [true, false]. permissions is read at
        // grantResults' positions, so it must be at least as long.
        var isAllAllow = true//是否全部允许 true:全部允许  false:有权限被拒绝
        var isFirstFailure = false//有权限被拒绝且不再提示申请
        var len = grantResults.size
        for (i in 0 until len) { //判断所有申请权限是否都同意
            var strPermission = permissions[i]
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        activity!!,
                        strPermission!!
                    )
                ) {
                    isAllAllow = false
                    isFirstFailure = true
                } else {
                    isAllAllow = false
                }
            }
        }
        return booleanArrayOf(isAllAllow, isFirstFailure);
    }
}
