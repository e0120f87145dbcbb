/*
 * Adapter that inflates every row from one layout id through DataBindingUtil. Each row goes into a
 * KtDataBindingViewHolder with its binding attached, so onBindViewHolder can flush that binding's
 * pending changes.
 */
package com.valtalia.lib_base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

open class KtDataBindingAdapter<T> : KtBaseRvAdapter<T> {
    var viewClickListener: OnAdapterViewClickListener<T>? = null
    /**
     * Stays 0 until the constructor sets it. Every row inflates this same layout, so this adapter
     * has a single view type.
     */
    var layoutId = 0

    constructor(mContext: Context, layoutId: Int) : super(mContext) {
        setMContext(mContext)
        this.layoutId = layoutId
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToParent is false because RecyclerView adds the row view itself.
        val binding: ViewDataBinding = DataBindingUtil.inflate(LayoutInflater.from(getMContext()), layoutId, parent, false)
        // The holder is built from the root view, and the binding is attached afterwards.
        // setBinding returns the holder itself, which allows the one-line return.
        return KtDataBindingViewHolder(binding.root).setBinding(binding)
    }

    override fun getItemCount(): Int {
        return getItemList()?.size?:0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        (holder as? KtDataBindingViewHolder)?.getBinding() ?.executePendingBindings()
    }

}
