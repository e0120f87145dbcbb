/*
 * Displays a list of Int image sources. Each row is an item_launch_img layout whose bound onClick
 * is the listener given to the constructor, and Glide loads the row's item into its image view.
 */
package com.pelmebex.voaenglish.launch.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelmebex.common.base.adapter.DataBindingViewHolder
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ItemLaunchImgBinding
import com.valtalia.lib_base.adapter.KtAdapter

class LaunchKtAdapter (mContext: Context,val onClick: View.OnClickListener): KtAdapter<Int>(mContext){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The cast fixes the binding type, and onBindViewHolder depends on every holder made here
        // carrying an ItemLaunchImgBinding.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(mContext), R.layout.item_launch_img,parent,false) as ItemLaunchImgBinding
        // One listener is shared by all rows and set once at creation, not on each bind.
        binding.onClick=onClick
        var holder= DataBindingViewHolder<ItemLaunchImgBinding>(binding.root)
        holder.binding = binding
        return holder
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        var item=getItem(position)
        var bindingHolder=holder as DataBindingViewHolder<ItemLaunchImgBinding>
        var binding=bindingHolder.binding as ItemLaunchImgBinding
        // Glide treats an Int passed to load as a resource id, and with(mContext) ties the request
        // to that context's lifecycle.
        Glide.with(mContext).load(item).into(binding.image)
    }
}
