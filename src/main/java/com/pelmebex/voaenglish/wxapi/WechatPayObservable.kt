package com.pelmebex.voaenglish.wxapi

import java.util.Observable

/** Tells its observers how a WeChat payment ended; the argument is WeChat's Int errCode (0: paid). */
class WechatPayObservable private constructor() : Observable() {
    fun payResult(errCode: Int) {
        setChanged()
        notifyObservers(errCode)
    }

    companion object {
        private val instance = WechatPayObservable()

        @JvmStatic
        fun getInstance() = instance
    }
}
