/*
 * Shows a sectioned list of TabListBeanItem rows, picking a title row or an item row for each
 * position from that item's type. getItemViewType maps the type to a view type. onCreateViewHolder
 * inflates a data-binding layout for it and attaches the binding to the new holder.
 * onBindViewHolder then hands the row's item to that holder.
 */
package com.pelmebex.voaenglish.main.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.valtalia.lib_base.adapter.KtAdapter

class SubscribeAdapter(mContext: Context) : KtAdapter<TabListBeanItem>(mContext) {

    val TITLE_TYPE = 2
    /**
     * View type codes, each equal to an item's type plus one, as computed in getItemViewType.
     */
    val ITEM_TYPE = 1


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TITLE_TYPE -> {
                val binding = DataBindingUtil.inflate<ViewDataBinding>(
                        LayoutInflater.from(mContext),R.layout.item_subcribe_title,parent,false)
                return TitleViewHolder(binding.root).setBinding(binding)
            }
            ITEM_TYPE -> {
                val binding = DataBindingUtil.inflate<ViewDataBinding>(
                        LayoutInflater.from(mContext),R.layout.item_subcribe_item,parent,false)
                // Unlike title rows, item holders also get the shared itemList and this adapter
                // along with the binding.
                ItemViewHolder(binding.root,itemList,this).setBinding(binding)
            }
            else -> {
                val binding = DataBindingUtil.inflate<ViewDataBinding>(
                        LayoutInflater.from(mContext),R.layout.item_subcribe_title,parent,false)
                return TitleViewHolder(binding.root).setBinding(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        when(holder){
            is TitleViewHolder ->{
                holder.bind(getItem(position))
            }
            is ItemViewHolder ->{
                holder.bind(getItem(position),this)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // A null item counts as type 1. Type 0 gives ITEM_TYPE (1), and type 1 or a null item
        // gives TITLE_TYPE (2). Any other type lands in the else branch of onCreateViewHolder and
        // gets the title layout.
        return (item?.type ?: 1) + 1
    }


}
