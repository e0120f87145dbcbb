/*
 * Fills a RecyclerView of tab pages from a TabListBean and picks a holder by position. Position 0
 * hosts the special-English fragment in a full-size FrameLayout, and position 1 hosts the me page.
 * setData replaces the whole list and redraws every row.
 */
package com.pelmebex.voaenglish.launch.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.main.entity.TabListBean

class VoaMainAdapter(val mActivity: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mData: TabListBean = TabListBean()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type equals the position, so 0 gives the fragment container with id ifRoom, 1
        // inflates layout_me, and any later position gets a VoaMeHolder over layout_main_list.
        return when (viewType) {
            0 -> VoaMainHolder(FrameLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                id = R.id.ifRoom
            }, mActivity)
            1 -> {
                VoaMeHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_me, parent, false), mActivity)
            }
            else -> VoaMeHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_main_list, parent, false), mActivity)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Returning the position gives each row its own view type, so a holder built for one page is
     * never reused for another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only positions 0 and 1 are bound, and each cast matches the holder type that
        // onCreateViewHolder makes for that position.
        when (position) {
            0 -> {
                holder as VoaMainHolder
                holder.bindData(position, mData[position])
            }
            1 -> {
                holder as VoaMeHolder
                holder.bindData(position, mData[position])
            }
        }
    }

    fun setData(data: TabListBean): VoaMainAdapter {
        // Clears the adapter's own list and then copies into it, so later changes to the passed
        // list do not reach the adapter; returning this allows chaining.
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
        return this
    }
}
