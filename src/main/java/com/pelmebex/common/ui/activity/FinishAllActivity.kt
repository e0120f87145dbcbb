package com.pelmebex.common.ui.activity

import android.app.Activity

/**
 * Keeps the open activities so that leaving the app can close them all.
 */
object FinishAllActivity {
    private val activities = mutableListOf<Activity>()

    fun add(activity: Activity) {
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    /** Finishes every open activity, the given one included. */
    @JvmStatic
    fun finish(activity: Activity) {
        activities.toList().forEach { it.finish() }
        activity.finish()
    }
}
