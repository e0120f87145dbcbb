/*
 * Tracks which tab names the user has subscribed to, in an in-memory list loaded from TabDataModel
 * at construction and written back through it after each add or remove. Methods that touch the
 * list are synchronized on the single instance, and isChanged is raised on every change.
 */
package com.pelmebex.voaenglish.manager

import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.model.TabDataModel

class TabDataManager private constructor() {
    private val mModel: TabDataModel = TabDataModel()
    private val tabDataList: ArrayList<String> = ArrayList()
    /**
     * Starts true and is set again on each add or remove; nothing here clears it.
     */
    var isChanged = true

    private object TabDataManagerHolder {
        val HOLDER = TabDataManager()
    }

    @Synchronized
    fun isSubscribe(info: String?): Boolean {
        return tabDataList.contains(info)
    }

    @Synchronized
    fun addSubscribe(info: String) {

        // Duplicates are ignored, so an existing name causes no write and leaves isChanged as it
        // was.
        if (!tabDataList.contains(info)) {
            tabDataList.add(info)
            mModel.setString(tabDataList)
            isChanged = true
        }
    }

    @Synchronized
    fun removeSubscribe(info: String) {
        // Persists and flags a change even when the name was not in the list.
        tabDataList.remove(info)
        mModel.setString(tabDataList)
        isChanged = true
    }

    /**
     * True for a null list, or when no type-0 item's name is subscribed; items of other types
     * never count.
     */
    @Synchronized
    fun isNoSubscribe(tabListBeans: List<TabListBeanItem>?): Boolean {
        if (tabListBeans == null) return true
        for (item in tabListBeans) {
            if (item.type == 0) {
                if (tabDataList.contains(item.name)) return false
            }
        }
        return true
    }

    companion object {
        fun getInstance(): TabDataManager = TabDataManagerHolder.HOLDER
    }

    init {
        val strings: Collection<String>? = mModel.getStrings()
        if (strings != null) {
            tabDataList.addAll(strings)
        }
    }
}
