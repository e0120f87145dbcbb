package com.pelmebex.voaenglish.main.frame.view

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.AlertUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.ui.activity.AudioActivity
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService
import com.pelmebex.voaenglish.main.entity.SecondaryTabListBeanItem
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.main.frame.presenter.VoaSpecialEnglishListPresenter
import com.pelmebex.voaenglish.main.ui.adapter.VoaSpecialEnglishAdapter
import com.valtalia.database.utils.DbUtil
import com.valtalia.lib_base.adapter.KtAdapter
import com.valtalia.net.model.VoaInfo

/**
 * One tab's articles (a publisher, one of its tags, or the favourites) in the list layout
 * (layout_main_secondary_list, given as its refresh layout): the first page when bound, the next
 * at the end of the list, the first again on a pull. A tap opens the article in the player.
 */
class VoaSpecialEnglishListView(val root: ViewGroup) : BaseMvpView {
    val presenter = VoaSpecialEnglishListPresenter()
    private val refreshLayout = root as SwipeRefreshLayout
    private val recyclerView: RecyclerView = root.findViewById(R.id.rv_list)
    private val adapter = VoaSpecialEnglishAdapter(root.context)
    private var loading = false
    private var ended = false

    init {
        presenter.attachView(this)
        (root.context as? LifecycleOwner)?.lifecycle?.addObserver(this)
        initView()
    }

    override fun initView() {
        recyclerView.adapter = adapter
        adapter.setOnViewClickListener(object : KtAdapter.OnAdapterViewClickListener<VoaInfo> {
            override fun onViewClick(v: View?, program: VoaInfo) {
                AudioPlayService.voainfos = adapter.itemList
                val image = program.data.image?.url
                AudioActivity.newInstance(root.context as Activity, program.data.title, image, image,
                    program.data.url, program.data.text, program, false, 0)
            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!recyclerView.canScrollVertically(1)) load(false)
            }
        })
        refreshLayout.setOnRefreshListener { load(true) }
    }

    /** A publisher's list ("全部"), or the favourites. */
    fun bindData(position: Int, data: TabListBeanItem) = bind(true, data, null)

    /** The list of one tag of a publisher. */
    fun bindData(position: Int, item: SecondaryTabListBeanItem, tabListBeanItem: TabListBeanItem?) =
        bind(false, tabListBeanItem, item)

    private fun bind(firstTab: Boolean, tab: TabListBeanItem?, tag: SecondaryTabListBeanItem?) {
        if (presenter.isFirstTab == firstTab && presenter.tabData == tab && presenter.tabSecondaryData == tag) return
        presenter.isFirstTab = firstTab
        presenter.tabData = tab
        presenter.tabSecondaryData = tag
        adapter.itemList = mutableListOf()
        adapter.notifyDataSetChanged()
        load(true)
    }

    /** Shown again: a list that has nothing yet (its load failed or was stopped) loads again. */
    fun refresh(visible: Boolean) {
        if (visible && adapter.itemCount == 0 && presenter.tabData != null) load(true)
    }

    /** Also on each resume of the screen: the favourites list follows changes made elsewhere. */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        presenter.onResume()
    }

    /** Out of sight: a load under way is stopped. */
    fun onPause() {
        presenter.cancel()
        stopLoading()
    }

    private fun load(first: Boolean) {
        if (first) {
            presenter.cancel()
            presenter.cleanIndicatePoint()
            ended = false
        } else if (loading || ended || adapter.itemCount == 0) {
            return
        }
        loading = true
        refreshLayout.isRefreshing = true
        presenter.getData(root.context, presenter.maxId)
    }

    /** A page of the list under key (the publisher, tag or "favorite"); the first replaces the rows. */
    fun setData(list: MutableList<VoaInfo>?, key: String) {
        val first = presenter.isFirstData()
        stopLoading()
        if (list == null) return
        if (first) {
            adapter.itemList = list
            adapter.notifyDataSetChanged()
            // the offline copy of the first page, read back by the presenter without a network
            if (list.isNotEmpty() && VoaSpecialEnglishListPresenter.VOAF != key) {
                DbUtil.insertVoaInfoListBean(root.context, Gson().toJson(list), key)
            }
        } else {
            adapter.addItems(list)
        }
        if (list.isEmpty()) ended = true else presenter.maxId = list.last().id
    }

    /** There is no more to load. */
    fun finishLoad() {
        stopLoading()
        ended = true
    }

    fun showMessage(message: String) {
        stopLoading()
        if (!TextUtils.isEmpty(message)) AlertUtil.showDeftToast(root.context, message)
    }

    private fun stopLoading() {
        loading = false
        refreshLayout.isRefreshing = false
    }
}
