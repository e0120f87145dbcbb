/*
 * Renders a play list of VoaInfo items and highlights the row that matches the audio service's
 * current notify data, showing a pause or play icon depending on whether media is playing. Other
 * rows hide the icon and take their title color from the global light-theme flag. Tapping a row
 * builds a one-item AudioPlayInfo list and sends it to AudioPlayService by an intent with action
 * "audioSetDataAction". A delayed full refresh then re-binds every row so the highlight can follow
 * the new track.
 */
package com.pelmebex.voaenglish.main.frame.dialog

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.utils.widget.ClickUtils
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.presenter.AudioPresenter
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayInfo
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService
import com.pelmebex.voaenglish.databinding.ItemVoaPlayListBinding
import com.pelmebex.voaenglish.util.MangoUtils
import com.valtalia.lib_base.adapter.KtAdapter
import com.valtalia.lib_base.adapter.KtDataBindingViewHolder
import com.valtalia.net.model.VoaInfo

/**
 * When mBindService is null, isMediaPlaying cannot return true, so a matching row shows the play
 * icon.
 */
class PlayListAdapter(mContext: Context, val mBindService: AudioPlayService?) :
    KtAdapter<VoaInfo>(mContext) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(mContext), R.layout.item_voa_play_list,
            parent, false
        ) as ItemVoaPlayListBinding
        // The binding is stored on the holder so onBindViewHolder can fetch it back with a cast.
        return KtDataBindingViewHolder(binding.root).apply {
            this.binding = binding
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bind = (holder as KtDataBindingViewHolder).binding as ItemVoaPlayListBinding
        val item: VoaInfo? = getItem(position)
        // Only the row equal to the service's current notify data gets the icon and green title.
        if (AudioPlayInfo.equals(item, mBindService?.mCurNotifyData)) {
            if (mBindService?.isMediaPlaying() == true) {
                bind.itemPlayIcon.setImageResource(R.mipmap.ic_pause_green)
            } else {
                bind.itemPlayIcon.setImageResource(R.mipmap.ic_play_green)
            }
            bind.itemPlayIcon.visibility = View.VISIBLE
            bind.itemPlayListTitle.setTextColor(mContext.resources.getColor(R.color.color_00B31E))
        } else {
            bind.itemPlayIcon.visibility = View.GONE
            // The theme flag is read at bind time, so a theme change only shows once rows are
            // bound again.
            if (MvpBaseActivity.isLight) {
                bind.itemPlayListTitle.setTextColor(mContext.resources.getColor(R.color.color_333))
            } else {
                bind.itemPlayListTitle.setTextColor(mContext.resources.getColor(R.color.white))
            }
        }
        bind.itemPlayListTitle.text = item?.data?.title
        bind.itemCloseIv.setOnClickListener { }
        bind.itemPlayListRl.setOnClickListener {
            // Taps on the same row within 600 ms are ignored, so one tap sends one start intent.
            if (ClickUtils.isFastDoubleClick(600, bind.itemPlayListRl)) {
                return@setOnClickListener
            }
            initAudio(
                item?.data?.url,
                item?.data?.image?.url,
                item?.data?.title,
                item?.data?.text
            )
            val delayTime = 500L
            // The refresh is delayed by 500 ms so rows re-read mCurNotifyData and the playing
            // state after the service has had time to handle the intent.
            bind.itemPlayListRl.postDelayed({ notifyDataSetChanged() }, delayTime)
        }
    }

    /**
     * contentAudio must be non-null because of the non-null assertion below, while the other
     * arguments may be null.
     */
    fun initAudio(contentAudio: String?, coverPhoto: String?, title: String?, chapterText: String?) {
        val studyIntent = Intent(mContext, AudioPlayService::class.java)
        val audioPlayInfo = AudioPlayInfo()
        audioPlayInfo.playPath = contentAudio!!
        audioPlayInfo.title = title
        audioPlayInfo.img = coverPhoto
        // The chapter list is parsed from the raw chapter text by AudioPresenter.
        audioPlayInfo.listChapter =
            AudioPresenter.getListChapter(mContext, chapterText)
        audioPlayInfo.chapterText = chapterText
        // The service gets a one-item list under "audioPlayData" and the same path under
        // "audioCurPath".
        val list: ArrayList<AudioPlayInfo> = ArrayList()
        list.add(audioPlayInfo)
        studyIntent.putExtra("audioPlayData", list)
        studyIntent.putExtra(
            "audioCurPath",
            contentAudio
        )
        studyIntent.action = "audioSetDataAction"
        MangoUtils.startService(mContext, studyIntent)
    }
}
