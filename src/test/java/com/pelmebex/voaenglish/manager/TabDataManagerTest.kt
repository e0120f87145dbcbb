/*
 * Checks that subscriptions outlive the manager. Two managers are made through the private
 * constructor by reflection; the first adds two names and removes one, and the second must find
 * the outcome in storage.
 */
package com.pelmebex.voaenglish.manager

import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabDataManagerTest {
    /** A new manager, as after a restart of the app: it reads the store afresh. */
    private fun freshManager(): TabDataManager =
        TabDataManager::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()

    @Test
    fun subscriptionsAreKeptForTheNextStart() {
        // Reflection goes round the singleton, so each call builds a new instance that reads the
        // store afresh.
        val manager = freshManager()
        manager.addSubscribe("VOA慢速英语")
        manager.addSubscribe("BBC")
        manager.removeSubscribe("BBC")

        val next = freshManager()
        assertTrue(next.isSubscribe("VOA慢速英语"))
        assertFalse(next.isSubscribe("BBC"))
        // isNoSubscribe must be false for a list holding an item with a subscribed name, passed as
        // the item's third argument.
        assertFalse(next.isNoSubscribe(listOf(TabListBeanItem("", "", "VOA慢速英语", ""))))
    }
}
