package com.pelmebex.voaenglish.event

import com.pelmebex.voaenglish.main.entity.TabListBeanItem

/** Show the publisher tab of data, at its tag position. */
class SelectTabEvent(private val position: Int, val data: TabListBeanItem) {
    fun getPosition() = position
}
