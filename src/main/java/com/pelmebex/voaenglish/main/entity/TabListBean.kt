/*
 * Marker list type holding the top-level tab items in order.
 */
package com.pelmebex.voaenglish.main.entity

class TabListBean : ArrayList<TabListBeanItem>()
