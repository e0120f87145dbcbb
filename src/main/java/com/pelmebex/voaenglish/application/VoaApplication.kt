package com.pelmebex.voaenglish.application

import android.app.Application
import android.content.Context

class VoaApplication : Application() {
    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun getAppContext(): Context = appContext
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
    }
}
