/*
 * Sets up the me page once, when the holder is built. It titles the top bar, colors it from the
 * app's light or dark flag, and places a MenuFragment in fragment_me.
 */
package com.pelmebex.voaenglish.launch.ui.adapter

import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.main.ui.fragment.MenuFragment
import com.qmuiteam.qmui.widget.QMUITopBar

class VoaMeHolder(itemView: View, val mActivity: FragmentActivity) : RecyclerView.ViewHolder(itemView) {
    init {
         itemView.findViewById<QMUITopBar>(R.id.includeToolbar).apply {
             setTitle("我的")
             // The bar is green in light mode and black in dark mode, going by the flag that the
             // base activity holds.
             if (MvpBaseActivity.isLight) {
                 setBackgroundColor(itemView.resources.getColor(R.color.color_00B31E))
             } else {
                 setBackgroundColor(itemView.resources.getColor(R.color.black))
             }

        }
        mActivity.supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_me, MenuFragment.newInstance(), "MenuFragment")
            .commit()
    }
    /**
     * Does nothing; all setup happens in init.
     */
    fun bindData(position: Int, data: TabListBeanItem) {

    }
}
