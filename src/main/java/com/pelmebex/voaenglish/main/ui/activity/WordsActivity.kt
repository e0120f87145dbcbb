/*
 * Starts a screen built around its MVP view; onCreate lets the base class run first, then has the
 * view initialise and only after that fill in its data.
 */
package com.pelmebex.voaenglish.main.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ActivityWordsBinding
import com.pelmebex.voaenglish.main.frame.presenter.WordsPresenter
import com.pelmebex.voaenglish.main.frame.view.WordsView

class WordsActivity : MvpBaseActivity<WordsView, WordsPresenter, ActivityWordsBinding>() {

    companion object {
        /**
         * Takes an Activity rather than any Context and starts the screen with an explicit class
         * intent.
         */
        fun newInstance(activity: Activity) {
            val intent = Intent()
            intent.setClass(activity, WordsActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_words
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mvpView.initView()
        mvpView.setData()
    }

}
