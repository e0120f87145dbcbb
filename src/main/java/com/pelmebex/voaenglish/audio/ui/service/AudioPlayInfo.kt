/*
 * Carries one article in Serializable form so it can travel in an intent; create fills it from a
 * VoaInfo, and equals ties a VoaInfo to it by audio url.
 */
package com.pelmebex.voaenglish.audio.ui.service

import android.content.Context
import com.pelmebex.voaenglish.audio.frame.model.AudioEnglishChapterInfo
import com.pelmebex.voaenglish.audio.frame.presenter.AudioPresenter
import com.valtalia.net.model.VoaInfo
import java.io.Serializable

/**
 * One article as AudioPlayService plays it: its audio, title, image and sentences.
 */
class AudioPlayInfo : Serializable {
    var playPath: String = ""
    var title: String? = null
    var img: String? = null
    var listChapter: ArrayList<AudioEnglishChapterInfo>? = null
    var info: VoaInfo? = null
    var chapterText: String? = null

    companion object {
        /** Whether data plays the article info (the same audio). */
        @JvmStatic
        fun equals(info: VoaInfo?, data: AudioPlayInfo?): Boolean {
            // A missing info, data or url never matches, so an article with an empty playPath
            // cannot match a VoaInfo that lacks a url.
            val url = info?.data?.url
            return url != null && url == data?.playPath
        }

        @JvmStatic
        fun create(context: Context, info: VoaInfo): AudioPlayInfo = AudioPlayInfo().apply {
            playPath = info.data?.url ?: ""
            title = info.data?.title
            img = info.data?.image?.url
            chapterText = info.data?.text
            // The sentence list is built from the article text assigned just above, so chapterText
            // must be set before this line.
            listChapter = AudioPresenter.getListChapter(context, chapterText)
            this.info = info
        }
    }
}
