/*
 * Marker list type holding the secondary tag items of one tab.
 */
package com.pelmebex.voaenglish.main.entity

class SecondaryTabListBean : ArrayList<SecondaryTabListBeanItem>()
