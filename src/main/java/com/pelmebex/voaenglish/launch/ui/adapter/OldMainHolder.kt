/*
 * Wraps a recycled row in a VoaSpecialEnglishListView and forwards every call to it. Both bindData
 * overloads pass their arguments straight through, and refresh passes on the visibility before
 * resuming or pausing the list view.
 */
package com.pelmebex.voaenglish.launch.ui.adapter

import android.view.View
import android.view.ViewGroup

import com.pelmebex.voaenglish.main.entity.SecondaryTabListBeanItem
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.main.frame.view.VoaSpecialEnglishListView
import com.valtalia.lib_base.adapter.KtDataBindingViewHolder

class OldMainHolder(itemView: View) : KtDataBindingViewHolder(itemView) {
    /**
     * The cast needs the row view to be a ViewGroup; any other view throws here when the holder is
     * built.
     */
    var mView: VoaSpecialEnglishListView = VoaSpecialEnglishListView(itemView as ViewGroup)

    fun bindData(position: Int, data: TabListBeanItem) {
        mView.bindData(position, data)
    }

    fun bindData(
        position: Int,
        item: SecondaryTabListBeanItem,
        tabListBeanItem: TabListBeanItem?
    ) {
        mView.bindData(position, item, tabListBeanItem)
    }

    fun refresh(visible: Boolean) {
        mView.refresh(visible)
        if (visible) {
            mView.onResume()
        } else {
            mView.onPause()
        }
    }
}
