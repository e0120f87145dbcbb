/*
 * One secondary tag, pairing its id with its display name.
 */
package com.pelmebex.voaenglish.main.entity

data class SecondaryTabListBeanItem(
    val tagId: String,
    val tagName: String
)
