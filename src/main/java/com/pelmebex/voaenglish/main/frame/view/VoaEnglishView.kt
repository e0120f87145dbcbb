/*
 * Sets up a fragment's two-tab main screen: the status bar, two labelled bottom buttons, and a
 * ViewPager whose finger swiping is turned off, so pages change only through code. clickHome and
 * clickMe move the pager to page 0 or 1 and flip both buttons' selected state together, keeping
 * highlight and page in step. The view joins the event bus in its ON_CREATE callback and leaves it
 * in ON_DESTROY, so a GotoMenu event received between the two opens page 1 on the main thread.
 */
package com.pelmebex.voaenglish.main.frame.view

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.view.GotoMenu
import com.pelmebex.voaenglish.launch.ui.adapter.VoaMainAdapter
import com.pelmebex.voaenglish.main.entity.TabListBean
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.main.ui.fragment.VoaEnglishFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoaEnglishView(val mFragment: VoaEnglishFragment): BaseMvpView {
    /**
     * Read once at construction; requireActivity throws if the fragment is not yet attached.
     */
    var mActivity = mFragment.requireActivity()
    override fun initView() {
        StatusBarUtil.setStatus(
            MvpBaseActivity.isLight,
            mActivity,
            R.color.white
        )
        mFragment.binding.homeBtn.initView()
        mFragment.binding.homeBtn.setText("英语角")
        mFragment.binding.homeBtn.setImg(R.mipmap.ic_home_green)
        mFragment.binding.meBtn.initView()
        mFragment.binding.meBtn.setText("我的")
        mFragment.binding.meBtn.setImg(R.mipmap.ic_me_gray)

        // Home starts selected because the pager first shows page 0.
        mFragment.binding.homeBtn.setSelected(true)
        mFragment.binding.meBtn.setSelected(false)

        mFragment.binding.homeBtn.setOnClickListener { clickHome(it) }
        mFragment.binding.meBtn.setOnClickListener { clickMe(it) }

        // Two placeholder items, one per tab; the indexes 0 and 1 used by the click methods assume
        // exactly two pages.
        val list = TabListBean()
        list.add(TabListBeanItem("", "", "", ""))
        list.add(TabListBeanItem("", "", "", ""))

        val adapter = VoaMainAdapter(mActivity).setData(list);
        mFragment.binding.mainViewpager.setAdapter(adapter)
        //禁用手指滑动
        mFragment.binding.mainViewpager.setUserInputEnabled(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGotoMenuEvent(event: GotoMenu) {
        // No view triggered this switch, so null is passed, which is why clickMe takes a nullable
        // View.
        clickMe(null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        AppUtil.saveRegisterEventBus(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        AppUtil.saveUnregisterEventBus(this)
    }

    fun clickHome(v: View) {
        mFragment.binding.mainViewpager.setCurrentItem(0, true)
        mFragment.binding.homeBtn.setSelected(true)
        mFragment.binding.meBtn.setSelected(false)
    }

    fun clickMe(v: View?) {
        mFragment.binding.mainViewpager.setCurrentItem(1, true)
        mFragment.binding.homeBtn.setSelected(false)
        mFragment.binding.meBtn.setSelected(true)
    }
}
