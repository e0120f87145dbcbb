/*
 * One tab entry; the vars default to zero, false or null and can be set after construction.
 */
package com.pelmebex.voaenglish.main.entity

data class TabListBeanItem(
    val description: String,
    val icon: String,
    val name: String,
    val publisherName: String,
    var type: Int = 0,
    var index: Int = 0,
    var tags: SecondaryTabListBean? = null,
    //订阅数量
    var subscribedCount: Int = 0,
    var hasTag: Boolean = false,
    //订阅状态
    var isSubcribe: Boolean = false,
)
