package com.pelmebex.voaenglish.launch.ui.adapter

import com.pelmebex.voaenglish.databinding.LayoutMainListBinding
import com.pelmebex.voaenglish.event.SelectTabEvent
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.main.frame.view.MainSecondaryView
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.valtalia.lib_base.adapter.KtDataBindingViewHolder

class MainHolder(dataBinding: LayoutMainListBinding) :
    KtDataBindingViewHolder(dataBinding) {
    var lastPosition:Int=-1
    var lastData: TabListBeanItem? = null
    var mView: MainSecondaryView
    init {
        // The item view's context must be a MainActivity, or the cast throws ClassCastException.
        mView =   MainSecondaryView(dataBinding.root.context as MainActivity,dataBinding)
    }

    fun bindData(position:Int,data: TabListBeanItem) {

        // Binding is forwarded only when the position or its item differs from the last one.
        // Repeated binds of the same item at the same position reach mView just once.
        if (lastPosition != position || lastData !== data) {
            lastPosition=position
            lastData = data
            mView.bindData(position, data)
        }

    }
    fun setCurrentItem(event: SelectTabEvent){
        mView.setPosition(event.getPosition())
    }
}
