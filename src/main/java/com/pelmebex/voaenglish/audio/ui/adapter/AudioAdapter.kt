/*
 * Shows a lesson as a RecyclerView list with two row kinds: a title row with an image, and
 * sentence rows with English and Chinese text. getItemViewType reads each AudioInfo's itemType,
 * onCreateViewHolder inflates the matching data-binding layout, and onBindViewHolder binds the
 * item before handing off to processTitleImg or processItem. Sentence rows take their text size,
 * visibility and colour from the item's flags, and send taps to a TranslateListener set from
 * outside. Attaching a row adds its sentence's word count to SignInManager at most once per
 * sentence, tracked by the counted set.
 */
package com.pelmebex.voaenglish.audio.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.pelmebex.common.base.adapter.DataBindingViewHolder
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.utils.GlideUtils
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.model.AudioEnglishChapterInfo
import com.pelmebex.voaenglish.audio.frame.model.AudioInfo
import com.pelmebex.voaenglish.databinding.ItemEnglishChapterBinding
import com.pelmebex.voaenglish.databinding.ItemTitleImgBinding
import com.pelmebex.voaenglish.manager.SignInManager
import com.valtalia.lib_base.adapter.KtAdapter

class AudioAdapter(mContext: Context) : KtAdapter<AudioInfo>(mContext
) {
    /**
     * While this is null, taps on a row do nothing, as every callback checks it first.
     */
    var listener: TranslateListener? = null
    /**
     * The four colours are read once in init; processItem picks among them on each bind.
     */
    val playColor: Int
    val engL: Int
    val engN: Int
    val chi: Int
    fun setTranslateListener(listener: TranslateListener) {
        this.listener = listener
    }

    interface TranslateListener {
        fun translate(word: String, lastSelectEndPercent: Double)
        fun changeChapter(info: AudioInfo?, position: Int)
        /**
         * The default returns null, so an implementer only has to provide the other two callbacks.
         */
        fun changeChapter(position: Int): AudioEnglishChapterInfo? {
            return null
        }
    }

    /** The sentences whose words are counted already. */
    private val counted = HashSet<AudioEnglishChapterInfo>()

    /**
     * This runs on every attach; a row scrolled back into view adds nothing, as its sentence is
     * counted once. Extra spaces and an empty sentence add no word.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is DataBindingViewHolder<*>) {
            if (holder.getData() is AudioInfo) {
                val data: AudioInfo = holder.getData() as AudioInfo
                val audioEnglishChapterInfo: AudioEnglishChapterInfo? = data.audioEnglishChapterInfo
                if (audioEnglishChapterInfo != null) {
                    val english: String? = audioEnglishChapterInfo.english
                    // HashSet.add returns false for a sentence already counted, which skips the
                    // sum; for "a  b" the split gives ["a", "", "b"] and the filter leaves 2
                    // words.
                    if (english != null && counted.add(audioEnglishChapterInfo)) {
                        // Count the words of each sentence shown as read
                        SignInManager.getInstance().readWordCount =
                                SignInManager.getInstance().readWordCount + english.split(" ").filter { it.isNotEmpty() }.size
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The holder stays null for any viewType other than these two, and the !! below then
        // throws, so every item's itemType must be one of them.
        var holder: DataBindingViewHolder<AudioInfo?>? = null
        when (viewType) {
            AudioInfo.TYPE_TITLE_IMG -> {
                val binding1: ItemTitleImgBinding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.item_title_img, parent, false)
                holder = DataBindingViewHolder(binding1.getRoot())
                holder.binding = binding1
            }
            AudioInfo.TYPE_ENGLISH_CHAPTER -> {
                val binding: ItemEnglishChapterBinding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.item_english_chapter, parent, false)
                holder = DataBindingViewHolder(binding.getRoot())
                holder.binding = binding
            }
        }
        return holder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null item skips bindData, but getItemViewType below still dereferences it with !!.
        val item = getItem(position)
        if (null != item) {
            (holder as DataBindingViewHolder<AudioInfo?>).bindData(item)
        }
        when (getItemViewType(position)) {
            AudioInfo.TYPE_TITLE_IMG -> processTitleImg(holder, getItem(position))
            AudioInfo.TYPE_ENGLISH_CHAPTER -> processItem(holder, getItem(position), position)
            else -> {
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // itemType decides which layout a row gets, and a null item throws here.
        return item!!.itemType
    }

    fun processTitleImg(holder: RecyclerView.ViewHolder, item: AudioInfo?) {
        val binding = (holder as DataBindingViewHolder<AudioInfo?>).binding
        val binding1 = binding as ItemTitleImgBinding
        binding1.tvTitle.text = item!!.audioTitleImgInfo!!.title
        // Only IllegalArgumentException from the image load is caught and logged, so the title
        // text is already set when it happens.
        try {
            GlideUtils.loadImage(mContext, item.audioTitleImgInfo!!.img, binding1.ivIcon)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    fun processItem(holder: RecyclerView.ViewHolder, item: AudioInfo?, position: Int) {
        if (null == item) {
            return
        }
        val binding = (holder as DataBindingViewHolder<AudioInfo?>).binding
        val binding1 = binding as ItemEnglishChapterBinding
        // The text is set even for a hidden view, so a later bind only has to flip visibility.
        binding1.tvChina.text = item.audioEnglishChapterInfo!!.chinese
        if (item.audioEnglishChapterInfo!!.showChinese) {
            binding1.tvChina.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getChiSize())
            binding1.tvChina.visibility = View.VISIBLE
        } else {
            binding1.tvChina.visibility = View.GONE
        }
        binding1.tvEnglish.text = item.audioEnglishChapterInfo!!.english
        if (item.audioEnglishChapterInfo!!.showEnglish) {
            binding1.tvEnglish.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getEngSize())
            binding1.tvEnglish.visibility = View.VISIBLE
        } else {
            binding1.tvEnglish.visibility = View.GONE
        }
        // The playing sentence paints both lines in playColor; otherwise the English colour
        // follows the MvpBaseActivity.isLight flag, and the Chinese colour is always chi.
        if (item.audioEnglishChapterInfo!!.play) {
            binding1.tvEnglish.setTextColor(playColor)
            binding1.tvChina.setTextColor(playColor)
        } else {
            if (MvpBaseActivity.isLight) {
                binding1.tvEnglish.setTextColor(engL)
            } else {
                binding1.tvEnglish.setTextColor(engN)
            }
            binding1.tvChina.setTextColor(chi)
        }
        // Each bind replaces these listeners, so a tap reports the item and position from the
        // latest bind.
        binding1.tvChina.setOnClickListener(View.OnClickListener {
            if (null != listener) {
                listener!!.changeChapter(item, position)
            }
        })
        binding1.tvEnglish.setOnClickListener(View.OnClickListener {
            if (null != listener) {
                listener!!.changeChapter(item, position)
            }
        })
        // An empty word, or a word in a sentence that is not playing, changes the chapter instead.
        // For example, tapping a word in a sentence that is not playing first switches to that
        // sentence, and only a second tap translates the word.
        binding1.tvEnglish.setOnClickWordListener { word, lastSelectEndPercent ->
            if (TextUtils.isEmpty(word)) {
                if (null != listener) {
                    listener!!.changeChapter(item, position)
                }
                return@setOnClickWordListener
            }
            // Words are only translated in the sentence that is playing
            if (null != item.audioEnglishChapterInfo && item.audioEnglishChapterInfo!!.play) {
                if (null != listener) {
                    listener!!.translate(word!!, lastSelectEndPercent)
                }
            } else {
                if (null != listener) {
                    listener!!.changeChapter(item, position)
                }
            }
        }
    }

    init {
        // Resolving these from resources here keeps the lookups out of every bind.
        playColor = mContext.resources.getColor(R.color.color_english_play)
        engL = mContext.resources.getColor(R.color.color_english_defult)
        engN = mContext.resources.getColor(R.color.color_english_n)
        chi = mContext.resources.getColor(R.color.color_chinese_defult)
    }
}
