/*
 * Shows one top-level tab's secondary tags as a tab strip linked to a pager that cannot be swiped.
 * bindData stores the tab on the presenter and, on the first call only, runs initView and attaches
 * the presenter. It then passes a copy of the tab's tags to onGetTabList, which prepends an "all"
 * entry, shares the list with the presenter and rebuilds the adapter and the tab mediator.
 * dataBinding must be set before bindData or setPosition is called.
 */
package com.pelmebex.voaenglish.main.frame.view

import android.app.Activity
import android.text.TextUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.AlertUtil
import com.pelmebex.voaenglish.databinding.LayoutMainListBinding
import com.pelmebex.voaenglish.launch.ui.adapter.MainSecondaryAdapter
import com.pelmebex.voaenglish.main.entity.SecondaryTabListBean
import com.pelmebex.voaenglish.main.entity.SecondaryTabListBeanItem
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.main.frame.presenter.MainSecondaryPresenter

class MainSecondaryView(val mActivity: Activity, var dataBinding:LayoutMainListBinding? = null):BaseMvpView {
    val presenter = MainSecondaryPresenter()

    var isNeedInit=true
    var tabLayoutMediator: TabLayoutMediator? = null
    fun bindData(position: Int,data: TabListBeanItem ){
        presenter.tabData = data
        if(isNeedInit){
            isNeedInit = false
            initView()
            presenter.attachView(this)
        }
        val tags = data.tags
        if(tags!=null){
            // The copy matters because onGetTabList inserts into the list it receives; without it
            // each rebind would add another "all" entry to data.tags.
            var items = tags.clone() as SecondaryTabListBean
            onGetTabList(items)
        }
    }
    override fun initView() {
        initTab()
    }
    private fun initTab() {

    }


    fun onGetTabList(data: SecondaryTabListBean) {
       data.add(0,SecondaryTabListBeanItem("all","全部"))
       presenter.itemDatas = data
       var tabData = presenter.tabData
       var mainSecondaryAdapter = MainSecondaryAdapter(tabData)
       mainSecondaryAdapter.setData(data)
       dataBinding!!.mainSecondaryVp.isUserInputEnabled = false
       dataBinding!!.mainSecondaryVp.adapter = mainSecondaryAdapter
       // Detaching the previous mediator before creating a new one keeps a rebind from leaving two
       // mediators on the same TabLayout and pager.
       tabLayoutMediator?.detach()
       tabLayoutMediator =
           TabLayoutMediator(dataBinding!!.tabLayout, dataBinding!!.mainSecondaryVp,
               TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
                   tab.text = data[position].tagName
               })
        tabLayoutMediator!!.attach()
    }
    fun showMessage(message: String) {
        if (TextUtils.isEmpty(message)) {
            return
        }
        AlertUtil.showDeftToast(mActivity, message)
    }
    fun setPosition(position:Int){
        dataBinding!!.mainSecondaryVp.setCurrentItem(position, true)
    }
}
