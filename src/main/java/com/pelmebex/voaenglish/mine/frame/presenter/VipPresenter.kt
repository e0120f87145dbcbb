/*
 * Presenter for a VIP screen that sends three user-scoped requests: a privilege lookup, order
 * creation and an order-status query. Each request takes the stored user from DbUtil and sends its
 * open id, a timestamp, an md5 token and the app package name. Each request runs as a Logic event
 * whose action subscribes an ApiRequest call to the event's callback. Failures always go to
 * view.showMessage, while each success goes to its own view method. The started events are kept in
 * fields so that cancel() can stop them.
 */
package com.pelmebex.voaenglish.mine.frame.presenter

import android.content.Context
import android.widget.Toast

import com.pelmebex.common.base.BasePresenter
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.voaenglish.mine.frame.view.VipView
import com.valtalia.database.utils.DbUtil
import com.valtalia.net.ApiRequest
import com.valtalia.net.BaseInfo
import com.valtalia.net.api.VoaApi
import com.valtalia.net.logic.Event
import com.valtalia.net.logic.Logic
import com.valtalia.net.util.MangoUtils

class VipPresenter : BasePresenter<VipView>() {
    /**
     * Each field keeps only the latest event of its kind, because a new call overwrites it, so
     * cancel() reaches only the most recent request of each kind.
     */
    var eventPrePay: Event<BaseInfo<String>>? = null
    var eventOrderStatus: Event<BaseInfo<String>>? =null
    var eventUser:  Event<BaseInfo<String>>? = null
    /**
     * With no stored user, no request is sent and a short login-prompt toast is shown instead.
     */
    fun getUserData(activity : Context?){
        val data = HashMap<String, String>()
        val userInfo = DbUtil.getUserInfo(activity)
        if (null != userInfo) {
            val timestamp = System.currentTimeMillis()
            // request signature: md5 of the user id and timestamp wrapped in fixed markers
            val token = MangoUtils.md5("mango--" + userInfo.userOpenId + timestamp.toString() + "--mango")
            // The token and the timestamp entry use the same single timestamp value, so the signed
            // string matches what is sent.
            data.put("userid", userInfo.userOpenId)
            data.put("timestamp", timestamp.toString())
            data.put("token", token)
            data.put("app", AppUtil.getAppPackageName(activity))

            // The action hands the event's callback to subscribe, which delivers the privilege
            // result to the callbacks set below; both are registered before start() runs the
            // request.
            eventUser =  Logic.create(data)
                    .action { data, callback ->
                        ApiRequest.serviceWB(VoaApi::class.java) { service -> service.userPrivilege(data)}.subscribe(activity, callback)
                    }
                    .event()
                    .setFailureCallback { state, message ->
                        if (view != null) {
                            // The view may be null when the result arrives, so it is checked
                            // first.
                            view.showMessage(message)
                        }
                    }
                    .setSuccessCallback { info ->
                        if (view != null) {
                            view.setUserData(info)
                        }
                    }
                    .start()
        }
        else{
            Toast.makeText(activity,"请先登录，谢谢!",Toast.LENGTH_SHORT).show()
        }

    }
    /**
     * Signs the request the same way as getUserData, but does not check whether a user is stored.
     */
    fun getPreOrder(mContext: Context) {
        val data = HashMap<String, String>()
        val userInfo = DbUtil.getUserInfo(mContext)
        val timestamp = System.currentTimeMillis()
        val token = MangoUtils.md5("mango--" + userInfo.userOpenId + timestamp.toString() + "--mango")
        data.put("userid", userInfo.userOpenId)
        data.put("timestamp", timestamp.toString())
        data.put("token", token)
        data.put("app", AppUtil.getAppPackageName(mContext))

        eventPrePay =  Logic.create(data)
                .action { data, callback ->
                    ApiRequest.serviceWB(VoaApi::class.java) { service -> service.createOrder(data) }.subscribe(mContext, callback)
                }
                .event()
                .setFailureCallback { state, message ->
                    if (view != null) {
                        view.showMessage(message)
                    }
                }
                .setSuccessCallback { info ->
                    if (view != null) {
                        // The created order is passed to view.setData.
                        view.setData(info)
                    }
                }
                .start()
    }

    fun queryOrderStatus(mContext: Context, orderId: String) {
        val data = HashMap<String, String>()
        val userInfo = DbUtil.getUserInfo(mContext)
        // timestamp in seconds for this request
        val timestamp = System.currentTimeMillis()/1000
        // The orderId sits between the user id and the timestamp in the signed string, so it is
        // covered by the token.
        val token = MangoUtils.md5("mango--" + userInfo.userOpenId +orderId+ timestamp.toString() + "--mango")
        data.put("userid", userInfo.userOpenId)
        data.put("timestamp", timestamp.toString())
        data.put("token", token)
        data.put("orderId", orderId)
        data.put("app", AppUtil.getAppPackageName(mContext))

        eventOrderStatus =  Logic.create(data)
                .action { data, callback -> ApiRequest.serviceWB(VoaApi::class.java) { service -> service.queryOrderStatus(data) }.subscribe(mContext, callback) }
                .event()
                .setFailureCallback { state, message ->
                    run {
                        if (view != null) {
                            view.showMessage(message)
                        }
                    }
                }
                .setSuccessCallback { info ->
                    if (view != null) {
                        // Only a successful status reply reaches paySucessFull; errors go to
                        // showMessage.
                        view.paySucessFull(info)
                    }
                }
                .start()
    }

    /**
     * Cancels only the events that exist, so calling this before any request does nothing, and the
     * fields keep their references afterwards.
     */
    fun cancel()
    {
        if(eventUser!= null){eventUser!!.cencel()}
        if(eventPrePay!= null){eventPrePay!!.cencel()}
        if(eventOrderStatus!= null){eventOrderStatus!!.cencel()}
    }

}
