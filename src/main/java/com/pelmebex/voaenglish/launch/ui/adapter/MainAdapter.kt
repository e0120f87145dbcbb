/*
 * Lists TabListBean items in two kinds of rows. Items with at least one tag get view type 1 and a
 * MainHolder over layout_main_list, and all others get the default type and an OldMainHolder over
 * layout_main_secondary_list. onBindViewHolder passes each item to the matching holder's bindData,
 * and OldMainHolder rows get refresh(true) when they attach to the window and refresh(false) when
 * they leave it. setData replaces the whole list in place and redraws every row.
 */
package com.pelmebex.voaenglish.launch.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.LayoutMainListBinding
import com.pelmebex.voaenglish.databinding.LayoutMainSecondaryListBinding
import com.pelmebex.voaenglish.main.entity.TabListBean
import com.valtalia.lib_base.adapter.KtDataBindingViewHolder

class MainAdapter : RecyclerView.Adapter<KtDataBindingViewHolder>() {
    /**
     * Always holds a list instance, and setData changes this instance in place rather than
     * replacing it.
     */
    var mData: TabListBean = TabListBean()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KtDataBindingViewHolder {
        return if (viewType != 1) {
            val dataBinding =
                DataBindingUtil.inflate(
                    LayoutInflater.from(parent.context),
                    R.layout.layout_main_secondary_list, parent, false
                ) as LayoutMainSecondaryListBinding
            OldMainHolder(dataBinding.root)
        } else {
            val dataBinding =
                DataBindingUtil.inflate(
                    LayoutInflater.from(parent.context),
                    R.layout.layout_main_list,
                    parent,
                    false
                ) as LayoutMainListBinding
            MainHolder(dataBinding)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Example: an item with two tags gives 1, while a null item, null tags or an empty tag list
     * gives RecyclerView's default 0, which onCreateViewHolder turns into the secondary layout.
     */
    override fun getItemViewType(position: Int): Int {
        val bean = mData[position]
        return if ((bean?.tags?.size?:0) > 0) {
            1
        } else {
            super.getItemViewType(position)
        }
    }

    override fun onViewAttachedToWindow(holder: KtDataBindingViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Only OldMainHolder rows receive refresh calls, and MainHolder rows are never told about
        // attach or detach.
        if(holder is OldMainHolder)
        holder.refresh(true)
    }

    override fun onViewDetachedFromWindow(holder: KtDataBindingViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if(holder is OldMainHolder)
        holder.refresh(false)
    }


    override fun onBindViewHolder(holder: KtDataBindingViewHolder, position: Int) {
        if (holder is OldMainHolder) {
            val item = mData[position]
            holder.bindData(position, item)
        } else if (holder is MainHolder) {
            val item = mData[position]
            holder.bindData(position, item)
        }
    }

    fun setData(data: TabListBean) {
        mData.clear()
        mData.addAll(data)
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

}
