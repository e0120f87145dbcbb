/*
 * Rebuilds a tab list into a subscribed section and a recommended section, each preceded by a
 * header item; getData is empty.
 */
package com.pelmebex.voaenglish.main.frame.presenter

import android.content.Context
import com.pelmebex.voaenglish.main.entity.TabListBean
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.main.frame.view.SubscribeView
import com.pelmebex.voaenglish.manager.TabDataManager

class SubscribePresenter : VoaSpecialEnglishBasePresenter<SubscribeView>() {
    /**
     * Numbers the items from 1 in their source order before splitting them, and changes the items
     * in data in place. Example: for [A, B, C] with only B subscribed, the result is [header,
     * B(2), header, A(1), C(3)].
     */
    fun relistData(data: TabListBean, context: Context): List<TabListBeanItem> {
        var i = 0
        for (item in data) {
            item.index = ++i
        }

        val listData = TabListBean()
        //设置值
        val listDataSubcribes = TabListBean()
        val listDataRecommends = TabListBean()

        listData.add(TabListBeanItem("","","","已订阅栏目",1))
        for (item in data) {
            if(TabDataManager.getInstance().isSubscribe(item.name)){
                // Only ever set to true here, so an item that arrives flagged keeps the flag even
                // when it is no longer subscribed.
                item.isSubcribe = true
                listDataSubcribes.add(item)
            }else{
                listDataRecommends.add(item)
            }
        }
        listData.addAll(listDataSubcribes)
        listData.add(TabListBeanItem("","","","推荐栏目",1))
        listData.addAll(listDataRecommends)

       return listData

    }


    fun getData() {
    }


}
