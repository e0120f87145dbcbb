/*
 * Checks DbUtil's storage of the signed-in user and their VIP data, of words (one row per text,
 * latest time kept) and of the tab list (deleted, then replaced).
 */
package com.valtalia.database

import com.valtalia.database.utils.DbUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DbUtilTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Test
    fun userVipInfoIsUpdated() {
        DbUtil.insertUser(ctx, "Ann", "icon", "token", "u1")
        // After the openid come the first-pay flag, the server time and the VIP end time, as the
        // assertions below read them back.
        DbUtil.updateVipInfo(ctx, "u1", false, 100L, 200L)
        val user = DbUtil.getUserInfo(ctx)
        assertEquals("u1", user.userOpenId)
        assertFalse(user.userVipFirstPay)
        assertEquals(100L, user.userServerTime)
        assertEquals(200L, user.userVipEndTime)
    }

    @Test
    fun nobodyLoggedInGivesNull() {
        // With no user stored, getUserInfo gives null.
        assertNull(DbUtil.getUserInfo(ctx))
    }

    @Test
    fun wordsAreAddedOnceAndDeleted() {
        DbUtil.insertWord(ctx, "a", 1L)
        DbUtil.insertWord(ctx, "b", 2L)
        // Inserting "a" again keeps one row for "a", now with the later time 3.
        DbUtil.insertWord(ctx, "a", 3L)
        // The map pairs each stored text with its time: "a" to 3 and "b" to 2.
        assertEquals(mapOf("a" to 3L, "b" to 2L), DbUtil.getWords(ctx).associate { it.desc to it.time })
        DbUtil.deleteWord(ctx, "a")
        // Only "b" is left after deleting "a".
        assertEquals(listOf("b"), DbUtil.getWords(ctx).map { it.desc })
    }

    @Test
    fun tabListIsReplaced() {
        DbUtil.insertTabListBean(ctx, "[1]")
        // Deleting first means the second insert leaves only "[2]" to read back.
        DbUtil.delTabListBean(ctx)
        DbUtil.insertTabListBean(ctx, "[2]")
        assertEquals("[2]", DbUtil.getTabListBean(ctx))
    }
}
