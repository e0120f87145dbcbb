/*
 * Shows the special-English screen with two views. The MVP view observes this fragment's
 * lifecycle. A play-list view is bound to the hosting MainActivity's lifecycle and to the layout's
 * playListView. On start, the tab list is re-checked only while TabDataManager reports a change,
 * and the flag is cleared afterwards; onDestroy sets it again, so the next instance re-checks.
 * WeChat login results log in through the view and are saved under "weixin". The launch-permission
 * result may open the audio screen through the play-list view.
 */
package com.pelmebex.voaenglish.main.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.pelmebex.common.ui.widget.menu.SlidingMenu
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.FragmentVoaSpecialEnglishBinding
import com.pelmebex.voaenglish.main.frame.presenter.VoaSpecialEnglishPresenter
import com.pelmebex.voaenglish.main.frame.view.PlayListMvpView
import com.pelmebex.voaenglish.main.frame.view.VoaSpecialEnglishView
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.pelmebex.voaenglish.manager.TabDataManager
import com.pelmebex.voaenglish.wxapi.WeChatInfo
import com.pelmebex.voaenglish.wxapi.WechatLoginObservable
import com.valtalia.base.frame.fragment.MvpBindingFragment

import java.util.Observable
import java.util.Observer

class VoaSpecialEnglishFragment :
    MvpBindingFragment<VoaSpecialEnglishView, VoaSpecialEnglishPresenter, FragmentVoaSpecialEnglishBinding>(),
    Observer {
    companion object {
        fun newInstance(): VoaSpecialEnglishFragment =
            VoaSpecialEnglishFragment()
    }

    /**
     * Assigned in onViewCreated. A permission result reaching this fragment before then would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var mPlayListMvpView: PlayListMvpView

    override fun getLayoutId(): Int {
        return R.layout.fragment_voa_special_english
    }

    var menu: SlidingMenu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added at creation, before the view exists, and removed again in onDestroy. The !! throws
        // if the base class has not created mvpView yet.
        lifecycle.addObserver(mvpView!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        WechatLoginObservable.getInstance().addObserver(this)
        mvpView.initView()
        // The cast requires the host to be MainActivity. The play-list view follows the activity's
        // lifecycle rather than the fragment's.
        mPlayListMvpView = PlayListMvpView(requireActivity() as MainActivity)
        (requireActivity() as MainActivity).lifecycle.addObserver(mPlayListMvpView)
        mPlayListMvpView.initView(binding.playListView)
    }

    override fun onStart() {
        super.onStart()
        val activity: Activity? = activity
        // When the fragment is detached, nothing is checked and the change flag stays set.
        if (activity != null) {
            if (TabDataManager.getInstance().isChanged) {
                // Makes sure the presenter holds mvpView before checkTabList runs with it.
                if (!presenter.isViewAttached) {
                    presenter.attachView(mvpView)
                }
                presenter.checkTabList(activity, mvpView)
                // Cleared after the check, so later onStart calls skip the tab check until the
                // flag is set true again.
                TabDataManager.getInstance().isChanged = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cancel()
        WechatLoginObservable.getInstance().deleteObserver(this)
        lifecycle.removeObserver(mvpView!!)
        // Marks the tabs as changed, so a new instance of this fragment reloads the tab list on
        // its first onStart.
        TabDataManager.getInstance().isChanged = true
    }

    fun onBack() {
        menu?.toggle()
    }

    // 微信登陆
    override fun update(o: Observable?, arg: Any?) {
        if (o !is WechatLoginObservable || arg == null) {
            return
        }
        val mWeChatInfo = arg as WeChatInfo
        // The login through the view is started before the info is saved.
        mvpView.loginLeanCloud(mWeChatInfo)
        SharedPreferencesHelper.getInstance(activity)
            .setValue("weixin", mWeChatInfo.toString())
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Other request codes are passed only to the superclass.
            MainActivity.REQUEST_CODE_LAUNCH -> {
                // The result holds two flags; either one being true opens the audio screen.
                val results = presenter.onRequestPermissionsResult(
                    activity,
                    requestCode,
                    permissions,
                    grantResults
                )
                // Index 1 is read only when index 0 is false, so the presenter's array needs at
                // least two entries in that case.
                if (results[0]) {
                    mPlayListMvpView.startAudioActivity()
                } else if (results[1]) {
                    mPlayListMvpView.startAudioActivity()
                }
            }
        }
    }
}
