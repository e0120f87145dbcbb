package com.pelmebex.voaenglish.audio.frame.model

import com.valtalia.net.model.VoaInfo

import java.util.ArrayList

/**
 * Description: 音频列表
 */
class VoaInfoList : ArrayList<VoaInfo>()
