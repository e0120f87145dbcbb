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
 * Adapter for the sentence list: a tap expands a row, which then offers playing the original,
 * recording a read-along for online evaluation, and replaying your own recording.
 */
class AudioCpAdapter(mContext: Context, val title: String?) :
    KtAdapter<AudioEnglishChapterInfo>(mContext) {
    //录音
    var listener: AudioCpAdapterListener? = null
    var isRecording = false

    var audioIsInit = false

    /**
     * Set false by every tap and when playback completes. While true, rebinding an expanded row
     * whose recording exists auto-plays it once.
     */
    var audioIsFinish = false

    interface AudioCpAdapterListener {
        //点击去评测
        fun onClickRecord(english: String, start: String)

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

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(mContext), R.layout.item_voa_cp, parent, false
        ) as ItemVoaCpBinding

        val holder = DataBindingViewHolder<ItemVoaCpBinding?>(binding.root)
        holder.binding = binding
        // The stroke width is given in dp and converted here, so the ring is the same thickness on
        // every screen density.
        binding.cRecordProgressBar.setStrokeWidth(PixelsUtil.dp2px(4f))
        // Listeners are attached once per holder. Each one reads the current item from rlRoot.tag,
        // which onBindViewHolder refreshes, so recycled holders act on the right item.
        setClicks(binding)
        return holder
    }

    private fun setClicks(viedataBinding: ItemVoaCpBinding) {
        viedataBinding.rlRoot.setOnClickListener {
            val item = viedataBinding.rlRoot.tag as AudioEnglishChapterInfo
            // Taps on a row that is already expanded are ignored here.
            if (viewClickListener != null && !item.showAudioProcess) {
                audioIsFinish = false
                viewClickListener!!.onViewClick(viedataBinding.rlRoot, item)
            }
        }
        viedataBinding.rlVideoPlay.setOnClickListener {
            viewClickListener?.onViewClick(
                viedataBinding.rlVideoPlay,
                viedataBinding.rlRoot.tag as AudioEnglishChapterInfo
            )
        }
        viedataBinding.rlRecord.setOnClickListener {
            // Evaluation happens online, so the network is checked before a recording starts; a
            // running recording can always be stopped.
            if (!isRecording && !NetUtils.isConnected(mContext)){
                AlertUtil.showFailedToast(mContext,"请连接更好的网络进行口语评测")
                return@setOnClickListener
            }
            if (listener != null && audioIsInit) {
                val item = viedataBinding.rlRoot.tag as AudioEnglishChapterInfo

                if (!isRecording) {
                    // Stops any playing audio before recording starts so the two do not overlap.
                    stopPlayer()
                    viedataBinding.cMyselfProgressBar.setPercentage(0f)
                    viedataBinding.ivHistoryPalyState.setBackgroundResource(R.mipmap.iv_cp_stop)
                    isRecording = true
                    audioIsFinish = false
                    listener!!.onClickRecord(item.originalEnglish ?: item.english, item.start)
                    item.play = false
                    showPlayState(item.play, viedataBinding)
                } else {
                    // A second tap ends the recording. The path is empty; isRecording is not
                    // cleared here.
                    listener!!.onClickRecordFinish("")
                }
                showRecord(isRecording, viedataBinding)
            } else {
                // Reached while audioIsInit is false, i.e. before setAudioInit(true).
                listener!!.onFail("正在缓存请稍后")
            }
        }

        viedataBinding.rlMyselfPlay.setOnClickListener {
            val item = viedataBinding.rlRoot.tag as AudioEnglishChapterInfo
            if (listener != null) {
                listener!!.onPlayRecord()

                if (item.play) {
                    item.play = false
                    showPlayState(item.play, viedataBinding)
                }
            }
            // Toggles between pause and play of the saved recording; without a file the user is
            // asked to record first.
            if (FileUtils.isFileExists(item.audioPlayPath)) {
                val mMediaPlayerHelper = MediaPlayerHelper.getInstance().getMediaPlayer()
                if (mMediaPlayerHelper.isPlaying()) {
                    MediaPlayerHelper.getInstance().getMediaPlayer().pause()
                    viedataBinding.ivHistoryPalyState.setBackgroundResource(R.mipmap.iv_cp_stop)

                } else {
                    playAudio(viedataBinding, item);
                }
            } else {
                listener!!.onFail("请先录制音频")
            }


        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viedataBinding =
            (holder as DataBindingViewHolder<ViewDataBinding?>).binding as ItemVoaCpBinding
        val item = getItem(position)
        if (item != null) {
            // The tag must be set before any click, because every listener casts it back to the
            // item.
            viedataBinding.rlRoot.tag = item
            setText(item, viedataBinding)
            setResult(item, viedataBinding)
            setRecordLayout(item, viedataBinding)

        }
    }


    private fun setProcess(item: AudioEnglishChapterInfo, viedataBinding: ItemVoaCpBinding) {
        var isShowFollowRead = true
        // A negative playProcess means there is no progress to show, so the follow-read hint
        // stays.
        if (item.updateProcess && item.playProcess >= 0) {
            viedataBinding.cPlayProgressBar.setPercentage(item.playProcess.toFloat())
            isShowFollowRead = false
        } else {
            if (item.updateVolume) {
                // Volume updates mean a recording is under way, so the shared flag is raised on
                // rebind.
                isRecording = true
                // Volume is scaled against 30 as full scale: a volume of 15 gives 50%. Values
                // above 30 exceed 100%.
                viedataBinding.cRecordProgressBar.setPercentage(item.recordVolume / 30f * 100)

                viedataBinding.cPlayProgressBar.setPercentage(0f)
                isShowFollowRead = false

            } else {
                viedataBinding.cMyselfProgressBar.setPercentage(0f)
                viedataBinding.cRecordProgressBar.setPercentage(0f)
                viedataBinding.cPlayProgressBar.setPercentage(0f)
            }
        }
        showTvRecord(isShowFollowRead, item.isEvaluating, viedataBinding)
        showPlayState(item.play, viedataBinding)

        // Auto-plays the recording after it is saved, but only when nothing is playing, no
        // recording is running and the original's progress is not being shown.
        if (FileUtils.isFileExists(item.audioPlayPath) && audioIsFinish) {
            val mMediaPlayerHelper = MediaPlayerHelper.getInstance().getMediaPlayer()
            if (!mMediaPlayerHelper.isPlaying() && !isRecording && !item.updateProcess) {
                playAudio(viedataBinding, item);
            }
        }

    }

    private fun setRecordLayout(item: AudioEnglishChapterInfo, viedataBinding: ItemVoaCpBinding) {
        // Reset first so a recycled view never keeps another row's highlight.
        showRecord(false, viedataBinding)
        if (item.showAudioProcess) {
            showRecord(isRecording, viedataBinding)
            viedataBinding.rlRoot.setBackgroundColor(mContext.resources.getColor(R.color.white))
            if (item.playAnim) {
                initAnimation(viedataBinding)
                // Cleared so later rebinds do not replay the pop-in.
                item.playAnim = false
            }
            if (viedataBinding.llProcess.visibility == View.GONE) {
                viedataBinding.llProcess.visibility = View.VISIBLE
            }

            setProcess(item, viedataBinding)
        } else {
            showRecord(false, viedataBinding)
            viedataBinding.rlRoot.setBackgroundColor(mContext.resources.getColor(R.color.color_audio_cp_item_bg_select))
            if (viedataBinding.llProcess.visibility == View.VISIBLE) {
                viedataBinding.llProcess.visibility = View.GONE
                viedataBinding.tvRecord.visibility = View.GONE
            }
        }
    }


    private fun setText(item: AudioEnglishChapterInfo, viedataBinding: ItemVoaCpBinding) {
        viedataBinding.tvChina.text = item.chinese

        // The flags overload exists from API 24; older versions use the one-argument form. trim
        // drops the trailing newlines Html adds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viedataBinding.tvEnglish.text =
                Html.fromHtml(item.english, Html.FROM_HTML_MODE_LEGACY).trim();
        } else {
            viedataBinding.tvEnglish.text = Html.fromHtml(item.english).trim();
        }
    }

    private fun setResult(item: AudioEnglishChapterInfo, viedataBinding: ItemVoaCpBinding) {
        // The text is set even when hidden. Bands: up to -1 hidden, under 60 bad, 60 to 79 normal,
        // 80 and up good. A score of 59.9 shows "59分" with the bad background.
        viedataBinding.tvFs.text = "${item.recordFs.toInt()}分"
        if (item.recordFs > -1 && item.recordFs < 60) {
            viedataBinding.tvFs.visibility = View.VISIBLE
            viedataBinding.tvFs.setBackgroundResource(R.mipmap.bg_bad)
        } else if (item.recordFs >= 60 && item.recordFs < 80) {
            viedataBinding.tvFs.visibility = View.VISIBLE
            viedataBinding.tvFs.setBackgroundResource(R.mipmap.bg_normal)
        } else if (item.recordFs >= 80) {
            viedataBinding.tvFs.visibility = View.VISIBLE
            viedataBinding.tvFs.setBackgroundResource(R.mipmap.bg_good)
        } else {
            viedataBinding.tvFs.visibility = View.INVISIBLE
        }

    }

    private fun playAudio(viedataBinding: ItemVoaCpBinding, item: AudioEnglishChapterInfo) {
        MediaPlayerHelper.getInstance().playLocal(item.audioPlayPath)
        // PROGRESS callbacks deliver a percentage in args[0], which feeds the ring directly.
        MediaPlayerHelper.getInstance().setProgressInterval(50)
        MediaPlayerHelper.getInstance().setMediaPlayerHelperCallBack(object :
            MediaPlayerHelper.MediaPlayerHelperCallBack {
            override fun onCallBack(
                state: MediaPlayerHelper.CallBackState?,
                mediaPlayerHelper: MediaPlayerHelper?,
                vararg args: Any?
            ) {
                if (state == MediaPlayerHelper.CallBackState.PROGRESS) {
                    val per = args[0] as Int
                    viedataBinding.cMyselfProgressBar.setPercentage(per.toFloat())
                } else if (state == MediaPlayerHelper.CallBackState.COMPLETE) {
                    // Clearing the flag stops setProcess from starting the same recording again on
                    // the next rebind.
                    audioIsFinish = false
                    viedataBinding!!.ivHistoryPalyState.setBackgroundResource(R.mipmap.iv_cp_stop)

                    listener?.onPlayRecordFinish(item = item)

                    viedataBinding.ivAudioState.setBackgroundResource(R.mipmap.iv_cp_stop)
                    // Marking isPlay makes showPlayState show the original's progress ring on the
                    // next bind.
                    item.play = true

                } else if (state == MediaPlayerHelper.CallBackState.ERROR) {
                    viedataBinding.ivHistoryPalyState.setBackgroundResource(R.mipmap.iv_cp_stop)

                } else if (state == MediaPlayerHelper.CallBackState.EXCEPTION) {
                    viedataBinding.ivHistoryPalyState.setBackgroundResource(R.mipmap.iv_cp_stop)
                }

            }
        })
        // Shows the playing icon right after starting. COMPLETE, ERROR and EXCEPTION all switch it
        // back to the stop icon.
        viedataBinding!!.ivHistoryPalyState.setBackgroundResource(R.mipmap.iv_cp_play)
    }

    fun showRecord(isShow: Boolean, viedataBinding: ItemVoaCpBinding) {
        if (isShow) {
            viedataBinding.bgCpRecord.setBackgroundResource(R.color.color_process)
        } else {
            // Hiding the prompt here means showTvRecord must run after this to show it again, as
            // setProcess does.
            viedataBinding.tvRecord.visibility = View.INVISIBLE
            viedataBinding.bgCpRecord.setBackgroundResource(R.color.color_audio_cp_play_bg)
        }
    }

    fun showTvRecord(
        isShowFollowRead: Boolean,
        isShowEvaluating: Boolean,
        viedataBinding: ItemVoaCpBinding
    ) {
        if (isShowFollowRead) {
            viedataBinding.tvRecord.visibility = View.VISIBLE
            viedataBinding.tvRecord.text = "点击跟读"
            viedataBinding.tvRecord.setTextColor(Color.GRAY)
            viedataBinding.tvRecord.setBackgroundResource(R.color.transparent)
        } else if (isShowEvaluating) {
            viedataBinding.tvRecord.visibility = View.VISIBLE
            viedataBinding.tvRecord.text = "联网测评中"
            viedataBinding.tvRecord.setTextColor(Color.WHITE)
            viedataBinding.tvRecord.setBackgroundResource(R.drawable.shape_cp_record)
        } else {
            viedataBinding.tvRecord.visibility = View.INVISIBLE
        }
    }

    fun showPlayState(isShow: Boolean, viedataBinding: ItemVoaCpBinding) {
        if (isShow) {
            viedataBinding.siMyselfImg.setBackgroundColor(mContext.resources.getColor(R.color.color_record_defult))

            viedataBinding.ivAudioState.setBackgroundResource(R.mipmap.iv_cp_play);
            viedataBinding.cPlayProgressBar.visibility = View.VISIBLE

            viedataBinding.ivHistoryPalyState.setBackgroundResource(R.mipmap.iv_cp_stop)

        } else {
            viedataBinding.siMyselfImg.setBackgroundColor(mContext.resources.getColor(R.color.color_process_bg))

            viedataBinding.ivAudioState.setBackgroundResource(R.mipmap.iv_cp_stop);
            viedataBinding.cPlayProgressBar.visibility = View.INVISIBLE
        }

    }

    /**
     * @description: 初始化动画
     */
    private fun initAnimation(viedataBinding: ItemVoaCpBinding) {
        // The three buttons grow from half size over 500, 600 and 700 ms, so they pop in one after
        // another.
        val playAnim = ValueAnimator.ofFloat(0.5f, 1.0f)
        playAnim.setDuration(500)
        playAnim.addUpdateListener { animation ->
            val currentValue = animation.getAnimatedValue() as Float
            viedataBinding.rlVideoPlay.scaleX = currentValue
            viedataBinding.rlVideoPlay.scaleY = currentValue
        }
        playAnim.start()

        val followReadAnim = ValueAnimator.ofFloat(0.5f, 1.0f)
        followReadAnim.setDuration(600)
        followReadAnim.addUpdateListener { animation ->
            val currentValue = animation.getAnimatedValue() as Float
            viedataBinding.rlRecord.scaleX = currentValue
            viedataBinding.rlRecord.scaleY = currentValue
        }
        followReadAnim.start()
        val myselfAnim = ValueAnimator.ofFloat(0.5f, 1.0f)
        myselfAnim.setDuration(700)
        myselfAnim.addUpdateListener { animation ->
            val currentValue = animation.getAnimatedValue() as Float
            viedataBinding.rlMyselfPlay.scaleX = currentValue
            viedataBinding.rlMyselfPlay.scaleY = currentValue
        }
        myselfAnim.start()

    }

    fun stopPlayer() {
        val mMediaPlayerHelper = MediaPlayerHelper.getInstance().getMediaPlayer()
        if (mMediaPlayerHelper.isPlaying()) {
            MediaPlayerHelper.getInstance().getMediaPlayer().stop()
        }
    }


}
