/*
 * Lists the SecondaryTabListBeanItem entries under one parent tab, with one TabItemHolder per
 * entry. Every holder shares the parent tab, the full tab list and the SubscribeAdapter, which its
 * click handler edits and refreshes.
 */
package com.pelmebex.voaenglish.main.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.main.entity.SecondaryTabListBeanItem
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.valtalia.lib_base.adapter.KtAdapter

class TabItemAdapter (mContext: Context,val tabListBeanItem: TabListBeanItem,val list:MutableList<TabListBeanItem>?,
                      val adapter: SubscribeAdapter) : KtAdapter<SecondaryTabListBeanItem>(mContext) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_tab, parent, false)
        // The cast requires the root view of item_tab to be a ViewGroup.
        return TabItemHolder(itemView as ViewGroup,tabListBeanItem,list,adapter)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        when(holder){
            is TabItemHolder ->{
                // The position is passed on because the holder reports position + 1 when a tab is
                // chosen.
                holder.bind(getItem(position),position)
            }
        }
    }
}
