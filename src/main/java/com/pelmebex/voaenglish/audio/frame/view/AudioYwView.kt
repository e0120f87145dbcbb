/*
 * Drives the 原文 fragment's sentence list and player bar. Choosing a sentence stores its start and
 * end in AudioInitUtil and seeks the service. Progress callbacks highlight the row containing the
 * position and move fragment.curPosition to it. The service connection sends the article only if
 * the service is not already playing the same audio. Mode and language come from the "mode" and
 * "language" prefs; changeMode cycles the mode and announces it through AudioProcessObservable.
 */
package com.pelmebex.voaenglish.audio.frame.view

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.DateTimeUtil
import com.pelmebex.common.utils.DoublePressed
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.model.AudioEnglishChapterInfo
import com.pelmebex.voaenglish.audio.frame.model.AudioInfo
import com.pelmebex.voaenglish.audio.frame.model.AudioTitleImgInfo
import com.pelmebex.voaenglish.audio.ui.activity.TranslateActivity
import com.pelmebex.voaenglish.audio.ui.adapter.AudioAdapter
import com.pelmebex.voaenglish.audio.ui.fragment.AudioYwFragment
import com.pelmebex.voaenglish.audio.ui.service.AudioInitUtil
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayInfo
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayUtil
import com.pelmebex.voaenglish.main.observable.AudioProcessData
import com.pelmebex.voaenglish.main.observable.AudioProcessObservable
import com.pelmebex.voaenglish.util.MangoUtils
import com.valtalia.base.utils.AlertUtil
import com.valtalia.net.BaseInfo
import com.valtalia.net.model.TranslateInfo

/**
 * The view of the 原文 fragment (AudioYwFragment): AudioView's sentence list and player bar in a
 * fragment. Row 0 is the title header, sentence rows start at 1 (fragment.curPosition).
 */
class AudioYwView(val fragment: AudioYwFragment) : BaseMvpView, AudioAdapter.TranslateListener {
    /**
     * Created in initView(title, contentAudio); several methods use it with !!.
     */
    var mAdapter: AudioAdapter? = null
    private val binding get() = fragment.binding
    /**
     * Looked up on each use from the fragment's activity.
     */
    private val prefs get() = SharedPreferencesHelper.getInstance(fragment.activity)

    /**
     * The setup is in initView(title, contentAudio).
     */
    override fun initView() {
    }

    fun initView(title: String?, contentAudio: String?) {
        mAdapter = AudioAdapter(fragment.activity!!)
        mAdapter!!.setTranslateListener(this)
        binding.rvContent.layoutManager = CenterLayoutManager(fragment.activity!!)
        binding.rvContent.adapter = mAdapter
        // With no item animator, the per-row redraws during playback do not run change animations.
        binding.rvContent.itemAnimator = null
        binding.audioSeekBar.setOnSeekBarChangeListener(fragment)
        processMode()
    }

    /** The header row: the title and the cover image. */
    fun initTitle(title: String, img: String) {
        // Row 0 must be the header, so this runs before the sentence rows are added.
        mAdapter!!.addItems(listOf(AudioInfo(AudioInfo.TYPE_TITLE_IMG, AudioTitleImgInfo(title, img), null)))
    }

    /** The sentence rows; the service connection hands the article to the player when bound. */
    fun processChapter(chapters: ArrayList<AudioEnglishChapterInfo>) {
        // Position 1 is the first sentence row.
        fragment.curPosition = 1
        mAdapter!!.addItems(chapters.map { AudioInfo(AudioInfo.TYPE_ENGLISH_CHAPTER, null, it) })
        if (chapters.isNotEmpty()) {
            // Single-sentence playback starts out bounded by the first sentence.
            AudioInitUtil.singleSentenceStartTime = chapters[0].startTime.toLong()
            AudioInitUtil.singleSentenceEndTime = chapters[0].endTime.toLong()
        }
        fragment.mServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                val playAudioBinder = binder as AudioPlayService.PlayAudioBinder
                playAudioBinder.setCallBack(fragment)
                val service = playAudioBinder.service
                fragment.mBindService = service
                fragment.mHasBoundService = true
                // If the service is already playing this audio, nothing is resent; the fragment is
                // only marked ready, so playback continues.
                if (service.isMediaPlaying && service.mCurNotifyData?.playPath == fragment.contentAudio) {
                    fragment.isInitAudioPlay = true
                    return
                }
                val info = AudioPlayInfo()
                // With no audio path, nothing is sent.
                info.playPath = fragment.contentAudio ?: return
                info.title = fragment.title
                info.img = fragment.audioImgThum
                info.listChapter = chapters
                info.chapterText = fragment.text
                val intent = Intent(fragment.activity, AudioPlayService::class.java)
                intent.action = AudioPlayService.ACTION_SET_DATA
                intent.putExtra("audioPlayData", arrayListOf(info))
                intent.putExtra("audioCurPath", info.playPath)
                MangoUtils.startService(fragment.activity!!, intent)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                fragment.mHasBoundService = false
            }
        }
    }

    override fun translate(word: String, lastSelectEndPercent: Double) {
        // A word is looked up only once the audio has started; before that, a buffering notice is
        // shown.
        if (fragment.isInitAudioPlay) {
            fragment.presenter.translate(fragment.activity!!, word)
        } else {
            AudioPlayUtil.showMessageWithCheckNet(fragment.activity, "正在缓冲请稍后")
        }
    }

    override fun changeChapter(info: AudioInfo?, position: Int) {
        // Ignored when DoublePressed reports a repeat within 500 ms, or when the tapped row is
        // already current.
        if (DoublePressed.onDoublePressed(false, 500L) || fragment.curPosition == position) {
            return
        }
        playSentence(position)
    }

    /** Moves to the sentence row at position and plays from its start. */
    private fun playSentence(position: Int) {
        // Positions without a sentence, such as the header or out-of-range rows, do nothing.
        val chapter = mAdapter?.getItem(position)?.audioEnglishChapterInfo ?: return
        fragment.curPosition = position
        AudioInitUtil.singleSentenceStartTime = chapter.startTime.toLong()
        AudioInitUtil.singleSentenceEndTime = chapter.endTime.toLong()
        seekTo(chapter.startTime.toLong())
    }

    fun processUp() {
        if (DoublePressed.onDoublePressed(false, 500L)) return
        // Example: from row 3 this plays row 2; at row 1 there is nothing above.
        if (fragment.curPosition <= 1) showMessage("没有更多了") else playSentence(fragment.curPosition - 1)
    }

    fun processDown() {
        if (DoublePressed.onDoublePressed(false, 500L)) return
        // The last row index is itemCount - 1; a header plus 5 sentences gives itemCount 6 and
        // last row 5.
        if (fragment.curPosition >= (mAdapter?.itemCount ?: 0) - 1) showMessage("没有更多了")
        else playSentence(fragment.curPosition + 1)
    }

    /** Play / pause, once the audio is ready. */
    fun processPlay() {
        // Play/pause is sent to the service as ACTION_CHANNEL with BTN_PLAY.
        if (fragment.isInitAudioPlay) {
            val intent = Intent(fragment.activity, AudioPlayService::class.java)
            intent.action = AudioPlayService.ACTION_CHANNEL
            intent.putExtra("btnIndex", AudioPlayService.BTN_PLAY)
            MangoUtils.startService(fragment.activity!!, intent)
        } else {
            AudioPlayUtil.showMessageWithCheckNet(fragment.activity, "正在缓冲请稍后")
        }
    }

    /** 单篇 (or unset) → 单句 → 顺序 → 单篇; the settings observers are told. */
    fun changeMode() {
        // Unknown values leave the mode as it is, with no toast. Example: 单篇 becomes 单句 with the
        // toast 单句循环; 单句 becomes 顺序 with 顺序播放.
        val next = when (prefs.getValue("mode")) {
            "", "单篇" -> "单句"
            "单句" -> "顺序"
            "顺序" -> "单篇"
            else -> return
        }
        prefs.setValue("mode", next)
        AudioProcessObservable.processAudio(AudioProcessData(2, next))
        showMessage(if (next == "顺序") "顺序播放" else next + "循环")
    }

    fun processMode() {
        // An unknown value keeps the current icon but is still passed to the service.
        val value = prefs.getValue("mode")
        when (value) {
            "单篇", "" -> binding.ivMode.setImageResource(R.drawable.ic_piece_24)
            "单句" -> binding.ivMode.setImageResource(R.drawable.ic_sentence_24)
            "顺序" -> binding.ivMode.setImageResource(R.drawable.ic_ss_24)
        }
        fragment.mBindService?.updateMode(value)
    }

    fun processLanguage() {
        val value = prefs.getValue("language")
        // Header rows are skipped; an unknown language value leaves each row's flags as they were.
        mAdapter?.getItems()?.forEach {
            val chapter = it.audioEnglishChapterInfo ?: return@forEach
            when (value) {
                "中文" -> { chapter.showChinese = true; chapter.showEnglish = false }
                "英文" -> { chapter.showChinese = false; chapter.showEnglish = true }
                "中英文" -> { chapter.showChinese = true; chapter.showEnglish = true }
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    /** Mode 1 allows seeking except in 单句 mode; any other mode turns the seek bar off. */
    fun setSeekBarClickable(mode: Int) {
        // All four flags change together, so the bar neither takes touches nor looks active when
        // off.
        val on = mode == 1 && "单句" != prefs.getValue("mode")
        binding.audioSeekBar.isClickable = on
        binding.audioSeekBar.isEnabled = on
        binding.audioSeekBar.isSelected = on
        binding.audioSeekBar.isFocusable = on
    }

    fun showAudioPlayState(isStart: Boolean) {
        binding.ivPlayState.setImageResource(if (isStart) R.mipmap.icon_pause else R.mipmap.icon_play)
        // Any state report ends the loading look: progress and download views hide and the play
        // button shows.
        binding.progressBar.visibility = View.GONE
        binding.downloadTv.visibility = View.GONE
        binding.bgGrogressBar.visibility = View.GONE
        binding.ivPlayState.visibility = View.VISIBLE
    }

    /** The times, the seek bar (seconds) and the sentence being played, highlighted. */
    fun processAudioProcess(currentPlayPosition: Long, duration: Long) {
        // A negative position or a non-positive duration is ignored.
        if (currentPlayPosition < 0 || duration <= 0) {
            return
        }
        // At or past the end: the bar shows paused, the slider resets, the total time shows, and
        // AudioInitUtil.curPosition is set to -1.
        if (currentPlayPosition >= duration) {
            showAudioPlayState(false)
            binding.audioSeekBar.progress = 0
            binding.tvPlayTime.text = DateTimeUtil.generateTime(duration)
            AudioInitUtil.curPosition = -1L
            return
        }
        // Example: 30000 of 120000 ms gives 25 percent; the slider counts whole seconds, so 125400
        // ms gives 125.
        binding.progressBar.setPercentage((currentPlayPosition * 100f / duration))
        binding.audioSeekBar.max = (duration / 1000).toInt()
        binding.audioSeekBar.progress = (currentPlayPosition / 1000).toInt()
        binding.tvPlayTime.text = DateTimeUtil.generateTime(currentPlayPosition)
        binding.tvTime.text = DateTimeUtil.generateTime(duration)
        // In these service modes the sentence highlight is not updated from progress.
        if (fragment.mBindService?.mode in setOf("1次", "2次", "3次", "4次", "5次", "无限循环", "单句")) {
            return
        }
        mAdapter?.getItems()?.forEachIndexed { i, item ->
            val chapter = item.audioEnglishChapterInfo ?: return@forEachIndexed
            // A row counts as playing when start <= position < end. Only rows whose state changes
            // are redrawn; the new one becomes curPosition and is scrolled to the middle.
            val playing = currentPlayPosition >= chapter.startTime && currentPlayPosition < chapter.endTime
            if (playing != chapter.play) {
                chapter.play = playing
                if (playing) {
                    fragment.curPosition = i
                    binding.rvContent.smoothScrollToPosition(i)
                }
                mAdapter!!.notifyItemChanged(i)
            }
        }
    }

    fun seekTo(seekToPosition: Long) {
        fragment.mBindService?.seekTo(seekToPosition)
    }

    fun showMessage(message: String) {
        if (!TextUtils.isEmpty(message)) {
            AlertUtil.showDeftToast(fragment.activity, message)
        }
    }

    /** The dictionary's answer: the word card, or "not found". */
    fun processTranslate(info: BaseInfo<String>?) {
        // Only text starting with "{" is parsed; the card opens only with a word name and at least
        // one symbol entry, otherwise "未查到单词~" shows.
        val data = info?.data
        val translateInfo = if (data != null && data.startsWith("{")) Gson().fromJson(data, TranslateInfo::class.java) else null
        if (translateInfo?.word_name == null || translateInfo.symbols.isNullOrEmpty()) {
            AlertUtil.showFailedToast(fragment.activity, "未查到单词~")
        } else {
            TranslateActivity.newInstance(fragment.activity!!, translateInfo)
        }
    }
}
