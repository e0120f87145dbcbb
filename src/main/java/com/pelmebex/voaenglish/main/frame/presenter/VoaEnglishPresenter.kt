/*
 * Holds two request Events, and cancel cancels whichever of them has been assigned.
 */
package com.pelmebex.voaenglish.main.frame.presenter

import com.pelmebex.common.base.BasePresenter
import com.pelmebex.voaenglish.main.frame.view.VoaEnglishView
import com.valtalia.net.BaseInfo
import com.valtalia.net.logic.Event

class VoaEnglishPresenter : BasePresenter<VoaEnglishView>() {
    var event: Event<BaseInfo<String>>? = null
    var eventUser: Event<BaseInfo<String>>? = null
    fun cancel() {
        if (event != null) event!!.cencel()
        if (eventUser != null) eventUser!!.cencel()
    }
}
