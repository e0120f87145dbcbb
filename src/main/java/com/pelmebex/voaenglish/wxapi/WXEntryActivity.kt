/*
 * Finishes a WeChat sign-in. WeChat opens this screen with its reply, handleIntent passes it to
 * onResp, and a granted auth code then goes through two requests in turn: accessToken, then
 * userInfo, each sent through request. The token reply supplies access_token and openid for the
 * profile request, and those two plus the profile's nickname and avatar URL become the WeChatInfo
 * handed to WechatLoginObservable. Any failed step shows a toast and closes the screen, and the
 * pending request's event is kept so onDestroy can stop it.
 */
package com.pelmebex.voaenglish.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.valtalia.net.ApiRequest
import com.valtalia.net.BaseInfo
import com.valtalia.net.logic.Event
import com.valtalia.net.logic.Logic
import io.reactivex.Observable
import org.json.JSONObject
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.GET
import retrofit2.http.QueryMap

/** WeChat's sign-in endpoints: the code of an auth response for a token, the token for the profile. */
interface WechatApi {
    @GET("sns/oauth2/access_token?")
    fun accessToken(@QueryMap params: Map<String, String>): Observable<Result<BaseInfo<String>>>

    @GET("sns/userinfo?")
    fun userInfo(@QueryMap params: Map<String, String>): Observable<Result<BaseInfo<String>>>
}

/**
 * WeChat calls this screen with the answer of the sign-in that MenuPresenter.weixinLogin asked for.
 * The code it carries is exchanged for the user's token and profile, which WechatLoginObservable
 * then hands to the home screen.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI
    private var event: Event<BaseInfo<String>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, APP_ID, false)
        // handleIntent returns false when the intent holds no WeChat message, so nothing would
        // ever call onResp and the screen closes at once.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent pointing at the latest reply when WeChat delivers another one to the
        // running screen.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Only a sign-in reply that WeChat reports as granted goes on. A cancelled or denied
        // sign-in, or any other reply type, closes the screen without a toast.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getAccessToken(resp.code)
        } else {
            finish()
        }
    }

    private fun getAccessToken(code: String) {
        val data = hashMapOf("appid" to APP_ID, "secret" to APP_SECRET, "code" to code, "grant_type" to "authorization_code")
        request(data, { api, map -> api.accessToken(map) }) { token ->
            getUserInfo(token.getString("access_token"), token.getString("openid"))
        }
    }

    private fun getUserInfo(accessToken: String, openid: String) {
        val data = hashMapOf("access_token" to accessToken, "openid" to openid)
        // optString means a profile without a nickname or avatar still completes the sign-in.
        request(data, { api, map -> api.userInfo(map) }) { user ->
            WechatLoginObservable.getInstance().login(
                WeChatInfo(openid, accessToken, user.optString("nickname"), user.optString("headimgurl")))
            finish()
        }
    }

    /** Sends one request; a reply without an error code goes on to next, anything else ends the sign-in. */
    private fun request(
        data: HashMap<String, String>,
        call: (WechatApi, HashMap<String, String>) -> Observable<Result<BaseInfo<String>>>,
        next: (JSONObject) -> Unit
    ) {
        // Each call replaces the previous event. The token request has already finished before the
        // profile request starts, so the one held here is the one still pending.
        event = Logic.create(data)
            .action { map, callback ->
                ApiRequest.serviceWechat(WechatApi::class.java) { service -> call(service, map) }.subscribe(this, callback)
            }
            .event()
            .setFailureCallback { _, message -> fail(message) }
            .setSuccessCallback { info ->
                val json = JSONObject(info.data)
                // WeChat reports errors inside the body as errcode and errmsg, so a delivered
                // reply is checked here as well. ApiBuild has already sent network errors and a
                // result_code other than "0" to the failure callback.
                if (json.has("errcode")) fail(json.optString("errmsg")) else next(json)
            }
            .start()
    }

    private fun fail(message: String?) {
        // ApiBuild reports on the main thread, so the toast can be shown straight from the
        // callbacks.
        Toast.makeText(this, "登录失败 $message", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // event is null when no request was started, as after a cancelled sign-in.
        event?.cencel()
    }

    companion object {
        const val APP_ID = "YOUR_WECHAT_APP_ID"
        const val APP_SECRET = "YOUR_WECHAT_APP_SECRET"
    }
}
