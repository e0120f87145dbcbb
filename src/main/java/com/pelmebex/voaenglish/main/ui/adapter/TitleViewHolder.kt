/*
 * Title row holder that shows an item's publisherName. Its binding must be set to an
 * ItemSubcribeTitleBinding before bind runs, or the cast fails.
 */
package com.pelmebex.voaenglish.main.ui.adapter

import android.view.View
import com.pelmebex.voaenglish.databinding.ItemSubcribeTitleBinding
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.valtalia.lib_base.adapter.KtDataBindingViewHolder

class TitleViewHolder(itemView: View): KtDataBindingViewHolder(itemView) {

    fun bind(data:TabListBeanItem?){
        var binding = getBinding() as ItemSubcribeTitleBinding

        binding.subscribeTv.text = data?.publisherName
    }
}
