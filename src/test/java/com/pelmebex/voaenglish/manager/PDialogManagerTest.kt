/*
 * Checks PDialogManager's daily allowance. The singleton's isCanShow property must give true once
 * and then false, and each kind passed to isCanShow(name) has a separate single grant. Each check
 * uses up the allowance, so the order of calls matters.
 */
package com.pelmebex.voaenglish.manager

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PDialogManagerTest {
    @Test
    fun eachKindOfDialogShowsOnceADay() {
        val manager = PDialogManager.getInstance()
        // Reading the property is itself what uses up the default kind's allowance.
        assertTrue(manager.isCanShow)
        assertFalse(manager.isCanShow)
        // Another kind has its own daily allowance.
        assertTrue(manager.isCanShow("praise"))
        assertFalse(manager.isCanShow("praise"))
        // Using the "praise" allowance does not give the default kind a new one.
        assertFalse(manager.isCanShow)
    }
}
