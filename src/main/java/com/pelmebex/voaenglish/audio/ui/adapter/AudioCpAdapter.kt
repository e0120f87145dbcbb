/*
 * Drives a RecyclerView of sentence rows for follow-read practice: each row shows the
 * HTML-formatted English, the Chinese and a score badge, and an expanded row (showAudioProcess)
 * adds buttons to play the original, record, and replay one's own recording. Click handlers are
 * wired once per holder in onCreateViewHolder and read the current item from rlRoot.tag, which
 * onBindViewHolder sets before calling setText, setResult and setRecordLayout (which in turn calls
 * setProcess). The flags isRecording, audioIsInit and audioIsFinish belong to the adapter, not to
 * a row, so every row shares them. Replay of the recording goes through the MediaPlayerHelper
 * singleton, and each playAudio call replaces its one callback.
 */
package com.pelmebex.voaenglish.audio.ui.adapter

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.arialyy.aria.util.NetUtils
import com.pelmebex.common.base.adapter.DataBindingViewHolder
import com.pelmebex.common.utils.PixelsUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.model.AudioEnglishChapterInfo
import com.pelmebex.voaenglish.databinding.ItemVoaCpBinding
import com.valtalia.base.utils.AlertUtil
import com.valtalia.base.utils.FileUtils
import com.valtalia.lib_base.adapter.KtAdapter
import com.yhd.mediaplayer.MediaPlayerHelper

/**
 * Because mContext is a plain constructor parameter, the mContext used inside the methods is
 * KtAdapter's property; KtAdapter also supplies getItem and viewClickListener.
 */
class AudioCpAdapter(mContext: Context, val title: String?) :
    KtAdapter<AudioEnglishChapterInfo>(mContext) {
    //录音
    var listener: AudioCpAdapterListener? = null
    /**
     * Set when the record button starts a recording and also by setProcess while volume updates
     * arrive. While it is true, the record click skips the network check and finishes instead of
     * starting, and setProcess does not auto-play.
     */
    var isRecording = false

    /**
     * Recording only starts while this is true, and setAudioInit sets it; otherwise the record
     * click reports onFail.
     */
    var audioIsInit = false

    /**
     * When true and the item's recording file exists, setProcess starts replay on the next bind. A
     * row click, starting a recording and replay completion each clear it.
     */
    var audioIsFinish = false

    interface AudioCpAdapterListener {
        //点击去评测
        fun onClickRecord(english: String, start: String)

        /**
         * Called from the COMPLETE playback state with the item whose recording just finished.
         */
        fun onPlayRecordFinish(item: AudioEnglishChapterInfo)

        //录音结束，去联网评测
        fun onClickRecordFinish(audioPath: String)

        //播放录制音频
        fun onPlayRecord()

        //失败
        fun onFail(message: String)
    }

    fun setOnAudioCpAdapterListener(listener: AudioCpAdapterListener) {
        this.listener = listener
    }

    fun setAudioInit(isInit:Boolean){
        audioIsInit = isInit
    }

    /**
     * The clicks are bound here rather than in onBindViewHolder, so they must not capture an item
     * and instead read rlRoot.tag at click time.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(mContext), R.layout.item_voa_cp, parent, false
        ) as ItemVoaCpBinding

        val holder = DataBindingViewHolder<ItemVoaCpBinding?>(binding.root)
        holder.binding = binding
        // The 4 dp stroke is converted to pixels, since setStrokeWidth is given a pixel value.
        binding.cRecordProgressBar.setStrokeWidth(PixelsUtil.dp2px(4f))
        setClicks(binding)
        return holder
    }

    private fun setClicks(viewDataBinding: ItemVoaCpBinding) {
        viewDataBinding.rlRoot.setOnClickListener {
            val item = viewDataBinding.rlRoot.tag as AudioEnglishChapterInfo
            // A click on a row that is already expanded is ignored.
            if (viewClickListener != null && !item.showAudioProcess) {
                audioIsFinish = false
                viewClickListener!!.onViewClick(viewDataBinding.rlRoot, item)
            }
        }
        viewDataBinding.rlVideoPlay.setOnClickListener {
            viewClickListener?.onViewClick(
                viewDataBinding.rlVideoPlay,
                viewDataBinding.rlRoot.tag as AudioEnglishChapterInfo
            )
        }
        viewDataBinding.rlRecord.setOnClickListener {
            // Evaluation happens online, so the network is checked before a recording starts; a
            // running recording can always be stopped.
            if (!isRecording && !NetUtils.isConnected(mContext)){
                AlertUtil.showFailedToast(mContext,"请连接更好的网络进行口语评测")
                return@setOnClickListener
            }
            // If audio is not yet initialised, the user gets the caching message through onFail
            // instead of a recording.
            if (listener != null && audioIsInit) {
                val item = viewDataBinding.rlRoot.tag as AudioEnglishChapterInfo

                // Starting: any replay is stopped, own-progress is reset, the flags are set, and
                // the listener gets originalEnglish (falling back to english) plus the start time;
                // item.play is cleared so the original-playing state is hidden.
                if (!isRecording) {
                    stopPlayer()
                    viewDataBinding.cMyselfProgressBar.setPercentage(0f)
                    viewDataBinding.ivHistoryPalyState.setBackgroundResource(R.mipmap.iv_cp_stop)
                    isRecording = true
                    audioIsFinish = false
                    listener!!.onClickRecord(item.originalEnglish ?: item.english, item.start)
                    item.play = false
                    showPlayState(item.play, viewDataBinding)
                } else {
                    // A second press while isRecording is true asks the listener to finish the
                    // recording rather than start another.
                    listener!!.onClickRecordFinish("")
                }
                // Highlights the record background while recording, or restores it otherwise.
                showRecord(isRecording, viewDataBinding)
            } else {
                listener!!.onFail("正在缓存请稍后")
            }
        }

        // The host is notified first and the original's play flag is cleared; then replay toggles:
        // pause if the player is playing, otherwise play the recording, or report onFail if no
        // file exists.
        viewDataBinding.rlMyselfPlay.setOnClickListener {
            val item = viewDataBinding.rlRoot.tag as AudioEnglishChapterInfo
            if (listener != null) {
                listener!!.onPlayRecord()

                if (item.play) {
                    item.play = false
                    showPlayState(item.play, viewDataBinding)
                }
            }
            if (FileUtils.isFileExists(item.audioPlayPath)) {
                val mediaPlayer = MediaPlayerHelper.getInstance().getMediaPlayer()
                if (mediaPlayer.isPlaying()) {
                    MediaPlayerHelper.getInstance().getMediaPlayer().pause()
                    viewDataBinding.ivHistoryPalyState.setBackgroundResource(R.mipmap.iv_cp_stop)

                } else {
                    playAudio(viewDataBinding, item);
                }
            } else {
                listener!!.onFail("请先录制音频")
            }


        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewDataBinding =
            (holder as DataBindingViewHolder<ViewDataBinding?>).binding as ItemVoaCpBinding
        // A null item leaves the row showing whatever it was last bound with.
        val item = getItem(position)
        if (item != null) {
            viewDataBinding.rlRoot.tag = item
            setText(item, viewDataBinding)
            setResult(item, viewDataBinding)
            setRecordLayout(item, viewDataBinding)

        }
    }


    /**
     * Chooses one of three displays: original-play progress when updateProcess is set and
     * playProcess is at least 0, the live record volume when updateVolume is set, otherwise all
     * three rings at zero.
     */
    private fun setProcess(item: AudioEnglishChapterInfo, viewDataBinding: ItemVoaCpBinding) {
        var isShowFollowRead = true
        if (item.updateProcess && item.playProcess >= 0) {
            viewDataBinding.cPlayProgressBar.setPercentage(item.playProcess)
            isShowFollowRead = false
        } else {
            if (item.updateVolume) {
                isRecording = true
                // Volume maps to a percentage on a scale of 30: recordVolume 15 gives 15 / 30 ×
                // 100 = 50; nothing clamps here, so values above 30 exceed 100.
                viewDataBinding.cRecordProgressBar.setPercentage(item.recordVolume / 30f * 100)

                viewDataBinding.cPlayProgressBar.setPercentage(0f)
                isShowFollowRead = false

            } else {
                viewDataBinding.cMyselfProgressBar.setPercentage(0f)
                viewDataBinding.cRecordProgressBar.setPercentage(0f)
                viewDataBinding.cPlayProgressBar.setPercentage(0f)
            }
        }
        // The follow-read hint shows only in the idle case; otherwise the evaluating label shows
        // if isEvaluating is set.
        showTvRecord(isShowFollowRead, item.isEvaluating, viewDataBinding)
        showPlayState(item.play, viewDataBinding)

        // Auto-replay after binding needs audioIsFinish plus an existing file, and also an idle
        // player, no recording and no original progress on screen.
        if (FileUtils.isFileExists(item.audioPlayPath) && audioIsFinish) {
            val mediaPlayer = MediaPlayerHelper.getInstance().getMediaPlayer()
            if (!mediaPlayer.isPlaying() && !isRecording && !item.updateProcess) {
                playAudio(viewDataBinding, item);
            }
        }

    }

    /**
     * The record highlight is reset first, which also hides tvRecord, so setProcess can decide
     * afresh whether the hint appears.
     */
    private fun setRecordLayout(item: AudioEnglishChapterInfo, viewDataBinding: ItemVoaCpBinding) {
        showRecord(false, viewDataBinding)
        if (item.showAudioProcess) {
            showRecord(isRecording, viewDataBinding)
            viewDataBinding.rlRoot.setBackgroundColor(mContext.resources.getColor(R.color.white))
            // playAnim is a one-shot flag: clearing it after the animation starts keeps rebinds
            // from replaying it.
            if (item.playAnim) {
                initAnimation(viewDataBinding)
                item.playAnim = false
            }
            if (viewDataBinding.llProcess.visibility == View.GONE) {
                viewDataBinding.llProcess.visibility = View.VISIBLE
            }

            setProcess(item, viewDataBinding)
        } else {
            // A collapsed row takes the select background color and hides llProcess together with
            // tvRecord.
            showRecord(false, viewDataBinding)
            viewDataBinding.rlRoot.setBackgroundColor(mContext.resources.getColor(R.color.color_audio_cp_item_bg_select))
            if (viewDataBinding.llProcess.visibility == View.VISIBLE) {
                viewDataBinding.llProcess.visibility = View.GONE
                viewDataBinding.tvRecord.visibility = View.GONE
            }
        }
    }


    private fun setText(item: AudioEnglishChapterInfo, viewDataBinding: ItemVoaCpBinding) {
        viewDataBinding.tvChina.text = item.chinese

        // API 24 and up take the flag form of fromHtml, and older releases use the one-argument
        // form; trim drops leading and trailing whitespace from the rendered text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewDataBinding.tvEnglish.text =
                Html.fromHtml(item.english, Html.FROM_HTML_MODE_LEGACY).trim();
        } else {
            viewDataBinding.tvEnglish.text = Html.fromHtml(item.english).trim();
        }
    }

    private fun setResult(item: AudioEnglishChapterInfo, viewDataBinding: ItemVoaCpBinding) {
        // The score is truncated for the text (79.9 shows "79"), and the text is set even when the
        // badge ends up hidden.
        viewDataBinding.tvFs.text = "${item.recordFs.toInt()}分"
        // Bands: above -1 and below 60 is the bad badge, 60 up to below 80 is normal, and 80 and
        // above is good. A score of -1 or lower hides the badge but keeps its space.
        if (item.recordFs > -1 && item.recordFs < 60) {
            viewDataBinding.tvFs.visibility = View.VISIBLE
            viewDataBinding.tvFs.setBackgroundResource(R.mipmap.bg_bad)
        } else if (item.recordFs >= 60 && item.recordFs < 80) {
            viewDataBinding.tvFs.visibility = View.VISIBLE
            viewDataBinding.tvFs.setBackgroundResource(R.mipmap.bg_normal)
        } else if (item.recordFs >= 80) {
            viewDataBinding.tvFs.visibility = View.VISIBLE
            viewDataBinding.tvFs.setBackgroundResource(R.mipmap.bg_good)
        } else {
            viewDataBinding.tvFs.visibility = View.INVISIBLE
        }

    }

    /**
     * Plays the item's recording file and reports progress every 50 ms into cMyselfProgressBar.
     */
    private fun playAudio(viewDataBinding: ItemVoaCpBinding, item: AudioEnglishChapterInfo) {
        MediaPlayerHelper.getInstance().playLocal(item.audioPlayPath)
        MediaPlayerHelper.getInstance().setProgressInterval(50)
        // Setting the callback replaces any earlier one on the singleton, so only the row that
        // started the latest replay gets these events.
        MediaPlayerHelper.getInstance().setMediaPlayerHelperCallBack(object :
            MediaPlayerHelper.MediaPlayerHelperCallBack {
            override fun onCallBack(
                state: MediaPlayerHelper.CallBackState?,
                mediaPlayerHelper: MediaPlayerHelper?,
                vararg args: Any?
            ) {
                if (state == MediaPlayerHelper.CallBackState.PROGRESS) {
                    // The first callback argument is cast to Int and passed on as the percentage.
                    val per = args[0] as Int
                    viewDataBinding.cMyselfProgressBar.setPercentage(per.toFloat())
                } else if (state == MediaPlayerHelper.CallBackState.COMPLETE) {
                    // Clearing audioIsFinish keeps the next bind from starting the same replay
                    // again; item.play is then set and the listener is told.
                    audioIsFinish = false
                    viewDataBinding.ivHistoryPalyState.setBackgroundResource(R.mipmap.iv_cp_stop)

                    listener?.onPlayRecordFinish(item = item)

                    viewDataBinding.ivAudioState.setBackgroundResource(R.mipmap.iv_cp_stop)
                    item.play = true

                } else if (state == MediaPlayerHelper.CallBackState.ERROR) {
                    viewDataBinding.ivHistoryPalyState.setBackgroundResource(R.mipmap.iv_cp_stop)

                } else if (state == MediaPlayerHelper.CallBackState.EXCEPTION) {
                    viewDataBinding.ivHistoryPalyState.setBackgroundResource(R.mipmap.iv_cp_stop)
                }

            }
        })
        // The playing icon is set right after playback starts; completion, error and exception
        // each restore the stop icon.
        viewDataBinding.ivHistoryPalyState.setBackgroundResource(R.mipmap.iv_cp_play)
    }

    /**
     * Only the false branch touches tvRecord, hiding it.
     */
    fun showRecord(isShow: Boolean, viewDataBinding: ItemVoaCpBinding) {
        if (isShow) {
            viewDataBinding.bgCpRecord.setBackgroundResource(R.color.color_process)
        } else {
            viewDataBinding.tvRecord.visibility = View.INVISIBLE
            viewDataBinding.bgCpRecord.setBackgroundResource(R.color.color_audio_cp_play_bg)
        }
    }

    fun showTvRecord(
        isShowFollowRead: Boolean,
        isShowEvaluating: Boolean,
        viewDataBinding: ItemVoaCpBinding
    ) {
        // If both flags are set, the follow-read hint takes priority over the evaluating label.
        if (isShowFollowRead) {
            viewDataBinding.tvRecord.visibility = View.VISIBLE
            viewDataBinding.tvRecord.text = "点击跟读"
            viewDataBinding.tvRecord.setTextColor(Color.GRAY)
            viewDataBinding.tvRecord.setBackgroundResource(R.color.transparent)
        } else if (isShowEvaluating) {
            viewDataBinding.tvRecord.visibility = View.VISIBLE
            viewDataBinding.tvRecord.text = "联网测评中"
            viewDataBinding.tvRecord.setTextColor(Color.WHITE)
            viewDataBinding.tvRecord.setBackgroundResource(R.drawable.shape_cp_record)
        } else {
            viewDataBinding.tvRecord.visibility = View.INVISIBLE
        }
    }

    fun showPlayState(isShow: Boolean, viewDataBinding: ItemVoaCpBinding) {
        // True shows the original-playing state: play icon, visible play ring, and the replay icon
        // reset to stop.
        if (isShow) {
            viewDataBinding.siMyselfImg.setBackgroundColor(mContext.resources.getColor(R.color.color_record_defult))

            viewDataBinding.ivAudioState.setBackgroundResource(R.mipmap.iv_cp_play);
            viewDataBinding.cPlayProgressBar.visibility = View.VISIBLE

            viewDataBinding.ivHistoryPalyState.setBackgroundResource(R.mipmap.iv_cp_stop)

        } else {
            viewDataBinding.siMyselfImg.setBackgroundColor(mContext.resources.getColor(R.color.color_process_bg))

            viewDataBinding.ivAudioState.setBackgroundResource(R.mipmap.iv_cp_stop);
            viewDataBinding.cPlayProgressBar.visibility = View.INVISIBLE
        }

    }

    /**
     * @description: 初始化动画
     */
    private fun initAnimation(viewDataBinding: ItemVoaCpBinding) {
        // Three scale-ins from half to full size start together, and their 500, 600 and 700 ms
        // durations make the play, record and replay buttons settle one after another.
        val playAnim = ValueAnimator.ofFloat(0.5f, 1.0f)
        playAnim.setDuration(500)
        playAnim.addUpdateListener { animation ->
            val currentValue = animation.getAnimatedValue() as Float
            viewDataBinding.rlVideoPlay.scaleX = currentValue
            viewDataBinding.rlVideoPlay.scaleY = currentValue
        }
        playAnim.start()

        val followReadAnim = ValueAnimator.ofFloat(0.5f, 1.0f)
        followReadAnim.setDuration(600)
        followReadAnim.addUpdateListener { animation ->
            val currentValue = animation.getAnimatedValue() as Float
            viewDataBinding.rlRecord.scaleX = currentValue
            viewDataBinding.rlRecord.scaleY = currentValue
        }
        followReadAnim.start()
        val myselfAnim = ValueAnimator.ofFloat(0.5f, 1.0f)
        myselfAnim.setDuration(700)
        myselfAnim.addUpdateListener { animation ->
            val currentValue = animation.getAnimatedValue() as Float
            viewDataBinding.rlMyselfPlay.scaleX = currentValue
            viewDataBinding.rlMyselfPlay.scaleY = currentValue
        }
        myselfAnim.start()

    }

    /**
     * Stops the shared player only if it is playing; the record click calls this so replay does
     * not overlap a new recording.
     */
    fun stopPlayer() {
        val mediaPlayer = MediaPlayerHelper.getInstance().getMediaPlayer()
        if (mediaPlayer.isPlaying()) {
            MediaPlayerHelper.getInstance().getMediaPlayer().stop()
        }
    }


}
