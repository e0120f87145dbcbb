/*
 * Sets up the screen: a white status bar and a top bar titled "收藏" with a back button that closes
 * the activity. It then wraps the layout's collectList sfLayout in a VoaSpecialEnglishListView,
 * and setData binds that view to a tab item of the VOAF type.
 */
package com.pelmebex.voaenglish.collect

import android.view.View
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.main.frame.presenter.VoaSpecialEnglishListPresenter
import com.pelmebex.voaenglish.main.frame.view.VoaSpecialEnglishListView
import com.qmuiteam.qmui.widget.QMUITopBar

class CollectView(val mActivity: CollectActivity) : BaseMvpView {
    /**
     * Created in initView; calling setData first throws UninitializedPropertyAccessException.
     */
    lateinit var mVoaSpecialEnglishListView: VoaSpecialEnglishListView
    override fun initView() {
        StatusBarUtil.setStatus(MvpBaseActivity.isLight, mActivity, R.color.white)


        val topBar: QMUITopBar = mActivity.binding.includeToolbar

        topBar.setTitle("收藏").setTextColor(mActivity.resources.getColor(R.color.color_s))
        topBar.setBackgroundColor(mActivity.resources.getColor(R.color.white))
        topBar.addLeftImageButton(R.drawable.back, R.id.qmui_topbar_item_left_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mActivity.finish()
            }
        })

        mVoaSpecialEnglishListView = VoaSpecialEnglishListView(mActivity.binding.collectList.sfLayout)
    }

    fun setData() {
        // Runs once per onCreate, after initView has created the list view.
        mVoaSpecialEnglishListView.bindData(0, TabListBeanItem("", "", VoaSpecialEnglishListPresenter.VOAF, "收藏"))
    }
}
