/*
 * Lists SecondaryTabListBean entries as OldMainHolder rows, using the TabListBeanItem passed to
 * the constructor as their parent tab. An entry whose tagId is "all" is bound with tabData itself,
 * and any other entry is bound with the entry plus tabData. Attach and detach call refresh(true)
 * and refresh(false) on every holder.
 */
package com.pelmebex.voaenglish.launch.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.main.entity.SecondaryTabListBean
import com.pelmebex.voaenglish.main.entity.TabListBeanItem

class MainSecondaryAdapter(val tabData:TabListBeanItem?) : RecyclerView.Adapter<OldMainHolder>() {
    var mData:SecondaryTabListBean=SecondaryTabListBean()
    override fun onCreateViewHolder(parent: ViewGroup, viewType:Int): OldMainHolder {
        var itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_main_secondary_list, parent, false)
        return OldMainHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onViewAttachedToWindow(holder: OldMainHolder) {
        super.onViewAttachedToWindow(holder)
        holder.refresh(true)
    }

    override fun onViewDetachedFromWindow(holder: OldMainHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.refresh(false)
    }

    override fun onBindViewHolder(holder: OldMainHolder, position: Int) {
        // tabData!! throws if the adapter was built with null and an "all" entry is bound. A null
        // entry fails the comparison and goes to the else branch.
        if ("all" == mData[position]?.tagId) {
            val item = tabData
            holder.bindData(position,item!!)
        } else {
            val item = mData[position]
            holder.bindData(position, item,tabData)
        }

    }
    fun setData(data: SecondaryTabListBean) {
        // Replaces the contents in place and then rebinds every row.
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

}
