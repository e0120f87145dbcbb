package com.pelmebex.voaenglish.util

import android.content.Context
import android.content.Intent
import cn.leancloud.AVUser
import com.valtalia.database.dao.VoaUserInfo

object MangoUtils {

    @JvmStatic
    fun md5(text: String): String = com.valtalia.net.util.MangoUtils.md5(text)

    /**
     * Starts a service of the app (player, download). The callers start it from a screen in
     * front, where a plain start is allowed on every version.
     */
    @JvmStatic
    fun startService(context: Context, intent: Intent) {
        context.startService(intent)
    }

    /** A VIP is a user whose paid time (userVipEndTime, from userPrivilege) has not ended. */
    @JvmStatic
    fun isVip(user: VoaUserInfo): Boolean = user.userVipEndTime > System.currentTimeMillis()

    /** Whether the LeanCloud user has unlocked the lectures by sharing the invite link with friends. */
    @JvmStatic
    fun isShareFriend(user: AVUser?): Boolean = user?.get("isShareFriend") == true
}
