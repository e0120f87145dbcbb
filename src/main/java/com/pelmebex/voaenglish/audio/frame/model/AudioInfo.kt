/*
 * Row model for a list that mixes title-image and English-segment items, where itemType picks
 * which nullable payload applies. Font sizes for both languages come from a text-size setting held
 * in the companion.
 */
package com.pelmebex.voaenglish.audio.frame.model

import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.application.VoaApplication

/**
 * Description: 多布局模型
 */
class AudioInfo(
        var itemType: Int,      //布局类型:英语分段，图片标题
        var audioTitleImgInfo: AudioTitleImgInfo?,      //标题 和图片路径
        var audioEnglishChapterInfo: AudioEnglishChapterInfo?       //英语分段 数据
) {

    companion object {
        const val TYPE_TITLE_IMG = 1        //标题图片类型
        const val TYPE_ENGLISH_CHAPTER = 2      //英语分段类型

        /**
         * Read once when the companion loads, so later preference changes only take effect if this
         * field is reassigned.
         */
        var textSizeMode: String = SharedPreferencesHelper.getInstance(VoaApplication.getAppContext()).getValue("textsize")
    }

    /**
     * 中文字体大小
     */
    fun getChiSize(): Float = when (textSizeMode) {
        "大" -> 18f
        "特大" -> 20f
        "中" -> 16f
        else -> 14f
    }

    /**
     * 英文字体大小
     */
    fun getEngSize(): Float = when (textSizeMode) {
        "大" -> 20f
        "特大" -> 22f
        "中" -> 18f
        else -> 16f
    }
}
