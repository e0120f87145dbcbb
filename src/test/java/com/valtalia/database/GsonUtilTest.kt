/*
 * An empty string passed to GsonUtil.GsonToListMaps must give null.
 */
package com.valtalia.database

import com.valtalia.database.utils.GsonUtil
import org.junit.Assert.assertNull
import org.junit.Test

class GsonUtilTest {
    @Test
    fun emptyReplyGivesNoListOfMaps() {
        assertNull(GsonUtil.GsonToListMaps(""))
    }
}
