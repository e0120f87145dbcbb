/*
 * Answers whether a one-time dialog may be shown and records each answer in shared preferences.
 * The key joins DateTimeUtil's current time string, PRE_DIALOG and a caller suffix. The first call
 * for a key returns true and stores false, so later calls return false until the time string
 * changes.
 */
package com.pelmebex.voaenglish.manager

import com.pelmebex.common.utils.DateTimeUtil
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.application.VoaApplication

class PDialogManager private constructor() {

    private object PDialogManagerHolder {
        val holder = PDialogManager()
    }

    companion object {
        var PRE_DIALOG = "PRE_DIALOG"
            private set
        fun getInstance() = PDialogManagerHolder.holder
    }

    fun isCanShow(end: String): Boolean {
        val result = SharedPreferencesHelper.getInstance(VoaApplication.getAppContext())
            .getBoolean(DateTimeUtil.getCurrentTime() + PRE_DIALOG + end, true)
        if (result) {
            SharedPreferencesHelper.getInstance(VoaApplication.getAppContext()).setValue(
                DateTimeUtil.getCurrentTime() + PRE_DIALOG + end,
                false
            )
        }
        return result
    }

    /**
     * Uses an empty suffix, so its key is the time string followed by "PRE_DIALOG".
     */
    val isCanShow: Boolean
        get() = isCanShow("")
}
