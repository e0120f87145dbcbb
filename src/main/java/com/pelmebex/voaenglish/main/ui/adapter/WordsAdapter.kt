/*
 * Lists saved VoaWordInfo words in a RecyclerView, with one data-binding row per word. Each row
 * shows the word name, taken by parsing the item's desc JSON into TranslateInfo, and a friendly
 * form of the stored time. Taps on the row and on its delete view both go to viewClickListener,
 * which tells them apart by the view passed.
 */
package com.pelmebex.voaenglish.main.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelmebex.common.utils.DateTimeUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ItemVoaWorkBinding
import com.valtalia.database.dao.VoaWordInfo
import com.valtalia.lib_base.adapter.KtAdapter
import com.valtalia.lib_base.adapter.KtDataBindingViewHolder
import com.valtalia.net.model.TranslateInfo

class WordsAdapter(mContext: Context) : KtAdapter<VoaWordInfo>(mContext) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<ItemVoaWorkBinding>(
            LayoutInflater.from(mContext),
            R.layout.item_voa_work, parent, false
        )
        val holder = KtDataBindingViewHolder(binding.root)
        holder.setBinding(binding)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val binding = (holder as KtDataBindingViewHolder).binding as ItemVoaWorkBinding
        val gson = Gson()
        // desc is parsed with a new Gson on every bind, and the item is asserted non-null, so a
        // missing item fails here before the later null check.
        val translateInfo = gson.fromJson(getItem(position)!!.desc, TranslateInfo::class.java)
        // time is converted to Long and then to a String because formatFriendly takes its argument
        // as text.
        binding.tvTime.text = DateTimeUtil.formatFriendly(getItem(position)!!.time.toLong().toString())
        binding.tvWord.text = translateInfo.word_name
        val item = getItem(position)
        if (item != null) {
            // Both listeners pass the same item but a different view, so a single listener can
            // choose between opening the word and deleting it.
            binding.rlWord.setOnClickListener { v -> viewClickListener?.onViewClick(binding.rlWord, item) }
            binding.tvDelete.setOnClickListener { v -> viewClickListener?.onViewClick(binding.tvDelete, item) }
        }
    }
}
