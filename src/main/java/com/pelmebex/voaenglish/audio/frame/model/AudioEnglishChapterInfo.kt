package com.pelmebex.voaenglish.audio.frame.model

import java.io.Serializable

/**
 * Description: 英语分段音频实体类
 */
class AudioEnglishChapterInfo(
        var start: String,              //开始时间
        var end: String,    //结束时间
        var chinese: String,    //中文
        var english: String,    //英文
        var audioPlayPath: String,  //播放的句子路径
        var originalEnglish: String?,   //原始英文
        var startTime: Double,      //播放到原始音频的开始时间
        var endTime: Double,      //播放到原始音频的结束时间
        var play: Boolean = false,    //是否正在播放
        var showChinese: Boolean = true,      //是否显示中文
        var showEnglish: Boolean = true,      //是否显示英文
        var showAudioProcess: Boolean = false,    //是否显示进度条
        var playProcess: Float = 0f,    //播放进度
        var playAnim: Boolean = true,      //是否播放动画
        var updateProcess: Boolean = false, //主动改变进度，更新进度条
        var recordFs: Float = -1f,              //录音完毕后的分数
        var recordVolume: Int = 0,          //线段录制时音量大小
        var updateVolume: Boolean = false, //主动改变录音音量，更新音量条(录音线条)
        var isEvaluating: Boolean = false       //是否正在评测
) : Serializable
