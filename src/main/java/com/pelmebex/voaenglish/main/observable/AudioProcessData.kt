package com.pelmebex.voaenglish.main.observable

/**
 * @Description:    音频 播放 进度
 */
class AudioProcessData(var type: Int,var data:String)
