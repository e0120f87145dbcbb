/*
 * Feeds a RecyclerView with VoaInfo articles, inflating each row through data binding and filling
 * it with the article image, title, a relative time and a view count. Tapping a row does three
 * things in order: it sends a pageview increase for the post's objectId to the server, passes the
 * row and item to viewClickListener, then adds one to the local pageviews and redraws the count
 * without waiting for the server.
 */
package com.pelmebex.voaenglish.main.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.pelmebex.common.utils.GlideUtils
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ItemVoaSpecialEnglishBinding
import com.pelmebex.voaenglish.util.TimeUtils
import com.valtalia.lib_base.adapter.KtAdapter
import com.valtalia.lib_base.adapter.KtDataBindingViewHolder
import com.valtalia.net.ApiRequest
import com.valtalia.net.BaseInfo
import com.valtalia.net.api.VoaApi
import com.valtalia.net.logic.Logic
import com.valtalia.net.model.VoaInfo

class VoaSpecialEnglishAdapter(mContext: Context) : KtAdapter<VoaInfo>(mContext) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding =
            DataBindingUtil.inflate<ItemVoaSpecialEnglishBinding>(
                LayoutInflater.from(
                    mContext
                ), R.layout.item_voa_special_english, parent, false
            )
        // The binding is stored on the holder because onBindViewHolder reads it back from the
        // holder and casts it to ItemVoaSpecialEnglishBinding.
        val holder = KtDataBindingViewHolder(binding.root)
        holder.setBinding(binding)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val binding = (holder as KtDataBindingViewHolder).binding as ItemVoaSpecialEnglishBinding
        val item = getItem(position)
        if (item != null) {
            if (item.data != null && item.data.image != null) {
                GlideUtils.loadImage(mContext, item.data.image.url, binding.ivIcon)
            }

            if (!TextUtils.isEmpty(item.data?.title)) {
                binding.tvTitle.text = item.data.title
            }
            if (!TextUtils.isEmpty(item.updatedAt)) {
                // updatedAt is turned into a text giving the time from now by TimeUtils, and when
                // updatedAt is empty the time view is left unchanged.
                val timeGapFromNow = TimeUtils.getTimeGapFromNowByArticle(item.updatedAt)
                binding.tvTime.text = timeGapFromNow
            }
            // The count is shown only when a post exists and the title is non-empty (else it is
            // cleared). For example, pageviews 41 shows "41 阅读".
            if (item.data?.post != null && !TextUtils.isEmpty(item.data.title)) {
                binding.tvCount.text = item.data.post.pageviews.toString() + " 阅读"
            } else {
                binding.tvCount.text = ""
            }

            binding.root.setOnClickListener {
                item.data?.post?.let { plusViewNum(it.objectId) }
                viewClickListener?.onViewClick(binding.root, item)
                // This changes the model object itself, so a later rebind of this row also shows
                // the new number. For example, pageviews 41 becomes 42 and the row reads "42 阅读".
                item.data?.post?.run {
                    pageviews = pageviews + 1
                    binding.tvCount.text = "$pageviews 阅读"
                }
            }
        }
    }

    /**
     * Puts the objectId into a one-entry map and runs it through a Logic chain whose action calls
     * increasePageview on VoaApi. Both callbacks are empty, so success and failure are ignored and
     * the local count is never rolled back.
     */
    internal fun plusViewNum(objectid: String) {
        val map = HashMap<String, Any>()
        map["objectId"] = objectid
        Logic
            .create(map)
            .action(Logic.Action<HashMap<String, Any>, BaseInfo<String>> { data, callback ->
                ApiRequest
                    .serviceWB(VoaApi::class.java, { api -> api.increasePageview(data) })
                    .subscribe(mContext, callback)
            })
            .event()
            .setFailureCallback { _, _ -> }
            .setSuccessCallback { }
            .start()
    }
}
