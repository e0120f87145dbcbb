/*
 * Hosts the activity_collect layout and hands all setup to its mvpView, which first builds the
 * views and then loads the list.
 */
package com.pelmebex.voaenglish.collect

import android.os.Bundle
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ActivityCollectBinding

class CollectActivity : MvpBaseActivity<CollectView, CollectPresenter, ActivityCollectBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_collect
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initView must run before setData, because setData uses the list view that initView
        // creates.
        mvpView.initView()
        mvpView.setData()
    }

}
