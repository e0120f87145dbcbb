/*
 * Shows a looked-up word from mActivity.info in a full-screen, transparent-status-bar
 * TranslateActivity window. It displays the word, the first symbol's phonetic in brackets, an
 * audio icon shown only when that symbol has an mp3 value, and the first part of speech with its
 * meanings. addWord saves info as JSON through DbUtil with the current time, shows a toast and
 * closes the activity. Each use of info is marked !!, so a null info throws.
 */
package com.pelmebex.voaenglish.audio.frame.view

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.voaenglish.audio.ui.activity.TranslateActivity
import com.valtalia.base.utils.AlertUtil
import com.valtalia.base.utils.StatusBarUtil2
import com.valtalia.database.utils.DbUtil

class TranslateView(var mActivity:TranslateActivity) : BaseMvpView{
    override fun initView() {
        mActivity.window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT ,
            ViewGroup.LayoutParams.MATCH_PARENT )
        StatusBarUtil2.setTransparentForWindow(mActivity)
        StatusBarUtil2.addTranslucentView(mActivity,0)
        mActivity.binding.tvEnglish.text = mActivity.info!!.word_name
        // Only the first symbol and its first part are displayed, and later entries are ignored.
        if (mActivity.info!!.symbols!=null&&mActivity.info!!.symbols!=null
            &&mActivity.info!!.symbols!!.size>0){
            mActivity.binding.tvTranslate.text = "["+mActivity.info!!.symbols!!.get(0)!!.ph_en+"]";
            if (TextUtils.isEmpty(mActivity.info!!.symbols!!.get(0)!!.ph_en_mp3)){
                mActivity.binding.ivMp3.visibility = View.GONE
            }else{
                mActivity.binding.ivMp3.visibility = View.VISIBLE
            }
            if (mActivity.info!!.symbols!!.get(0)!!.parts!=null&&
                mActivity.info!!.symbols!!.get(0)!!.parts!!.size>0){
                // For part "n." with means ["book","volume"], s becomes "n. book;volume;"; with no
                // meanings it stays "n. ".
                var s = mActivity.info!!.symbols!!.get(0)!!.parts!!.get(0)!!.part+" "
                if (mActivity.info!!.symbols!!.get(0)!!.parts!!.get(0)!!.means!=null&&
                    mActivity.info!!.symbols!!.get(0)!!.parts!!.get(0)!!.means!!.size>0){
                    for (mean in mActivity.info!!.symbols!!.get(0)!!.parts!!.get(0)!!.means!!){
                        s += mean+";"
                    }

                }
                mActivity.binding.tvT1.text = s
            }


        }
    }
    fun showMessage(message:String?) {
        // Null or empty messages produce no toast.
        if (TextUtils.isEmpty(message)) return
        AlertUtil.showDeftToast(mActivity, message)
    }
    fun addWord(){
        DbUtil.insertWord(mActivity,Gson().toJson(mActivity.info),System.currentTimeMillis())
        showMessage("添加生词本")
        mActivity.finish()
    }
}
