/*
 * Binds one secondary tab label and decides what a click on it does, based on the subscription
 * state in TabDataManager. If the list has no subscriptions, a click subscribes every tab, moves
 * one tab to the end and refreshes the SubscribeAdapter. Otherwise the click either selects the
 * parent tab over EventBus and closes the screen, or opens SubscribeTemporaryActivity when the
 * parent tab is unsubscribed.
 */
package com.pelmebex.voaenglish.main.ui.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.ui.activity.SubscribeTemporaryActivity
import com.pelmebex.voaenglish.event.SelectTabEvent
import com.pelmebex.voaenglish.main.entity.SecondaryTabListBeanItem
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.manager.TabDataManager
import com.valtalia.lib_base.adapter.KtDataBindingViewHolder
import org.greenrobot.eventbus.EventBus

class TabItemHolder(val mItemView: ViewGroup,val tabListBeanItem: TabListBeanItem,val list:MutableList<TabListBeanItem>?,
                    val adapter: SubscribeAdapter)
    : KtDataBindingViewHolder(mItemView) {

    var tv = mItemView.findViewById<TextView>(R.id.item_tab_tv)

    var root = mItemView.findViewById<View>(R.id.root)

    fun bind(data: SecondaryTabListBeanItem?,position:Int) {
        tv?.let {
            it.text = data?.tagName ?: ""
        }

        root?.let {
            // Each bind replaces the previous listener, so a click always uses the current data
            // and position.
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    if (TabDataManager.getInstance().isNoSubscribe(list)) {
                        // If no tab has that name, this stays 0 and the first tab moves to the
                        // end.
                        var recommendPosition = 0

                        // The lambda parameter shadows the holder's tabListBeanItem here. If
                        // several tabs have the literal publisherName, the last one wins.
                        list?.forEachIndexed { index, tabListBeanItem ->
                            tabListBeanItem.isSubcribe = true

                            TabDataManager.getInstance().addSubscribe(tabListBeanItem.name)

                            if("推荐栏目"==tabListBeanItem.publisherName) recommendPosition = index
                        }

                        // For example, with three tabs and the match at index 1, that tab is
                        // removed and appended, giving the order 0, 2, 1.
                        val item = list?.removeAt(recommendPosition)

                        list?.add(item!!)

                        adapter.notifyDataSetChanged()
                    } else {
                        if (TabDataManager.getInstance().isSubscribe(tabListBeanItem.name)) {
                            // Both checks use the parent tab's name, not the bound entry.
                            // Finishing requires the label's context to be an Activity.
                            EventBus.getDefault().post(SelectTabEvent(position + 1, tabListBeanItem))
                            (tv?.context as Activity).finish()
                        } else {
                            val context = mItemView.context
                            SubscribeTemporaryActivity.newInstance(context,tabListBeanItem,position + 1)
                            
                        }
                    }
                }
            })
        }
    }
}
