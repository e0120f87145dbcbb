/*
 * Process-wide Observable for AudioProcessData; processAudio calls setChanged first, since
 * notifyObservers otherwise sends nothing.
 */
package com.pelmebex.voaenglish.main.observable

import java.util.Observable

/**
 * @Description:    通知音频
 */
object AudioProcessObservable : Observable() {

    fun processAudio(audioData: AudioProcessData) {
        //设置接受数据
        setChanged()
        //数据刷新
        notifyObservers(audioData)
    }
}
