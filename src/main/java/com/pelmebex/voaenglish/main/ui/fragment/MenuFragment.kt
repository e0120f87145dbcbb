package com.pelmebex.voaenglish.main.ui.fragment

import android.os.Bundle
import android.view.View
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.ui.activity.TodaySignActivity
import com.pelmebex.voaenglish.databinding.FragmentMenuBinding
import com.pelmebex.voaenglish.main.frame.presenter.MenuPresenter
import com.pelmebex.voaenglish.main.frame.view.MenuView
import com.pelmebex.voaenglish.main.ui.activity.WordsActivity
import com.pelmebex.voaenglish.mine.ui.activity.VipActivity
import com.pelmebex.voaenglish.opinion.OpinionActivity
import com.pelmebex.voaenglish.setting.SettingActivity
import com.valtalia.base.frame.fragment.MvpBindingFragment

/** The home screen's side menu: the user, the VIP row, today's listening, and the app's other screens. */
class MenuFragment : MvpBindingFragment<MenuView, MenuPresenter, FragmentMenuBinding>(), View.OnClickListener {
    companion object {
        fun newInstance() = MenuFragment()
    }

    override fun getLayoutId() = R.layout.fragment_menu

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.onClick = this
        mvpView.initView()
    }

    override fun onClick(v: View) {
        val activity = requireActivity()
        when (v.id) {
            R.id.ll_login -> presenter.weixinLogin(activity)
            R.id.unlogin_tv -> presenter.unLogin(activity)
            R.id.menu_collect_tv -> presenter.gotoCollection(activity)
            R.id.menu_setting_tv -> SettingActivity.newInstance(activity)
            R.id.menu_opinion_tv -> OpinionActivity.newInstance(activity)
            R.id.menu_words_tv -> WordsActivity.newInstance(activity)
            R.id.menu_vip_ll -> VipActivity.newInstance(activity)
            R.id.menu_sign_tv, R.id.unsign_tv -> if (mvpView.canGotoTodaySignActivity()) TodaySignActivity.newInstance(activity)
        }
    }
}
