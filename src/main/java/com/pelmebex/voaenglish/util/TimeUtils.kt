package com.pelmebex.voaenglish.util

import android.text.format.DateUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object TimeUtils {

    /**
     * How long ago an article was updated, from its updatedAt ("2024-05-01T08:00:00.000Z", UTC
     * when it ends with Z, or "2024-05-01 08:00:00" local): 刚刚, N分钟前, N小时前, N天前, or the
     * date after 30 days. Text that is no such time comes back as it is.
     */
    @JvmStatic
    fun getTimeGapFromNowByArticle(updatedAt: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        if (updatedAt.endsWith("Z")) format.timeZone = TimeZone.getTimeZone("UTC")
        val time = try {
            format.parse(updatedAt.take(19).replace('T', ' '))?.time ?: return updatedAt
        } catch (e: ParseException) {
            return updatedAt
        }
        val minutes = (System.currentTimeMillis() - time) / DateUtils.MINUTE_IN_MILLIS
        return when {
            minutes < 1 -> "刚刚"
            minutes < 60 -> "${minutes}分钟前"
            minutes < 24 * 60 -> "${minutes / 60}小时前"
            minutes < 30 * 24 * 60 -> "${minutes / (24 * 60)}天前"
            else -> updatedAt.take(10)
        }
    }
}
