package com.pelmebex.voaenglish.application

import android.app.Application
import android.content.Context
import com.arialyy.aria.core.Aria
import com.pelmebex.common.utils.SharedPreferencesHelper

class VoaApplication : Application() {
    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun getAppContext(): Context = appContext
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        // "isFirst" is written once the user has agreed to the privacy terms (FirstLaunchView).
        if (SharedPreferencesHelper.getInstance(this).getBoolValue("isFirst")) reinit()
    }

    /**
     * Starts the libraries that wait for the user's consent: Aria, the downloader, which the
     * lists' network checks and the lecture and audio downloads use.
     */
    fun reinit() {
        Aria.init(this)
    }
}
