/*
 * Shows the special-English page by putting a new VoaSpecialEnglishFragment into the ifRoom
 * container that VoaMainAdapter creates for position 0.
 */
package com.pelmebex.voaenglish.launch.ui.adapter

import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.main.ui.fragment.VoaSpecialEnglishFragment

class VoaMainHolder(itemView: View, val mActivity: FragmentActivity) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each bind commits a replace, so binding again swaps in a fresh fragment; position and data
     * are not used.
     */
    fun bindData(position: Int, data: TabListBeanItem) {
        VoaSpecialEnglishFragment.newInstance().apply {
            mActivity.supportFragmentManager.beginTransaction()
                .replace(R.id.ifRoom, this, "VoaSpecialEnglishFragment")
                .commit()
        }
    }
}
