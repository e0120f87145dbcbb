package com.pelmebex.voaenglish.wxapi

import com.google.gson.Gson

/** The WeChat user of a sign-in: its openid and token, name and avatar. */
class WeChatInfo(
    var openid: String? = null,
    var accessToken: String? = null,
    var nickname: String? = null,
    var headimgurl: String? = null
) {
    /** As JSON, the form kept in the pref "weixin". */
    override fun toString(): String = Gson().toJson(this)
}
