/*
 * Shows VoaInfo articles as cards with an image, title, relative update time and read count, and
 * reports a view to the server when a card is tapped. onCreateViewHolder wraps an
 * ItemVoaEnglishBinding in a plain KtDataBindingViewHolder. onBindViewHolder fills the card and
 * sets its click handler. A tap first starts the pageview request through plusViewNum, then
 * notifies the inherited viewClickListener, then bumps the local count so the card updates without
 * waiting for the server.
 */
package com.pelmebex.voaenglish.main.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.pelmebex.common.utils.GlideUtils
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ItemVoaEnglishBinding
import com.pelmebex.voaenglish.util.TimeUtils
import com.valtalia.lib_base.adapter.KtAdapter
import com.valtalia.lib_base.adapter.KtDataBindingViewHolder
import com.valtalia.net.ApiBuild
import com.valtalia.net.ApiRequest
import com.valtalia.net.BaseInfo
import com.valtalia.net.api.VoaApi
import com.valtalia.net.logic.Logic
import com.valtalia.net.logic.callback.DataCallback
import com.valtalia.net.logic.callback.FailureCallback
import com.valtalia.net.logic.callback.SuccessCallback
import com.valtalia.net.model.VoaInfo
import io.reactivex.disposables.Disposable

class VoaEnglishAdapter(mContext: Context) : KtAdapter<VoaInfo>(mContext){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding =
                DataBindingUtil.inflate<ItemVoaEnglishBinding>(
                        LayoutInflater.from(mContext), R.layout.item_voa_english, parent, false)

        val holder = KtDataBindingViewHolder(binding.root)
        // onBindViewHolder reads this binding back and casts it to ItemVoaEnglishBinding.
        holder.setBinding(binding)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val binding = (holder as KtDataBindingViewHolder).binding as ItemVoaEnglishBinding

        val item = getItem(position)

        item?.let {
            // The image, title and time are written only when present; otherwise the recycled view
            // keeps whatever it last showed.
            if (it.data != null && it.data.image != null) {
                GlideUtils.loadImage(mContext,it.data.image.url,binding.ivIcon)
            }

            if(!TextUtils.isEmpty(it.data?.title)){
                binding.tvTitle.text = it.data.title
            }

            if(!TextUtils.isEmpty(it.updatedAt)){
                // TimeUtils turns the updatedAt string into a gap-from-now text for tvTime.
                val timeGapFromNow = TimeUtils.getTimeGapFromNowByArticle(it.updatedAt)
                binding.tvTime.text = timeGapFromNow
            }

            // A count is shown only when there is a post and the title is non-empty (else it is
            // cleared). For example, 41 pageviews show as "41 阅读".
            if (it.data?.post != null && !TextUtils.isEmpty(it.data.title)){
                binding.tvCount.text = it.data.post.pageviews.toString() + " 阅读"
            } else {
                binding.tvCount.text = ""
            }

            binding.root.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The request needs the post's objectId, so nothing is sent when the article
                    // has no post.
                    it.data?.post?.let { post -> plusViewNum(post.objectId) }

                    viewClickListener?.onViewClick(binding.root,it)

                    it.data?.post?.let {
                        // The count is incremented on the post object held by the item, so a later
                        // rebind shows the new count too. For example, 41 becomes 42 and shows as
                        // "42 阅读", even when the title is empty.
                        it.pageviews++
                        binding.tvCount.text = it.pageviews.toString() + " 阅读"
                    }
                }
            })
        }
    }

    /**
     * Asks the server to raise one article's pageview count. A map holding objectId is passed to
     * VoaApi.increasePageview, the action returns the subscription's Disposable, and start() runs
     * the chain.
     */
    internal fun plusViewNum(objectid:String) {
        val map = HashMap<String, Any>()
        map["objectId"] = objectid
        Logic.create(map)
                .action(object : Logic.Action<HashMap<String, Any>, BaseInfo<String>> {
                    override fun action(data: HashMap<String, Any>?, callback: DataCallback<BaseInfo<String>>): Disposable {

                        return ApiRequest.serviceWB(VoaApi::class.java,
                                ApiBuild.Api { api: VoaApi ->
                                    api.increasePageview(data)
                                }).subscribe(mContext,callback)
                    }
                })
                .event().setFailureCallback(FailureCallback { _, _ ->
                })
                .setSuccessCallback(object : SuccessCallback<BaseInfo<String>> {
                    // The success and failure callbacks are both empty, so the server's answer is
                    // ignored and the card keeps its locally incremented count.
                    override fun onSuccess(info: BaseInfo<String>?) {

                    }
                }).start()

    }
}
