package com.pelmebex.voaenglish.wxapi

import java.util.Observable

/** Tells its observers of a WeChat sign-in; the argument is the signed-in WeChatInfo. */
class WechatLoginObservable private constructor() : Observable() {
    fun login(info: WeChatInfo) {
        setChanged()
        notifyObservers(info)
    }

    companion object {
        private val instance = WechatLoginObservable()

        @JvmStatic
        fun getInstance() = instance
    }
}
