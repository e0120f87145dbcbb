/*
 * ViewHolder that carries an optional ViewDataBinding. setBinding/getBinding and the binding
 * property all read and write the same viewBinding field. The constructor that takes a binding
 * uses only its root view, so viewBinding stays null until it is set.
 */
package com.valtalia.lib_base.adapter

import android.view.View

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

open class KtDataBindingViewHolder : RecyclerView.ViewHolder {
    constructor(itemView: View):super(itemView)
    constructor(viewBinding: ViewDataBinding):super(viewBinding.root)

    var viewBinding: ViewDataBinding? = null

    fun setBinding(viewBinding: ViewDataBinding): KtDataBindingViewHolder {
        this.viewBinding = viewBinding
        return this
    }

    fun getBinding(): ViewDataBinding? {
        return viewBinding
    }

    /** The same binding as a property, for callers that read or write `holder.binding`. */
    var binding: ViewDataBinding?
        @JvmName("binding") get() = viewBinding
        /**
         * The JvmName annotations keep this accessor pair from clashing on the JVM with the
         * getBinding and setBinding methods above.
         */
        @JvmName("binding") set(value) {
            viewBinding = value
        }
}
