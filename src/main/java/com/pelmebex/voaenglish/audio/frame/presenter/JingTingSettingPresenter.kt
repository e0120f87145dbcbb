/*
 * Edits the same three settings under the same preference keys that JingTingPresenter reads.
 * initData loads the positions, the screen changes them, and saveData writes them back so that a
 * later JingTingPresenter.initData sees them. postEvent broadcasts all three labels, while
 * postDiffEvent sends only the difficulty label.
 */
package com.pelmebex.voaenglish.audio.frame.presenter

import com.pelmebex.common.base.BasePresenter
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.audio.frame.view.JingtingSettingView
import com.pelmebex.voaenglish.event.JingTingSettingDiffEvent
import com.pelmebex.voaenglish.event.JingTingSettingEvent
import org.greenrobot.eventbus.EventBus

class JingTingSettingPresenter : BasePresenter<JingtingSettingView>(){


    var difficultyList = arrayOf("容易", "困难")
    var difficultyPosition = 0

    var speedList = arrayOf("0.6x", "0.8x", "1.0x", "1.2x", "1.4x", "1.6x", "1.8x", "2.0x")
    var speedPosition = 2

    var circulationList = arrayOf("1次", "2次", "3次", "4次", "5次", "无限循环")
    var circulationPosition = 2

    fun initData(){
        difficultyPosition = SharedPreferencesHelper.getInstance(view.mActivity).getIntValue("difficultyPosition",0)
        speedPosition = SharedPreferencesHelper.getInstance(view.mActivity).getIntValue("speedPosition",2)
        // A missing value resets circulation to 0, overriding the field's initial 2.
        circulationPosition = SharedPreferencesHelper.getInstance(view.mActivity).getIntValue("circulationPosition",0)
    }

    fun saveData(){
        SharedPreferencesHelper.getInstance(view.mActivity).setValue("difficultyPosition",difficultyPosition)
        SharedPreferencesHelper.getInstance(view.mActivity).setValue("speedPosition",speedPosition)
        SharedPreferencesHelper.getInstance(view.mActivity).setValue("circulationPosition",circulationPosition)
    }

    /**
     * Labels come from the current in-memory positions, which may not have been saved yet.
     */
    fun postEvent(){
        EventBus.getDefault().post(JingTingSettingEvent(difficultyList[difficultyPosition],speedList[speedPosition],
                circulationList[circulationPosition]))
    }
    fun postDiffEvent(){
        EventBus.getDefault().post(JingTingSettingDiffEvent(difficultyList[difficultyPosition]))
    }

}
