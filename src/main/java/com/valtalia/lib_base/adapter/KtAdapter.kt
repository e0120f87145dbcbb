/*
 * Abstract RecyclerView adapter on top of KtBaseRvAdapter. It holds an optional click listener,
 * counts rows from getItemList, and on bind only flushes pending data-binding work for
 * KtDataBindingViewHolder holders.
 */
package com.valtalia.lib_base.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class KtAdapter<T> : KtBaseRvAdapter<T> {
    var viewClickListener: OnAdapterViewClickListener<T>? = null
    constructor(mContext: Context) : super(mContext) {
        setMContext(mContext)
    }

    /**
     * 设置item的监听事件
     *
     * @param listener
     */
    fun setOnViewClickListener(listener: OnAdapterViewClickListener<T>) {
        this.viewClickListener = listener
    }

    interface OnAdapterViewClickListener<T> {
        fun onViewClick(v: View?, program: T)
    }

    override fun getItemCount(): Int {
        // A null item list counts as zero rows.
        return getItemList()?.size?:0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? KtDataBindingViewHolder)?.getBinding() ?.executePendingBindings()
    }

    /**
     * Removes the row, animates its removal, and then rebinds every row from position to the end
     * so their positions stay correct. For example, with 5 items, removing index 1 leaves 4 and
     * notifies the range (1, 3).
     */
    open fun removeItem(position: Int) {
        this.getItemList()!!.removeAt(position)
        //删除动画
        notifyItemRemoved(position)
        //删除动画结束之后需要刷新剩下的list
        notifyItemRangeChanged(position, this.getItemList()!!.size-position)
    }
}
