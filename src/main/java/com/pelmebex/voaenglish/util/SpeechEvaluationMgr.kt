package com.pelmebex.voaenglish.util

import android.text.TextUtils
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.application.VoaApplication

/**
 * The speech evaluator's results (iFlytek's read_sentence XML, scores 0-5): the sentence's score,
 * and the score of each word, kept per article and sentence to colour the sentence's words.
 */
object SpeechEvaluationMgr {
    private val WORD = Regex("<word\\b[^>]*>")
    private val TOKEN = Regex("[A-Za-z0-9']+")

    private fun attr(tag: String, name: String) = Regex("\\b$name=\"([^\"]*)\"").find(tag)?.groupValues?.get(1)

    private fun key(title: String?, english: String) = "ise_$title$english"

    /** The sentence's score out of 100, or -1 when the result holds none. */
    fun getScore(result: String): Float {
        val chapter = Regex("<read_chapter\\b[^>]*>").find(result)?.value ?: return -1f
        return attr(chapter, "total_score")?.toFloatOrNull()?.times(20) ?: -1f
    }

    /** Keeps the score of each word of the result (silences left out) for the sentence english. */
    fun saveResult(english: String, title: String?, result: String) {
        val words = WORD.findAll(result).mapNotNull { m ->
            val content = attr(m.value, "content")
            val score = attr(m.value, "total_score")
            if (content == null || score == null || content == "sil" || content == "fil") null else "$content\t$score"
        }
        SharedPreferencesHelper.getInstance(VoaApplication.getAppContext()).setValue(key(title, english), words.joinToString("\n"))
    }

    /**
     * The sentence as HTML with each evaluated word coloured by its score (under 60 red, under 80
     * orange, else green), or "" when the sentence has no kept result.
     */
    fun getSpannedSentence(english: String, title: String?): String {
        val kept = SharedPreferencesHelper.getInstance(VoaApplication.getAppContext()).getValue(key(title, english))
        if (TextUtils.isEmpty(kept)) return ""
        val words = kept.split("\n").map { it.substringBefore('\t') to (it.substringAfter('\t').toFloatOrNull() ?: 0f) * 20 }
        val out = StringBuilder()
        var next = 0
        var last = 0
        for (m in TOKEN.findAll(english)) {
            val i = (next until words.size).firstOrNull { words[it].first.equals(m.value, true) } ?: continue
            next = i + 1
            val colour = words[i].second.let { if (it < 60) "#E53935" else if (it < 80) "#FB8C00" else "#43A047" }
            out.append(TextUtils.htmlEncode(english.substring(last, m.range.first)))
                .append("<font color=\"$colour\">").append(TextUtils.htmlEncode(m.value)).append("</font>")
            last = m.range.last + 1
        }
        return out.append(TextUtils.htmlEncode(english.substring(last))).toString()
    }
}
