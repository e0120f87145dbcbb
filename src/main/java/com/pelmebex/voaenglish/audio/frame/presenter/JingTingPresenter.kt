/*
 * Holds listening-practice settings and a limit on play counts. initData reads the three stored
 * positions and posts them as label strings in a JingTingSettingEvent, so subscribers learn the
 * current settings.
 */
package com.pelmebex.voaenglish.audio.frame.presenter

import com.pelmebex.common.base.BasePresenter
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.audio.frame.view.JingtingView
import com.pelmebex.voaenglish.event.JingTingSettingEvent
import org.greenrobot.eventbus.EventBus

class JingTingPresenter : BasePresenter<JingtingView>() {

    var shared = false

    var english: String = ""

    var sNumber = 1


    var difficultyList = arrayOf("容易", "困难")
    var difficultyPosition = 0

    var speedList = arrayOf("0.6x", "0.8x", "1.0x", "1.2x", "1.4x", "1.6x", "1.8x", "2.0x")
    var speedPosition = 2

    var circulationList = arrayOf("1次", "2次", "3次", "4次", "5次", "无限循环")
    var circulationPosition = 2

    /**
     * True while sNumber is 4 or less.
     */
    fun check(): Boolean {
        if (sNumber < 5) return true
        return false
    }

    /**
     * Returns -1 only when the content is not shared and sNumber is at least 5. For example,
     * sNumber = 5 with shared = false gives -1, and any other case gives 0.
     */
    val resultCode: Int get() {
        return if (!shared && sNumber >= 5) {
            -1
        } else {
            0
        }
    }

    fun initData() {
        difficultyPosition = SharedPreferencesHelper.getInstance(view.mActivity).getIntValue("difficultyPosition", 0)
        speedPosition = SharedPreferencesHelper.getInstance(view.mActivity).getIntValue("speedPosition", 2)
        // The stored default here is 0, even though the field starts at 2.
        circulationPosition = SharedPreferencesHelper.getInstance(view.mActivity).getIntValue("circulationPosition", 0)

        // Stored positions index the arrays directly. An out-of-range value throws.
        EventBus.getDefault().post(JingTingSettingEvent(difficultyList[difficultyPosition], speedList[speedPosition],
                circulationList[circulationPosition]))
    }

}
