/*
 * Runs the main screen of VoaSpecialEnglishFragment. It colours the top bar and a TabLayout from
 * MvpBaseActivity.isLight, builds one ViewPager2 page per tab plus a trailing 收藏 page, and opens a
 * sliding menu that is built on first use. EventBus events reach onGotoMenuEvent and onSelectTab
 * only between the ON_CREATE registration and the ON_DESTROY unregistration. Login runs as a
 * chain: loginLeanCloud signs in to LeanCloud with WeChat auth data, updateUser saves the profile
 * and stores the user locally, and then the fragment's presenter is asked for user data;
 * setUserData writes the VIP fields to the database.
 */
package com.pelmebex.voaenglish.main.frame.view

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.core.view.get
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import cn.leancloud.AVUser

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.ui.widget.menu.SlidingMenu
import com.pelmebex.common.utils.AlertUtil
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.common.utils.PixelsUtil
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.view.GotoMenu
import com.pelmebex.voaenglish.databinding.FragmentVoaSpecialEnglishBinding
import com.pelmebex.voaenglish.event.InsertUserEvent
import com.pelmebex.voaenglish.event.SelectTabEvent
import com.pelmebex.voaenglish.launch.ui.adapter.MainAdapter
import com.pelmebex.voaenglish.launch.ui.adapter.MainHolder
import com.pelmebex.voaenglish.main.entity.TabListBean
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.main.frame.presenter.VoaSpecialEnglishListPresenter
import com.pelmebex.voaenglish.main.ui.activity.SubscribeActivity
import com.pelmebex.voaenglish.main.ui.fragment.MenuFragment
import com.pelmebex.voaenglish.main.ui.fragment.VoaSpecialEnglishFragment
import com.pelmebex.voaenglish.wxapi.WeChatInfo
import com.qmuiteam.qmui.widget.QMUITopBar
import com.valtalia.database.utils.DbUtil
import com.valtalia.net.BaseInfo

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoaSpecialEnglishView(val mFragment: VoaSpecialEnglishFragment) : IVoaSpecialEnglishView {

    lateinit var rootView: View
    /**
     * Both fields read from the fragment at construction, so this view must be created while the
     * fragment is attached, or requireActivity and requireContext throw.
     */
    var mActivity: FragmentActivity = mFragment.requireActivity()
    /**
     * initTab only styles this TabLayout; it goes into the toolbar later, in onGetTabList, once
     * tabs exist.
     */
    var mTab: TabLayout = TabLayout(mFragment.requireContext())


    override fun initView() {
        rootView = mFragment.binding.voaRoot

        val mTopBar: QMUITopBar = mFragment.binding.includeToolbar

        StatusBarUtil.setStatus(MvpBaseActivity.isLight, mActivity, R.color.white)

        if (MvpBaseActivity.isLight) {
            mTopBar.setBackgroundColor(mFragment.requireActivity().resources.getColor(R.color.white))
        } else {
            mTopBar.setBackgroundColor(mFragment.requireActivity().resources.getColor(R.color.color_bbackground_night))
        }

        // The left button uses the QMUI back-button id but shows the menu icon; in night mode it
        // gets a white tint on the night background, and the add button below gets the same
        // treatment.
        val mImageButton = mTopBar.addLeftImageButton(R.drawable.ic_menu_24, R.id.qmui_topbar_item_left_back)
        if (!MvpBaseActivity.isLight) {
            mImageButton.setColorFilter(mActivity.resources.getColor(R.color.white))
            mImageButton.setBackgroundColor(mActivity.resources.getColor(R.color.color_bbackground_night))
        }
        // initMenu runs before showMenu so the menu exists and its MenuFragment is refreshed on
        // every tap.
        mImageButton.setOnClickListener { v: View? ->
            initMenu()
            mFragment.menu?.showMenu()
        }

        val mAddButton = mTopBar.addRightImageButton(R.mipmap.ic_add, R.id.vsev_add)
        if (!MvpBaseActivity.isLight) {
            mAddButton.setColorFilter(mActivity.resources.getColor(R.color.white))
            mAddButton.setBackgroundColor(mActivity.resources.getColor(R.color.color_bbackground_night))
        }
        mAddButton.setOnClickListener { v: View? ->
            SubscribeActivity.newInstance(mActivity)
        }


        initTab()


    }

    /**
     * Takes the same path as the menu button, so any sender of a GotoMenu event can open the menu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGotoMenuEvent(event: GotoMenu) {
        initMenu()
        mFragment.menu?.showMenu()
    }


    /**
     * These callbacks run only if this object is registered as a lifecycle observer; EventBus
     * registration here is paired with the unregistration in onDestroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        AppUtil.saveRegisterEventBus(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        AppUtil.saveUnregisterEventBus(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
    }


    private fun initTab() {
        // The strip fills the parent's width minus 40dp on each side and is centred vertically;
        // these params assume a RelativeLayout parent.
        mTab.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_START)
            addRule(RelativeLayout.ALIGN_PARENT_END)
            addRule(RelativeLayout.CENTER_VERTICAL)
            marginStart = PixelsUtil.dp2px(40f)
            marginEnd = PixelsUtil.dp2px(40f)
        }

        // Scrollable mode keeps each tab at its natural width and lets the strip scroll when the
        // tabs don't fit.
        mTab.tabMode = TabLayout.MODE_SCROLLABLE
        mTab.tabGravity = TabLayout.GRAVITY_CENTER
        // With this false, the indicator spans only the tab's content rather than the whole tab
        // width.
        mTab.isTabIndicatorFullWidth = false


        if (MvpBaseActivity.isLight) {
            mTab.setBackgroundColor(mActivity.resources.getColor(R.color.color_tab_bg_light))
            mTab.setTabTextColors(mActivity.resources.getColor(R.color.color_333333), mActivity.resources.getColor(R.color.color_00B31E))
            mTab.setSelectedTabIndicatorColor(mActivity.resources.getColor(R.color.color_indicator_light))
        } else {
            mTab.setBackgroundColor(mActivity.resources.getColor(R.color.color_tab_bg_night))
            mTab.setTabTextColors(mActivity.resources.getColor(R.color.color_tab_unselected_night), mActivity.resources.getColor(R.color.color_tab_selected_night))
            mTab.setSelectedTabIndicatorColor(mActivity.resources.getColor(R.color.color_indicator_night))
        }


    }


    /**
     * Finds the page whose item name matches the event's, moves the pager there with a smooth
     * scroll, and passes the event to that page's holder. For example, with names [A, B, 收藏] and
     * an event for B, index 1 is selected. If names repeat, every match is visited and the last
     * one decides the current page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(Throwable::class)
    fun onSelectTab(event: SelectTabEvent) {
        val mAdapter: MainAdapter = mFragment.binding.mainViewpager.adapter as MainAdapter
        mAdapter.mData.forEachIndexed { index, it ->
            if (it.name == event.data.name) {
                mFragment.binding.mainViewpager.setCurrentItem(index, true)
                // A ViewPager2's first child is its internal RecyclerView, which holds one
                // MainHolder per page.
                val recyclerView = mFragment.binding.mainViewpager.get(0) as RecyclerView
                (recyclerView.findViewHolderForAdapterPosition(index) as MainHolder).setCurrentItem(event)
            }

        }
    }

    /**
     * 初始化侧滑菜单
     */
    fun initMenu() {
        mFragment.apply {
            // The first call builds and attaches the menu; every call (each menu-button tap and
            // GotoMenu event) replaces the fragment in fl_menu, so it shows the current state.
            if (menu == null) {
                val menu = SlidingMenu(mActivity)
                menu.apply {
                    mode = SlidingMenu.LEFT
                    // The content layer ignores touches, so the menu opens only through the
                    // showMenu calls in this class.
                    touchModeAbove = SlidingMenu.TOUCHMODE_NONE
                    setShadowWidthRes(R.dimen.shadow_width)
                    setShadowDrawable(R.drawable.shadow)
                    setBehindOffsetRes(R.dimen.slidingmenu_offset)
                    setFadeDegree(0.35f)
                }
                // On the first call setMenu inflates item_home_menu into the attached menu, so the
                // fl_menu container used by the transaction below is in the activity's views by
                // then.
                menu.attachToActivity(mActivity, SlidingMenu.SLIDING_CONTENT)
                menu.setMenu(R.layout.item_home_menu)

                // The local val shadows the fragment's menu property inside apply, so the
                // qualified name is needed to store it on the fragment and build the menu only
                // once.
                this@VoaSpecialEnglishView.mFragment.menu = menu
            }
            val activity = requireActivity()
            // commitAllowingStateLoss doesn't throw if the activity has already saved its state,
            // but the replacement can then be lost on restore.
            activity.supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fl_menu, MenuFragment.newInstance())
                    .commitAllowingStateLoss()
        }
    }

    override fun loginLeanCloud(wechatUser: WeChatInfo) {
        // A leftover unauthenticated session is logged out first, so the WeChat login starts from
        // a clean current user.
        if (AVUser.getCurrentUser() != null && !AVUser.getCurrentUser().isAuthenticated) {
            AVUser.logOut()
        }
        // WeChat's openid and access token form the auth data passed to loginWithAuthData under
        // the weixin platform.
        val data: HashMap<String, Any?> = HashMap()
        data["expires_in"] = 7200
        data["openid"] = wechatUser.openid
        data["access_token"] = wechatUser.accessToken

        // The login runs on the IO scheduler and its result is handled on the main thread. On
        // success the profile update follows; on failure a toast says 登录失败！.
        AVUser.loginWithAuthData(data, "weixin")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<AVUser> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(avUser: AVUser) {

                        updateUser(avUser, wechatUser)
                    }

                    override fun onError(e: Throwable) {
                        Log.e("loginWithAuthData:", "onError")
                        e.printStackTrace()
                        showMessage("登录失败！")
                    }

                    override fun onComplete() {}
                })

    }

    /**
     * 通过反射把 ViewPager2 内部 RecyclerView 的 mTouchSlop 放大 5 倍，降低横向滑动的灵敏度
     */
    private fun setViewpager() {
        try {
            val field = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            field.isAccessible = true
            val recyclerView = field[mFragment.binding.mainViewpager] as RecyclerView
            val touchSlop = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlop.isAccessible = true
            val mTouchSlop = touchSlop[recyclerView] as Int
            touchSlop[recyclerView] = mTouchSlop * 5
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onGetTabList(data: TabListBean) {

        // The presenter decides which tabs to show; a 收藏 item is always appended last with the
        // VOAF constant.
        val needShowTabs = mFragment.presenter.filterData(data)
        needShowTabs.add(TabListBeanItem("", "", VoaSpecialEnglishListPresenter.VOAF, "收藏"))
        val mainAdapter = MainAdapter()
        mainAdapter.setData(needShowTabs)
        mFragment.apply {
            // The limit comes from the unfiltered list size plus one, so with 5 tab entries up to
            // 6 pages are kept alive.
            binding.mainViewpager.offscreenPageLimit = data.size + 1
            binding.mainViewpager.adapter = mainAdapter
            binding.includeToolbar.setCenterView(mTab)
            // The mediator calls this block for each page position to label its tab with
            // publisherName and set its text to 16sp.
            TabLayoutMediator(mTab, binding.mainViewpager) { tab: TabLayout.Tab, position: Int ->
                tab.text = needShowTabs[position].publisherName
                val view = tab.view
                for (v in view.children) {
                    if (v is TextView)
                    {
                        if ("收藏" == tab.text) {
                            // Deferred with post because TabLayoutMediator adds the tab to the
                            // strip after this block returns, and adding it assigns the tab view's
                            // own layout params. Posting lets the fixed 54dp width replace them.
                            // The match is by text, so any tab labelled 收藏 gets this width.
                            v.post {
                                val px = PixelsUtil.dp2px(54f)
                                tab.view.layoutParams = LinearLayout.LayoutParams(px, LinearLayout.LayoutParams.MATCH_PARENT)
                            }
                        }
                        v.textSize = 16f
                    }
                }
            }.attach()
        }
    }

    fun updateUser(user: AVUser, wechatUser: WeChatInfo) {
        Log.e("", "")

        // The profile fields are written and saved synchronously on a new thread. If put or save
        // throws, Observable.create passes the error to onError, which shows 登陆异常.
        Observable.create(ObservableOnSubscribe<AVUser> { e ->
            user.put("displayName", wechatUser.nickname) //原来的displayname 就是名字
            user.put("profileImageUrl", wechatUser.headimgurl)
            user.save()
            e.onNext(user)
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<AVUser> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(avUser: AVUser) {
                        // The local user is stored and InsertUserEvent posted only when the saved
                        // user carries a weixin entry in authData. The presenter is asked for user
                        // data whenever authData is present.
                        if (user["authData"] != null) {
                            val authData: HashMap<*, *> = user["authData"] as HashMap<*, *>
                            val weixin: HashMap<*, *> = authData["weixin"] as HashMap<*, *>
                            if (authData["weixin"] != null) {
                                val accessToken: String = weixin["access_token"].toString() //获取登录成功的授权码
                                EventBus.getDefault().post(
                                    InsertUserEvent(
                                        DbUtil.insertUser(
                                            mActivity,
                                            wechatUser.nickname,
                                            wechatUser.headimgurl,
                                            accessToken,
                                            user.objectId
                                        )
                                    )
                                )
                            }
                            mFragment.presenter.getUserData(mActivity) //根据 AVUser id 更新 数据库中setting的付费信息
                        }
                    }

                    override fun onError(e: Throwable) {
                        showMessage("登陆异常")
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * An empty message shows no toast.
     */
    override fun showMessage(message: String) {
        if (TextUtils.isEmpty(message)) {
            return
        }
        AlertUtil.showDeftToast(mActivity, message)
    }

    override fun setUserData(it: BaseInfo<String>) {
        // A null body in the response makes Gson return null, so nothing is stored and no toast
        // appears.
        val voaUserInfo: com.valtalia.net.model.VoaUserInfo? = Gson().fromJson(it?.data, com.valtalia.net.model.VoaUserInfo::class.java)
        voaUserInfo?.let { mVoaUserInfo ->
            mVoaUserInfo.data?.let {
                DbUtil.updateVipInfo(
                    mActivity,
                    it.userId,
                    it.isIsFirstTime,
                    it.serverTime,
                    it.vipEndDate
                )
                // The success toast appears only after the VIP fields have been written, so a
                // response without inner data gives no login confirmation.
                showMessage("登陆成功")
            }
        }
    }
}
