/*
 * Drives the vocabulary-book screen of WordsActivity. initView styles the toolbar and sets up a
 * WordsAdapter. Tapping a word opens TranslateActivity with the JSON kept in its desc. Tapping
 * delete removes the word from the database and from the list. setData loads stored words into the
 * adapter, and showView switches between the list and the empty image. initView must run before
 * setData or any click, because both use mAdapter with !!.
 */
package com.pelmebex.voaenglish.main.frame.view

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.ui.activity.TranslateActivity
import com.pelmebex.voaenglish.main.ui.activity.WordsActivity
import com.pelmebex.voaenglish.main.ui.adapter.WordsAdapter
import com.valtalia.database.dao.VoaWordInfo
import com.valtalia.database.utils.DbUtil
import com.valtalia.lib_base.adapter.KtAdapter
import com.valtalia.net.model.TranslateInfo

class WordsView( var mActivity: WordsActivity) : BaseMvpView{

    var mAdapter:WordsAdapter? = null

    override fun initView(){
        StatusBarUtil.setStatus(MvpBaseActivity.isLight, mActivity, R.color.white)
        //设置标题
        val topbar = mActivity.binding.includeToolbar
        // Resets the stored "playtime" value to 0 each time this screen is set up.
        SharedPreferencesHelper.getInstance(mActivity).setValue("playtime",0L)
        topbar.setTitle("生词本").setTextColor(mActivity.resources.getColor(R.color.color_s))
        topbar.setBackgroundColor(mActivity.resources.getColor(R.color.white))
        topbar.addLeftImageButton(R.drawable.back, R.id.qmui_topbar_item_left_back).setOnClickListener { mActivity.finish() }
        mActivity.binding.rvContent.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = WordsAdapter(mActivity)
        mActivity.binding.rvContent.adapter = mAdapter
        mAdapter!!.setOnViewClickListener(object : KtAdapter.OnAdapterViewClickListener<VoaWordInfo> {
            override fun onViewClick(v: View?, program: VoaWordInfo) {
                when (v?.id) {
                    R.id.rl_word -> {
                        // desc holds a serialized TranslateInfo; if parsing yields null, the tap
                        // does nothing.
                        val info = Gson().fromJson(program.desc, TranslateInfo::class.java)
                        if (info != null) {
                            TranslateActivity.newInstance(mActivity, info)
                        }
                    }
                    R.id.tv_delete -> {
                        // Words are deleted by their desc string, so desc acts as the database key
                        // for a word.
                        DbUtil.deleteWord(mActivity,program.desc)
                        mAdapter!!.removeItem(program)
                        // Re-checks the remaining adapter items, so deleting the last word hides
                        // the list and shows the empty image.
                        showView(mAdapter!!.getItems()!!.toMutableList())
                    }
                }
            }
        })
    }

    fun setData(){
        val list = DbUtil.getWords(mActivity)
        // Visibility depends only on the list size, so it can be set before the items reach the
        // adapter.
        showView(list)
        mAdapter!!.addItems(list)
    }

    fun showView(words: MutableList<VoaWordInfo>){
        if (words.size==0){
            mActivity.binding.rvContent.visibility = View.GONE
            mActivity.binding.ivEmpty.visibility = View.VISIBLE
        }else{
            mActivity.binding.rvContent.visibility = View.VISIBLE
            mActivity.binding.ivEmpty.visibility = View.GONE
        }
    }
}
