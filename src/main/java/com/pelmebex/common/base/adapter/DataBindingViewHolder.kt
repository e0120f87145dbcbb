package com.pelmebex.common.base.adapter

import android.view.View
import com.valtalia.lib_base.adapter.KtDataBindingViewHolder

/**
 * A binding view holder that also keeps the item it was last bound with.
 */
open class DataBindingViewHolder<T>(itemView: View) : KtDataBindingViewHolder(itemView) {
    private var data: T? = null

    fun bindData(data: T) {
        this.data = data
    }

    fun getData(): T? = data
}
