/*
 * Drives the audio lesson screen of AudioActivity. It styles the views, fills a RecyclerView with
 * a title row followed by one row per timed sentence, and binds to AudioPlayService, which does
 * the playback. Progress arrives through processAudioProcess, which moves the seek bar and time
 * labels and, in some play modes, highlights the sentence matching the playback position. Sentence
 * navigation mostly stores the chosen row in mActivity.curPosition, writes its start and end into
 * AudioInitUtil's single-sentence bounds and then seeks the service. EventBus events, lifecycle
 * callbacks and the preference keys "mode", "language" and "speed" tie it to the rest of the app,
 * and the share path renders the whole list into one bitmap for the system share sheet.
 */
package com.pelmebex.voaenglish.audio.frame.view

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.Sets
import com.google.gson.Gson
import com.ksyun.media.player.KSYMediaPlayer
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.ui.dialog.LoadingDialog
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.common.utils.DateTimeUtil
import com.pelmebex.common.utils.DoublePressed
import com.pelmebex.common.utils.PixelsUtil
import com.pelmebex.common.utils.ScreenUtils
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.model.AudioEnglishChapterInfo
import com.pelmebex.voaenglish.audio.frame.model.AudioInfo
import com.pelmebex.voaenglish.audio.frame.model.AudioTitleImgInfo
import com.pelmebex.voaenglish.audio.frame.presenter.BaseAudioPresenter
import com.pelmebex.voaenglish.audio.ui.activity.AudioActivity
import com.pelmebex.voaenglish.audio.ui.activity.JingtingActivity
import com.pelmebex.voaenglish.audio.ui.activity.TranslateActivity
import com.pelmebex.voaenglish.audio.ui.adapter.AudioAdapter
import com.pelmebex.voaenglish.audio.ui.service.AudioInitUtil
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayInfo
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayUtil
import com.pelmebex.voaenglish.databinding.ActivityAudioBinding
import com.pelmebex.voaenglish.dialog.PdfOutDialog
import com.pelmebex.voaenglish.event.ChangeTextSizeEvent
import com.pelmebex.voaenglish.event.DownloadGEvent
import com.pelmebex.voaenglish.event.DownloadProgressEvent
import com.pelmebex.voaenglish.event.JingTingEvent
import com.pelmebex.voaenglish.event.JingTingSettingEvent
import com.pelmebex.voaenglish.event.JingtingNextPlayEvent
import com.pelmebex.voaenglish.event.ServiceEvent
import com.pelmebex.voaenglish.event.SetStopTimerEvent
import com.pelmebex.voaenglish.event.ShowPraiseDialogEvent
import com.pelmebex.voaenglish.main.observable.AudioProcessData
import com.pelmebex.voaenglish.main.observable.AudioProcessObservable
import com.pelmebex.voaenglish.manager.FavoriteManager
import com.pelmebex.voaenglish.util.MangoUtils
import com.valtalia.base.utils.AlertUtil
import com.valtalia.net.BaseInfo
import com.valtalia.net.model.TranslateInfo
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements AudioAdapter.TranslateListener so word selections in the list come back here. Every
 * view is reached through mActivity.binding, and playback state is split between mActivity fields,
 * the bound service and AudioInitUtil statics.
 */
class AudioView(val mActivity: AudioActivity) : BaseAudioView<AudioView>(),
        AudioAdapter.TranslateListener {
    /**
     * Set by checkPraise; when true, onDestroy posts ShowPraiseDialogEvent.
     */
    var isNeedShowPraise: Boolean = false
    var mAdapter: AudioAdapter? = null
    var linearLayoutManager: CenterLayoutManager? = null

    /**
     * Cleared when the play icon is shown. While it is false and AudioInitUtil.isAudioPlay is
     * true, processAudioProcess re-applies the pause icon.
     */
    var showPlay: Boolean = false
    var mLoadingDialog: LoadingDialog? = null
    /**
     * Loaded from the "isShowPraise" preference in initView; once true, checkPraise does nothing
     * more.
     */
    var isShowPraise: Boolean = false
    var showPraiseCount: Int = 0

    //截图时累计的item高度
    var iHeight: Float = 0f

    /**
     * When true, a type 4 ServiceEvent replays the current sentence from its start instead of just
     * resuming; a type 0 event sets it back to false.
     */
    var jingTingFinish = false
    /**
     * Loop setting from the last JingTingSettingEvent; it is passed to the service on type 0 and
     * type 1 ServiceEvents.
     */
    var mJTMode = ""
    /**
     * Row index saved when listening practice starts, and restored by a type 2 ServiceEvent.
     */
    var oldPosition = 0
    /**
     * Duration in milliseconds as read from the media metadata by initView; it stays 0 until that
     * background read finishes.
     */
    var durTime = 0L

    //选词 最后选择位置的百分比
    var mLastSelectEndPercent: Double = 0.0

    //当前屏幕高度
    var screenHeight = ScreenUtils.getScreenHeight(mActivity)

    //点击章节毫秒
    var clickChapterTime: Long = 0L

    /**
     * Empty; the screen is set up through the two-argument overload once the audio path is known.
     */
    override fun initView() {

    }

    /**
     * Must run before the other methods, since it creates mAdapter and linearLayoutManager, which
     * most of them dereference with !!.
     */
    fun initView(title: String?, contentAudio: String?) {
        StatusBarUtil.setStatus(MvpBaseActivity.isLight, mActivity, R.color.white, R.color.color_bbackground_night)
        // The light branch only sets backgrounds, while the dark branch also tints icons and text,
        // so in light mode those views keep their layout defaults.
        if (MvpBaseActivity.isLight) {
            mActivity.binding.aroot.setBackgroundResource(R.color.white)
            mActivity.binding.toolbar.setBackgroundResource(R.color.white)
            mActivity.binding.llBottom.setBackgroundResource(R.color.white)
            mActivity.binding.line.setBackgroundResource(R.color.color_line2_light)
        } else {
            mActivity.binding.aroot.setBackgroundResource(R.color.black)
            mActivity.binding.toolbar.setBackgroundResource(R.color.color_bbackground_night)
            mActivity.binding.llBottom.setBackgroundResource(R.color.color_bbackground_night)
            mActivity.binding.line.setBackgroundResource(R.color.color_line_night)
            mActivity.binding.bline.setBackgroundResource(R.color.color_line_night)
            mActivity.binding.ivBack.setBackgroundResource(R.drawable.back_n)
            mActivity.binding.shareBtn.setColorFilter(mActivity.resources.getColor(R.color.white))
            mActivity.binding.ivMode.setColorFilter(mActivity.resources.getColor(R.color.white))
            mActivity.binding.ivUp.setColorFilter(mActivity.resources.getColor(R.color.white))
            mActivity.binding.ivDown.setColorFilter(mActivity.resources.getColor(R.color.white))
            mActivity.binding.ivMore.setColorFilter(mActivity.resources.getColor(R.color.white))
            mActivity.binding.favoriteBtn.setImageResource(R.drawable.ic_favorite_selector_n)
            mActivity.binding.tvYw.setTextColor(Color.parseColor("#ffe6e6e6"))
            mActivity.binding.tvPc.setTextColor(Color.parseColor("#999999"))
            mActivity.binding.tvCp.setTextColor(Color.parseColor("#999999"))
            mActivity.binding.tvTime.setTextColor(Color.WHITE)
            mActivity.binding.tvPlayTime.setTextColor(Color.WHITE)
            mActivity.binding.line2.setBackgroundColor(Color.parseColor("#ffe6e6e6"))
        }
        // Clears the stored "playtime" each time the screen opens.
        SharedPreferencesHelper.getInstance(mActivity).setValue("playtime", 0L)
        mActivity.binding.setOnClick(mActivity)
        mActivity.binding.audioSeekBar.setOnSeekBarChangeListener(mActivity)

        //取消列表动画
        val itemAnimator: RecyclerView.ItemAnimator? = mActivity.binding.rvContent.itemAnimator
        // Turning off change animations stops notifyItemChanged from cross-fading the highlighted
        // sentence on every progress tick; the item animator is then removed entirely below.
        if (itemAnimator != null && itemAnimator is SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
            itemAnimator.changeDuration = 0
        }

        mAdapter = AudioAdapter(mActivity)
        linearLayoutManager = CenterLayoutManager(mActivity)

        mActivity.binding.rvContent.run {
            layoutManager = linearLayoutManager
            adapter = mAdapter
            setItemAnimator(null)
        }

        // The tvCp button is shown only when the article has a non-empty lectureUrl; a null
        // voaInfo or post counts as empty.
        if (TextUtils.isEmpty(mActivity.presenter.voaInfo?.data?.post?.lectureUrl)) {
            mActivity.binding.tvCp.visibility = View.GONE
        } else {
            mActivity.binding.tvCp.visibility = View.VISIBLE
        }

        mActivity.binding.favoriteBtn.visibility = View.VISIBLE
        // The favorite button carries the article as its tag so the click handler can toggle that
        // article.
        mActivity.binding.favoriteBtn.tag = mActivity.presenter.voaInfo
        mActivity.binding.favoriteBtn.isSelected =
                FavoriteManager.instance.isFavorited(mActivity.presenter.voaInfo)

        //时长毫秒
        Observable.create(ObservableOnSubscribe<Long> { e ->
            e.onNext(getDurationInMilliseconds(contentAudio).toLong())
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { aLong ->
                    if (mActivity.isFinishing) {
                        // The screen may have been closed while the duration was being read, so
                        // the result is dropped then.
                        return@subscribe
                    }
                    // Reading the metadata may open the source over the network, so it runs on a
                    // new thread and only the result is applied on the main thread. If the read
                    // fails, the value is 0.
                    durTime = aLong
                    mActivity.binding.tvTime.text = DateTimeUtil.generateTime(this.durTime)
                    // Restores the elapsed-time label when the service is already on this same
                    // audio path with a saved position, such as when returning to an article that
                    // is playing.
                    if (AudioInitUtil.curPlayPath.equals(mActivity.contentAudio) && AudioInitUtil.curPosition > 0) {
                        mActivity.binding.tvPlayTime.text =
                                DateTimeUtil.generateTime(AudioInitUtil.curPosition)
                    }
                }

        mAdapter!!.setOnViewClickListener(adapterViewClickListener)
        mAdapter!!.setTranslateListener(this)

        // Shows the icon for the stored play mode and forwards that mode to the service if one is
        // already bound.
        processMode()
        AppUtil.saveRegisterEventBus(this)
        // checkPraise compares against this, so the praise prompt is only queued while the
        // preference is not yet true.
        isShowPraise =
                SharedPreferencesHelper.getInstance(mActivity).getBoolValue("isShowPraise")
    }

    /**
     * Runs on every start, so a mode changed elsewhere is shown again and the service callback
     * points back at this activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        processMode()
        mActivity.mBindService?.setCallBack(mActivity)
        //判断是否弹出Praise
        checkPraise()
    }

    override fun getPresenter(): BaseAudioPresenter<AudioView> {
        return mActivity.presenter
    }


    /**
     * lastSelectEndPercent is kept for onWordClose, which resumes at that fraction of the current
     * sentence. Lookup is refused with a buffering message until the activity reports the audio
     * initialized.
     */
    override fun translate(word: String, lastSelectEndPercent: Double) {
        this.mLastSelectEndPercent = lastSelectEndPercent
        if (mActivity.isInitAudioPlay) {
            mActivity.presenter.translate(mActivity, word)
        } else {
            AudioPlayUtil.showMessageWithCheckNet(mActivity, "正在缓冲请稍后")
        }
    }

    /**
     * Moves to the sentence at a list index without the debounce of the other overload, seeks
     * there and announces it with JingtingNextPlayEvent. It returns the chapter so onServiceEvent
     * can pass its English text on, and returns null for the title row, a missing item or a
     * missing adapter.
     */
    override fun changeChapter(position: Int): AudioEnglishChapterInfo? {
        mAdapter?.let {
            val item: AudioInfo? = it.getItem(position)
            item?.audioEnglishChapterInfo?.let { audioEnglishChapterInfo ->
                Log.e("boblog", "changeChapter position" + position)
                mActivity.curPosition = position
                AudioInitUtil.singleSentenceStartTime = audioEnglishChapterInfo.startTime.toLong()
                AudioInitUtil.singleSentenceEndTime = audioEnglishChapterInfo.endTime.toLong()
                seekTo(audioEnglishChapterInfo.startTime.toLong())
                EventBus.getDefault()
                        .post(JingtingNextPlayEvent())
                return audioEnglishChapterInfo
            }
            return null
        }
        return null
    }


    //REC 选择Audio 列表
    override fun changeChapter(info: AudioInfo?, position: Int) {
        // Taps within 500 ms are dropped, and tapping the row that is already current does
        // nothing, so the sentence is not sought again.
        if (DoublePressed.onDoublePressed(false, 500L)) {
            return
        }
        if (mActivity.curPosition == position) {
            return
        }
        // Rows without chapter info, such as the title at index 0, are ignored.
        mAdapter?.let {
            val item = it.getItem(position)

            item?.audioEnglishChapterInfo?.let { audioEnglishChapterInfo ->
                mActivity.curPosition = position
                AudioInitUtil.singleSentenceStartTime = audioEnglishChapterInfo.startTime.toLong()
                AudioInitUtil.singleSentenceEndTime = audioEnglishChapterInfo.endTime.toLong()
                seekTo(audioEnglishChapterInfo.startTime.toLong())
                //判断是否弹出Praise
                checkPraise()
            }
        }
    }

    //列表滚动到指定位置
    fun setCenterPosition(position: Int) {
        // Scrolls only while a positive screen height is known; otherwise this call only re-reads
        // the height and does not scroll.
        if (screenHeight > 0){
            mActivity.binding.rvContent.smoothScrollToPosition(position)
        } else {
            screenHeight = ScreenUtils.getScreenHeight(mActivity)
        }
    }


    /**
     * The first navigation after opening sets isNeedShowPraise; later calls change nothing because
     * isShowPraise is then true.
     */
    private fun checkPraise() {
        if (!isShowPraise) {
            isShowPraise = true
            isNeedShowPraise = true
        }
    }


    /**
     * Returns the media duration in milliseconds, or 0 when the path is null, the source cannot be
     * opened or the metadata has no duration, because every exception is caught. It blocks while
     * the source is read, so callers run it off the main thread.
     */
    @Throws(IOException::class)
    fun getDurationInMilliseconds(mUri: String?): Int {
        var duration: String? = null
        val retriever = MediaMetadataRetriever()
        try {
            if (mUri != null) {
                // The header map is sent with the request when mUri is a network address.
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1"
                retriever.setDataSource(mUri, headers)
            }
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } catch (e: Exception) {
        } finally {
            // release sits in finally, so the retriever is freed on both success and failure.
            retriever.release()
        }
        return if (TextUtils.isEmpty(duration)) {
            0
        } else {
            // The metadata value is a decimal string of milliseconds; for example, "183000" gives
            // 183000.
            duration!!.toInt()
        }
    }


    /**
     * Turns the downloaded sentences into adapter rows and then binds the playback service. Row 0
     * is the title image, so sentence n sits at index n and the current position starts at 1, the
     * first sentence.
     */
    fun processChapter(chapters: List<AudioEnglishChapterInfo>) {
        mActivity.curPosition = 1

        val list: ArrayList<AudioInfo> = ArrayList()
        val serviceListChats: ArrayList<AudioEnglishChapterInfo> = ArrayList()

        for (audioEnglishChapterInfo in chapters) {
            // If a saved play position falls inside a sentence, that sentence's bounds become the
            // single-sentence range. For example, 12500 ms falls inside 10000–14000.
            if (AudioInitUtil.curPosition > 0 && AudioInitUtil.curPosition >= audioEnglishChapterInfo.startTime && AudioInitUtil.curPosition <= audioEnglishChapterInfo.endTime) {
                AudioInitUtil.singleSentenceEndTime = audioEnglishChapterInfo.endTime.toLong()
                AudioInitUtil.singleSentenceStartTime = audioEnglishChapterInfo.startTime.toLong()
            }
            val audioInfo = AudioInfo(AudioInfo.TYPE_ENGLISH_CHAPTER, null, audioEnglishChapterInfo)
            // The service gets the plain chapter list without the title row.
            serviceListChats.add(audioEnglishChapterInfo)
            list.add(audioInfo)
        }
        // audioImgThum must be set before this runs, or the !! throws.
        val titleInfo = AudioTitleImgInfo(mActivity.presenter.title, mActivity.audioImgThum!!)
        list.add(0, AudioInfo(AudioInfo.TYPE_TITLE_IMG, titleInfo, null))

        if (chapters.isEmpty()) {
            showMessage("AudioView 数据异常")
            mActivity.finish()
            return
        }

        mAdapter!!.addItems(list)

        // With no saved position (0 or the -1 set by resetAudio), the first chapter's bounds are
        // used; the check above makes sure there is one.
        if (AudioInitUtil.curPosition <= 0) {
            AudioInitUtil.singleSentenceEndTime = chapters[0].endTime.toLong()
            AudioInitUtil.singleSentenceStartTime = chapters[0].startTime.toLong()
        }

        // The connection is assigned before mActivity.bindService() is called below.
        mActivity.mServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                // Casting to PlayAudioBinder gives direct access to the service object and
                // registers the activity for its callbacks.
                val playAudioBinder: AudioPlayService.PlayAudioBinder = binder as AudioPlayService.PlayAudioBinder
                playAudioBinder.setCallBack(mActivity)
                mActivity.mBindService = playAudioBinder.getService()
                mActivity.mHasBoundService = true
                val bindService = mActivity.mBindService
                if (bindService != null) {
                    // If the service is already playing this same article, as judged by
                    // AudioPlayInfo.equals, only isInitAudioPlay is set. Otherwise the article
                    // data is sent to the service again through initAudio.
                    if (bindService.isMediaPlaying()) {
                        if (AudioPlayInfo.equals(mActivity.presenter.voaInfo, bindService.mCurNotifyData)) {
                            mActivity.isInitAudioPlay = true
                            return
                        }
                    }
                }

                initAudio(mActivity.contentAudio!!, mActivity.audioImgThum!!, mActivity.presenter.title, serviceListChats)
            }

            // Only clears the bound flag; mBindService keeps its old reference.
            override fun onServiceDisconnected(name: ComponentName) {
                mActivity.mHasBoundService = false
            }
        }

        mActivity.bindService()
    }


    /**
     * Empty messages show no toast.
     */
    fun showMessage(message: String) {
        if (TextUtils.isEmpty(message)) {
            return
        }
        AlertUtil.showDeftToast(mActivity, message)
    }

    /**
     * Packs the article into a one-element AudioPlayInfo list and sends it with ACTION_SET_DATA,
     * giving the path both inside the item and as "audioCurPath". It does nothing once the
     * activity is finishing, and a null contentAudio throws at the !! below.
     */
    fun initAudio(contentAudio: String?, coverPhoto: String?, title: String?, listChapterInfo: ArrayList<AudioEnglishChapterInfo>) {
        if (mActivity.isFinishing) {
            return
        }
        val intent = Intent(mActivity, AudioPlayService::class.java)
        val info = AudioPlayInfo()
        info.playPath = contentAudio!!
        info.title = title
        info.img = coverPhoto
        info.listChapter = listChapterInfo
        info.info = mActivity.presenter.voaInfo
        info.chapterText = mActivity.presenter.text
        val value: ArrayList<AudioPlayInfo> = ArrayList()
        value.add(info)

        intent.putExtra("audioPlayData", value)
        intent.putExtra("audioCurPath", contentAudio)
        intent.action = AudioPlayService.ACTION_SET_DATA
        MangoUtils.startService(mActivity, intent)
    }



    /**
     * Only a true argument sends anything, namely BTN_PLAY through ACTION_CHANNEL; false makes no
     * call.
     */
    fun playAudio(isStart: Boolean) {
        if (mActivity.isFinishing) {
            return
        }
        if (isStart) {
            val intent = Intent(mActivity, AudioPlayService::class.java)
            intent.action = AudioPlayService.ACTION_CHANNEL
            intent.putExtra("btnIndex", AudioPlayService.BTN_PLAY)
            MangoUtils.startService(mActivity, intent)
        }
    }


    /**
     * The seek bar is usable only when mode is 1 and the stored play mode is not "单句"; every other
     * case, including any mode other than 1, disables it.
     */
    fun setSeekBarClickable(mode: Int) {
        if (mode == 1) {
            if ("单句" == SharedPreferencesHelper.getInstance(mActivity).getValue("mode")) {
                mActivity.binding.audioSeekBar.isClickable = false
                mActivity.binding.audioSeekBar.isEnabled = false
                mActivity.binding.audioSeekBar.isSelected = false
                mActivity.binding.audioSeekBar.isFocusable = false
            } else {
                mActivity.binding.audioSeekBar.isClickable = true
                mActivity.binding.audioSeekBar.isEnabled = true
                mActivity.binding.audioSeekBar.isSelected = true
                mActivity.binding.audioSeekBar.isFocusable = true
            }
        } else {
            mActivity.binding.audioSeekBar.isClickable = false
            mActivity.binding.audioSeekBar.isEnabled = false
            mActivity.binding.audioSeekBar.isSelected = false
            mActivity.binding.audioSeekBar.isFocusable = false
        }
    }



    /**
     * Takes the service's position and duration in milliseconds and returns early only when both
     * are negative.
     */
    fun processAudioProcess(currentPlayPosition: Long, duration: Long) {
        if (currentPlayPosition < 0 && duration < 0) {
            return
        }

        // For example, 30000 of 120000 ms gives percent 25.0, seek bar progress 30 and max 120,
        // because the bar works in whole seconds.
        if (currentPlayPosition < duration) {
            val percent = (currentPlayPosition.toDouble() / duration.toDouble() * 100F).toFloat()

            if (currentPlayPosition > 0) {

                mActivity.binding.progressBar.setPercentage(percent)

                mActivity.binding.audioSeekBar.progress = (currentPlayPosition / 1000).toInt()
                mActivity.binding.audioSeekBar.max = (duration / 1000).toInt()

                if (duration - currentPlayPosition > 0) {
                    mActivity.binding.tvPlayTime.text =
                            DateTimeUtil.generateTime(currentPlayPosition)
                    mActivity.binding.tvTime.text = DateTimeUtil.generateTime(duration)
                }
                if (!showPlay && AudioInitUtil.isAudioPlay) {
                    showAudioPlayState(AudioInitUtil.isAudioPlay)
                }
            }
        } else {
            // A positive position at or past the duration is the end of the track, so the UI is
            // reset. A position of 0 with a duration of 0 changes nothing here.
            if (currentPlayPosition > 0) {
                resetAudio(duration)
            }
        }

        // Highlighting follows the clock only when the service mode is none of these seven labels;
        // a null mode, when no service is bound, also passes this check.
        if (!Sets.newHashSet("1次", "2次", "3次", "4次", "5次", "无限循环", "单句")
                        .contains(mActivity.mBindService?.getMode())) {
            processDqMode(currentPlayPosition, duration)
        }
        // A position of 0 scrolls the list back to the top.
        if (currentPlayPosition == 0L) {
            mActivity.binding.rvContent.smoothScrollToPosition(0)
        }
    }

    /**
     * Registers for EventBus when the owner is created; onDestroy unregisters.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        AppUtil.saveRegisterEventBus(this)
    }

    /**
     * The praise event is posted before unregistering, so a prompt queued by checkPraise during
     * this visit is handed on.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        if (isNeedShowPraise){
            EventBus.getDefault().post(ShowPraiseDialogEvent())
        }
        AppUtil.saveUnregisterEventBus(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgressEvent(event: DownloadProgressEvent) {
        // A start event switches the play-button area into progress mode; later events only update
        // the percentage.
        if (event.isStart) {
            startDownloadProcess()
        } else {
            setDownloadProcess(event.progress)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadGEvent(event: DownloadGEvent) {
        // On a 4G connection the download starts only if the "Agree4GDownload" preference holds
        // the string "true". Otherwise, and on any other connection, the download label is shown.
        if (event.is4G()) {
            if ("true".equals(SharedPreferencesHelper.getInstance(mActivity).getValue("Agree4GDownload"))) {
                mActivity.mBindService?.startDownload(null)
            } else {
                showDownloadTv()
            }
        } else {
            showDownloadTv()
        }
    }

    /**
     * Shows the download label in place of both progress views and the play icon.
     */
    private fun showDownloadTv() {
        mActivity.binding.progressBar.visibility = View.GONE
        mActivity.binding.bgGrogressBar.visibility = View.GONE
        mActivity.binding.downloadTv.visibility = View.VISIBLE
        mActivity.binding.ivPlayState.visibility = View.GONE
    }

    /**
     * Delivered on a background thread, so it touches only the service and no views.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onSetStopTimer(event: SetStopTimerEvent) {
        mActivity.mBindService?.setTimer(event.time)
    }

    //精听
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJingTingEvent(event: JingTingEvent) {
        // Both positions are saved so a type 2 ServiceEvent can return to where normal listening
        // stopped.
        oldPosition = mActivity.curPosition
        AudioInitUtil.oldPosition = AudioInitUtil.curPosition
        //重置为第一句
        mActivity.curPosition = 1

        // Index 1 is the first sentence. Playback stops before the practice screen opens with that
        // sentence's English, the title and the sentence count, which is the item count minus the
        // title row.
        val audioInfo = mAdapter?.getItem(mActivity.curPosition)
        audioInfo?.audioEnglishChapterInfo?.let {
            mActivity.mBindService?.stopPlay()
            JingtingActivity.newInstance(mActivity, AudioActivity.REQUEST_CODE_JINGTING, it.english, mActivity.presenter.title, (mAdapter?.getItemCount() ?: 6) - 1)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJingTingSettingEvent(event: JingTingSettingEvent) {
        // Drops the last character of the speed text and parses the rest as a float. It then
        // stores the loop setting and replays the current sentence through a type 0 event.
        val speed = event.speed.subSequence(0, event.speed.length - 1).toString().toFloat()
        mActivity.mBindService?.setPlaySpeed(speed)
        mJTMode = event.circle
        onServiceEvent(ServiceEvent(0))
    }


    /**
     * Replays the row at curPosition from its start and narrows the single-sentence bounds to it;
     * the title row or a missing adapter does nothing.
     */
    private fun playCurrentSentence() {
        mAdapter?.getItem(mActivity.curPosition)?.audioEnglishChapterInfo?.let {
            AudioInitUtil.singleSentenceEndTime = it.endTime.toLong()
            AudioInitUtil.singleSentenceStartTime = it.startTime.toLong()
            seekTo(it.startTime.toLong())
        }
    }

    /**
     * Type codes: 0 replays the current sentence with the practice loop mode, and 1 advances one
     * sentence and reports its English through cb, or null at the end of the list. 2 ends practice
     * and restores normal listening, 3 pauses, and 4 resumes or, after practice has finished,
     * replays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onServiceEvent(event: ServiceEvent) {
        if (event.type == 0) {
            jingTingFinish = false
            mActivity.mBindService?.updateMode(mJTMode)
            playCurrentSentence()
        } else if (event.type == 1) {
            val nextPosition = mActivity.curPosition + 1
            mActivity.mBindService?.updateMode(mJTMode)

            // nextPosition must be a valid index. With 11 items (the title plus 10 sentences), the
            // last sentence is index 10, and asking for 11 reports null.
            if ((mAdapter?.getItemCount() ?: 0) > nextPosition) {
                changeChapter(nextPosition)?.let {
                    if (event.cb != null) {
                        event.cb!!.invoke(
                                if (!TextUtils.isEmpty(it.english)) {
                                    it.english
                                } else {
                                    ""
                                }
                        )
                    }
                }
            } else {
                if (event.cb != null) {
                    event.cb!!.invoke(null)
                }
            }
        } else if (event.type == 2) {
            // Pauses the player directly, then reloads the stored mode, re-publishes the stored
            // speed as AudioProcessData code 4, and returns to the positions saved by
            // onJingTingEvent.
            var service = mActivity.mBindService

            if (service != null) {
                val mMediaPlayer: KSYMediaPlayer? = service.mMediaPlayer
                if (mMediaPlayer != null) {
                    mMediaPlayer.pause()
                }
            }

            processMode()
            AudioProcessObservable.processAudio(AudioProcessData(4,
                    SharedPreferencesHelper.getInstance(mActivity).getFloat("speed")
                            .toString()))
            mActivity.curPosition = oldPosition
            AudioInitUtil.curPosition = AudioInitUtil.oldPosition
            playCurrentSentence()
        } else if (event.type == 3) {
            var service = mActivity.mBindService

            if (service != null) {
                val mMediaPlayer: KSYMediaPlayer? = service.mMediaPlayer

                if (mMediaPlayer != null) {
                    mMediaPlayer.pause()
                }
            }
        } else if (event.type == 4) {
            // Resume only continues the paused player; once practice is marked finished, it
            // restarts the current sentence instead.
            if (jingTingFinish) {
                onServiceEvent(ServiceEvent(0))
            } else {
                var service = mActivity.mBindService
                if (service != null) {
                    val mMediaPlayer: KSYMediaPlayer? = service.mMediaPlayer
                    if (mMediaPlayer != null) {
                        mMediaPlayer.start()
                    }
                }
            }
        }
    }

    fun setDownloadProcess(process: Float) {
        mActivity.binding.progressBar.setPercentage(process)
    }

    /**
     * Turns the circular progress bar into a plain white 28 dp ring with a 4 dp stroke, hides the
     * other controls, and starts at 0 percent.
     */
    fun startDownloadProcess() {
        mActivity.binding.progressBar.setGradient(false)
        mActivity.binding.progressBar.setProgressColor(mActivity.resources.getColor(R.color.white))
        mActivity.binding.progressBar.setHW(PixelsUtil.dp2px(28f), PixelsUtil.dp2px(28f))
        mActivity.binding.progressBar.setStrokeWidth(PixelsUtil.dp2px(4f))

        mActivity.binding.progressBar.visibility = View.VISIBLE
        mActivity.binding.bgGrogressBar.visibility = View.VISIBLE
        mActivity.binding.downloadTv.visibility = View.GONE
        mActivity.binding.ivPlayState.visibility = View.GONE

        mActivity.binding.progressBar.setPercentage(0f)
    }


    //高亮当前播放的句子
    fun processDqMode(currentPlayPosition: Long, duration: Long) {

        // Walks every row. A matching sentence is switched on at the moment it becomes current,
        // and every other sentence still flagged is switched off, so only the changed rows are
        // rebound.
        mAdapter!!.let {

            val items: List<AudioInfo> = it.getItems()
            items.forEachIndexed { i, audioInfo ->


                if (AudioInfo.TYPE_ENGLISH_CHAPTER == audioInfo.itemType && AudioInitUtil.curPosition > audioInfo.audioEnglishChapterInfo!!.startTime && currentPlayPosition < audioInfo.audioEnglishChapterInfo!!.endTime) {
                    // The play flag guards the side effects, so the position update, the scroll
                    // and the praise check happen once per sentence instead of on every progress
                    // tick.
                    if (!audioInfo.audioEnglishChapterInfo!!.play) {
                        audioInfo.audioEnglishChapterInfo!!.play = true
                        mActivity.curPosition = i
                        setCenterPosition(i)
                        checkPraise()
                        it.notifyItemChanged(i)

                    }
                } else {
                    if (AudioInfo.TYPE_ENGLISH_CHAPTER == audioInfo.itemType && audioInfo.audioEnglishChapterInfo!!.play) {
                        audioInfo.audioEnglishChapterInfo!!.play = false
                        it.notifyItemChanged(i)
                    }
                }

            }
        }

    }

    /**
     * Shows the pause icon while playing, tinted white in dark mode, and the play icon otherwise;
     * in both cases the download and progress views are hidden.
     */
    fun showAudioPlayState(isStart: Boolean) {
        if (isStart) {
            mActivity.binding.ivPlayState.setImageResource(R.mipmap.icon_pause)
            if (MvpBaseActivity.isLight) {
                mActivity.binding.ivPlayState.clearColorFilter()
            } else {
                mActivity.binding.ivPlayState.setColorFilter(mActivity.resources.getColor(R.color.white))
            }
        } else {
            mActivity.binding.ivPlayState.setImageResource(R.mipmap.icon_play)
            mActivity.binding.ivPlayState.clearColorFilter()
            showPlay = false
        }
        mActivity.binding.progressBar.visibility = View.GONE
        mActivity.binding.downloadTv.visibility = View.GONE
        mActivity.binding.bgGrogressBar.visibility = View.GONE

        mActivity.binding.ivPlayState.visibility = View.VISIBLE
    }


    /**
     * End-of-track reset: clears the ring, shows the full duration as elapsed time, zeroes the
     * seek bar and sets AudioInitUtil.curPosition to -1.
     */
    fun resetAudio(duration: Long) {
        mActivity.binding.progressBar.setPercentage(0f)

        // The total-time label is read from the source again in the background, as in initView.
        Observable.create(ObservableOnSubscribe<Long> { e ->
            e.onNext(getDurationInMilliseconds(mActivity.contentAudio).toLong())
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { aLong ->
                    mActivity.binding.tvTime.text = DateTimeUtil.generateTime(aLong)
                }
        mActivity.binding.tvPlayTime.text = DateTimeUtil.generateTime(duration)
        showAudioPlayState(false)
        mActivity.binding.audioSeekBar.progress = 0
        mActivity.binding.audioSeekBar.max = (duration / 1000).toInt()
        AudioInitUtil.curPosition = -1L
    }


    /**
     * Without a bound service, the seek is skipped.
     */
    fun seekTo(seekToPosition: Long) {
        mActivity.mBindService?.seekTo(seekToPosition)
    }

    /**
     * Index 1 is the first sentence, so moving up stops there; taps within 500 ms are ignored.
     */
    fun processUp() {
        mAdapter?.let {
            if (DoublePressed.onDoublePressed(false, 500L)) {
                return
            }
            if (mActivity.curPosition == 1) {
                showMessage("没有更多了")
            } else {
                mActivity.curPosition = mActivity.curPosition - 1
                // The guard above keeps the index at 1 or more, so the title row, which has no
                // chapter info, is never reached here.
                AudioInitUtil.singleSentenceStartTime = it.getItem(mActivity.curPosition)!!.audioEnglishChapterInfo!!.startTime.toLong()
                AudioInitUtil.singleSentenceEndTime = it.getItem(mActivity.curPosition)!!.audioEnglishChapterInfo!!.endTime.toLong()
                seekTo(it.getItem(mActivity.curPosition)!!.audioEnglishChapterInfo!!.startTime.toLong())
                checkPraise()
            }
        }
    }

    /**
     * The last index is itemCount - 1; for example, 11 rows allow moving down as far as index 10.
     */
    fun processDown() {
        mAdapter?.let {
            if (DoublePressed.onDoublePressed(false, 500L)) {
                return
            }
            if (mActivity.curPosition >= it.getItemCount() - 1) {
                showMessage("没有更多了")
            } else {
                mActivity.curPosition = mActivity.curPosition + 1
                AudioInitUtil.singleSentenceStartTime = it.getItem(mActivity.curPosition)!!.audioEnglishChapterInfo!!.startTime.toLong()
                AudioInitUtil.singleSentenceEndTime = it.getItem(mActivity.curPosition)!!.audioEnglishChapterInfo!!.endTime.toLong()
                seekTo(it.getItem(mActivity.curPosition)!!.audioEnglishChapterInfo!!.startTime.toLong())
                checkPraise()
            }
        }
    }

    /**
     * Applies the stored "language" choice to every sentence row; the title row has no chapter
     * info and is skipped. A null or unknown value leaves the flags as they are, but the list is
     * still redrawn.
     */
    fun processLanguage() {
        mAdapter?.let {
            val items: List<AudioInfo> = it.getItems()
            val value: String? =
                    SharedPreferencesHelper.getInstance(mActivity).getValue("language")

            for (item in items) {
                if (item.audioEnglishChapterInfo != null && value != null) {
                    when (value) {
                        "中文" -> {
                            item.audioEnglishChapterInfo!!.showChinese = true
                            item.audioEnglishChapterInfo!!.showEnglish = false
                        }
                        "英文" -> {
                            item.audioEnglishChapterInfo!!.showChinese = false
                            item.audioEnglishChapterInfo!!.showEnglish = true
                        }
                        "中英文" -> {
                            item.audioEnglishChapterInfo!!.showChinese = true
                            item.audioEnglishChapterInfo!!.showEnglish = true
                        }
                    }


                }
            }
            it.notifyDataSetChanged()
        }
    }

    /**
     * Expects a JSON object in info.data; anything empty or not starting with "{" is reported as
     * not found. A null info throws at the !!.
     */
    fun processTranslate(info: BaseInfo<String>?) {

        if (TextUtils.isEmpty(info!!.data) || !info.data.startsWith("{")) {
            AlertUtil.showFailedToast(mActivity, "未查到单词~")
        } else {
            val translateInfo = Gson().fromJson<TranslateInfo>(info.data,
                    TranslateInfo::class.java)
            // A result without word_name, or with no symbols, is also treated as not found.
            if (translateInfo == null || translateInfo.word_name == null || translateInfo.symbols == null
                    || translateInfo.symbols!!.size <= 0) {
                AlertUtil.showFailedToast(mActivity, "未查到单词~")
            } else {
                TranslateActivity.newInstance(mActivity, translateInfo)
                // After the word screen opens, playback is resumed when the activity marks the
                // audio as playing.
                if (mActivity.isAudioPlaying) {
                    playAudio(true)
                }
            }
        }
    }

    /**
     * An empty stored mode counts as "单篇". Unknown values keep the previous icon but are still
     * passed to the service.
     */
    fun processMode() {
        val value = SharedPreferencesHelper.getInstance(mActivity).getValue("mode")
        when (value) {
            "单篇", "" -> mActivity.binding.ivMode.setImageResource(R.drawable.ic_piece_24)
            "单句" -> mActivity.binding.ivMode.setImageResource(R.drawable.ic_sentence_24)
            "顺序" -> mActivity.binding.ivMode.setImageResource(R.drawable.ic_ss_24)
        }

        mActivity.mBindService?.updateMode(value)

    }

    /**
     * Cycles the stored mode "单篇" (or empty) → "单句" → "顺序" → "单篇". Each step saves the new mode,
     * publishes it as AudioProcessData code 2 and shows a toast; any other stored value is left
     * unchanged.
     */
    fun changeMode() {
        val value = SharedPreferencesHelper.getInstance(mActivity).getValue("mode")
        when {
            value == "" || value == "单篇" -> {
                SharedPreferencesHelper.getInstance(mActivity).setValue("mode", "单句")
                AudioProcessObservable.processAudio(AudioProcessData(2, "单句"))
                showMessage("单句循环")
            }
            value == "单句" -> {
                SharedPreferencesHelper.getInstance(mActivity).setValue("mode",
                        "顺序")
                AudioProcessObservable.processAudio(AudioProcessData(2,
                        "顺序"))
                showMessage("顺序播放")
            }
            value == "顺序" -> {
                SharedPreferencesHelper.getInstance(mActivity).setValue("mode",
                        "单篇")
                AudioProcessObservable.processAudio(AudioProcessData(2,
                        "单篇"))
                showMessage("单篇循环")
            }
        }
    }

    /**
     * Uses the same guard as translate: nothing is sent until isInitAudioPlay is set.
     */
    fun processPlay() {
        if (mActivity.isInitAudioPlay) {
            playAudio(true)
        } else {
            AudioPlayUtil.showMessageWithCheckNet(mActivity, "正在缓冲请稍后")
        }
    }


    /**
     * Marks the sentence at jZPosition as playing, clears the flag on all others and rebinds the
     * whole list, without seeking. If jZPosition is the title row, no row is marked and
     * curPosition is kept.
     */
    fun processDj(jZPosition: Int) {
        mAdapter!!.let {
            val items = it.getItems()
            items.forEachIndexed { i, audioInfo ->
                if (AudioInfo.TYPE_ENGLISH_CHAPTER == audioInfo.itemType) {
                    if (i == jZPosition) {
                        audioInfo.audioEnglishChapterInfo!!.play = true
                        setCenterPosition(i)
                        //判断是否弹出Praise
                        checkPraise()
                        mActivity.curPosition = i
                    } else {
                        if (audioInfo.audioEnglishChapterInfo != null && audioInfo.audioEnglishChapterInfo!!.play) {
                            audioInfo.audioEnglishChapterInfo!!.play = false
                        }
                    }
                }

            }
            it.notifyDataSetChanged()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeTextSizeEvent(event: ChangeTextSizeEvent) {
        // textSizeMode is a static on AudioInfo shared by every row, so the list is redrawn only
        // when the mode actually changes.
        if (AudioInfo.textSizeMode != event.mode) {
            AudioInfo.textSizeMode = event.mode
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Each show creates a new dialog and replaces the reference; hiding dismisses only the last
     * one created.
     */
    fun setLoading(isShow: Boolean) {
        if (isShow) {
            mLoadingDialog = LoadingDialog(mActivity)
            mLoadingDialog?.show()
        } else {
            mLoadingDialog?.dismiss()
        }
    }

    fun showPdfDialog(path: String, txtPath: String) {
        PdfOutDialog(mActivity, path, txtPath).show()
    }


    //关闭单词释义后从选词位置继续播放
    fun onWordClose() {

        // The resume point is start + fraction × length, so a sentence from 10000 to 14000 ms with
        // 0.5 seeks to 12000. Fractions outside (0, 1] do nothing.
        if (mLastSelectEndPercent > 0 && mLastSelectEndPercent <= 1.0) {
            mAdapter!!.let {
                val item = it.getItem(mActivity.curPosition)!!.audioEnglishChapterInfo!!

                val start = item.startTime.toDouble()
                val end = item.endTime.toDouble()
                val chaTime = end - start

                // Play is requested first, and then the seek moves it to the selected word.
                playAudio(true)

                seekTo((start + mLastSelectEndPercent * chaTime).toLong())
            }

        }
    }


    /***
     * 创建分享图片
     */
    fun createShareJpg(context: Context) {
        // The dialog is closed by shareImg or by the cleanup at the end of createShareBitmap.
        setLoading(true)

        // Starts the work on an io thread; createShareBitmap subscribes from there and switches to
        // the main thread itself for the view steps.
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    createShareBitmap(object : GetBitMap {
                        override fun getBitMap(bitmap: Bitmap) {
                            shareImg(bitmap)
                        }
                    })
                }.subscribe()
    }

    /**
     * Empty; its calls mark the steps of the share pipeline.
     */
    internal fun logCheckThread(txt: String) {
    }

    /***
     * 截取指定RecyclerView的屏幕
     */
    fun getRecyclerViewScreenshot(view: RecyclerView): Bitmap? {
        // Renders rows 1 to the end into separate bitmaps by binding fresh view holders offscreen,
        // skipping row 0, which createShareBitmap draws on its own. Each row is measured at the
        // list width with unbounded height.
        val size: Int = view.adapter!!.getItemCount()
        val bitmapList: ArrayList<Bitmap> = ArrayList()
        val bitmapTop: ArrayList<Float> = ArrayList()

        iHeight = 0f
        // 初始化要合并的图片列表
        for (i in 1 until size) {
            var holder: RecyclerView.ViewHolder =
                    view.adapter!!.createViewHolder(view, view.adapter!!.getItemViewType(i))
            view.adapter!!.onBindViewHolder(holder, i)
            holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            holder.itemView.layout(0, 0, holder.itemView.measuredWidth, holder.itemView.measuredHeight)
            try {
                holder.itemView.isDrawingCacheEnabled = true
                holder.itemView.buildDrawingCache()
                bitmapList.add(Bitmap.createBitmap(holder.itemView.drawingCache))
                // Rows are stacked at a running top offset: heights 100 and 150 give tops 0 and
                // 100 and a total of 250.
                bitmapTop.add(iHeight)

                iHeight += holder.itemView.measuredHeight.toFloat()
                holder.itemView.isDrawingCacheEnabled = false
                holder.itemView.destroyDrawingCache()
            } catch (e: NullPointerException) {
                Log.e("catch", "NullPointerException")
            }
        }

        var safeCount = 2
        var tempBitmap: Bitmap? = null
        // Starts at 2 and decrements first, so the one try is scale 1 (scale 0 would throw).
        while (tempBitmap == null && safeCount > 1) {
            safeCount--
            tempBitmap = getBigBitmap(view.measuredWidth, iHeight.toInt(), safeCount)
        }
        if (tempBitmap == null) {
            AlertUtil.showFailedToast(mActivity, "生成分享图失败")
            return null
        }
        // The final image has the list's measured width and the summed row height.
        val mCanvas: Canvas = Canvas(tempBitmap)
        mCanvas.drawColor(Color.WHITE)

        mCanvas.scale(safeCount.toFloat(), safeCount.toFloat())
        val mPaint: Paint = Paint()

        for (i in bitmapList.indices) {
            mCanvas.drawBitmap(bitmapList[i], 0f, bitmapTop[i], mPaint)
        }
        return tempBitmap
    }

    /**
     * RGB_565 uses two bytes per pixel, so 1080 × 5000 at scale 2 needs about 43 MB. An
     * OutOfMemoryError is caught and logged to Firebase Analytics as "trycatchoom", and null is
     * returned so the caller can try a smaller scale.
     */
    private fun getBigBitmap(width: Int, height: Int, scale: Int): Bitmap? {
        var bg: Bitmap? = null
        try {
            bg = Bitmap.createBitmap(
                    width * scale, height * scale, Bitmap.Config.RGB_565)
        } catch (ee: OutOfMemoryError) {
            val bundle = Bundle()
            bundle.putString("value", "trycatchoom")
            val firebaseAnalytics = FirebaseAnalytics.getInstance(mActivity)
            firebaseAnalytics.logEvent("trycatchoom", bundle)
            System.gc()
        }
        return bg
    }

    /**
     * Builds the share image as a vertical stack: the top banner, the list's row 0, the screenshot
     * of the remaining rows and the bottom banner. It then passes the image to ck and removes the
     * helper views.
     */
    fun createShareBitmap(ck: GetBitMap) {
        // Heights are in pixels after dp conversion, from 88 dp and 112 dp.
        val topHeight: Int = PixelsUtil.dp2px(88f)
        val bottomHeight: Int = PixelsUtil.dp2px(112f)
        lateinit var tvBg: View
        lateinit var tvTop: View
        lateinit var tvBottom: View
        lateinit var tvContent: View


        Observable.just(1)
                .doOnNext {
                    //准备背景、顶部和底部布局
                    tvBg = View(mActivity)
                    tvBg.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    tvBg.setBackgroundColor(Color.WHITE)
                    tvTop = createTop(topHeight)
                    tvBottom = createBottom(bottomHeight)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    logCheckThread("2")
                    //添加布局,为顶部和底部，以及预先准备一个item
                    val recyclerView: RecyclerView = mActivity.binding.rvContent
                    // Row 0 is bound into a fresh holder rather than taken from the visible list.
                    val holder: RecyclerView.ViewHolder =
                            mAdapter!!.createViewHolder(recyclerView, mAdapter!!.getItemViewType(0))
                    mAdapter!!.onBindViewHolder(holder, 0)
                    // Adding at index 0 puts the helper views first in aroot's child order, so
                    // they are drawn before, and under, the existing children.
                    mActivity.binding.aroot.addView(tvBg, 0)
                    tvContent = holder.itemView
                    mActivity.binding.aroot.addView(tvContent, 0)
                    mActivity.binding.aroot.addView(tvTop, 0)
                    mActivity.binding.aroot.addView(tvBottom, 0)
                }
                .delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // The one-second delay before this step lets a layout pass measure the added
                    // views, since tvContent.measuredHeight and their drawing caches are read
                    // here.
                    logCheckThread("3")
                    var data: Bitmap? = getRecyclerViewScreenshot(mActivity.binding.rvContent)
                    var tempBitmap: Bitmap?
                    data?.let {
                        var safeCount = 3
                        tempBitmap = null
                        // Total height in unscaled pixels: the top banner, row 0, the list
                        // screenshot and the bottom banner.
                        val capheight = topHeight + tvContent.measuredHeight + it.height + bottomHeight
                        // safeCount starts at 3 and is decremented before use, so the first try is
                        // scale 2 and the last is scale 1 (scale 0 would throw). getBigBitmap
                        // returns null only after a caught OutOfMemoryError.
                        while (tempBitmap == null && safeCount > 1) {
                            safeCount--
                            tempBitmap = getBigBitmap(it.width,
                                    capheight,
                                    safeCount)
                        }
                        if (tempBitmap == null) {
                            AlertUtil.showFailedToast(mActivity, "生成分享图失败")
                            return@doOnNext
                        }
                        val bitmap: Bitmap = tempBitmap!!
                        val mCanvas: Canvas = Canvas(bitmap)

                        // The scale is set before drawing, so each piece is placed in unscaled
                        // coordinates.
                        mCanvas.scale(safeCount.toFloat(), safeCount.toFloat())
                        mCanvas.drawColor(Color.WHITE)

                        drawCanvas(mCanvas, tvTop, 0f)
                        drawCanvas(mCanvas, tvContent, topHeight.toFloat())
                        mCanvas.drawBitmap(it, 0f, (topHeight + tvContent.measuredHeight).toFloat(),
                                Paint())
                        drawCanvas(mCanvas,
                                tvBottom,
                                (topHeight + tvContent.measuredHeight + it.height).toFloat())

                        // ck is called on the main thread with the finished bitmap.
                        ck.getBitMap(bitmap)

                    }
                }
                .delay(100, TimeUnit.MILLISECONDS)
                .doOnNext { logCheckThread("4") }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // Runs when the stream completes, even if no bitmap was produced; it removes
                    // the four helper views and closes the loading dialog.
                    logCheckThread("5")
                    mActivity.binding.aroot.removeView(tvTop)
                    mActivity.binding.aroot.removeView(tvBottom)
                    mActivity.binding.aroot.removeView(tvContent)
                    mActivity.binding.aroot.removeView(tvBg)
                    setLoading(false)
                }
                .subscribe()

    }

    /**
     * Inflated without a parent, so the given layout params supply the full width and the fixed
     * height.
     */
    fun createTop(topHeight: Int): View {
        val top: View = LayoutInflater.from(mActivity).inflate(R.layout.item_share_top, null)
        top.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, topHeight)
        return top
    }

    fun createBottom(bottomHeight: Int): View {
        val bottom: View = LayoutInflater.from(mActivity).inflate(R.layout.item_share_bottom, null)
        bottom.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, bottomHeight)
        return bottom
    }

    /**
     * Draws a view's drawing cache at the given vertical offset. Failures, such as a missing
     * cache, are logged, and that piece is left blank.
     */
    private fun drawCanvas(canvas: Canvas, view: View, height: Float) {
        try {
            canvas.save()
            view.isDrawingCacheEnabled = true
            view.buildDrawingCache()
            val mBitmap = view.getDrawingCache()
            canvas.drawBitmap(mBitmap, 0f, height, Paint())
            view.isDrawingCacheEnabled = false
            view.destroyDrawingCache()
            canvas.restore()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("catch", "e:: " + e)
        }

    }

    fun shareImg(bit: Bitmap) {
        try {
            val uri: Uri?
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // The bitmap is first saved to the media store, titled with the current time, because
            // the share intent needs a content URI. A null result means nothing is shared.
            val insertImage = MediaStore.Images.Media.insertImage(mActivity.contentResolver, bit, Calendar.getInstance().time.toString() + "", "分享图片")
            if (insertImage != null) {
                uri = Uri.parse(insertImage)
                intent.type = "image/*"
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                // Dismissing the dialog and opening the chooser must happen on the UI thread.
                mActivity.runOnUiThread{
                    setLoading(false)
                    mActivity.startActivity(Intent.createChooser(intent, "分享图片"))
                }

                // The analytics event is logged only when the image was stored and the chooser was
                // requested.
                val bundle = Bundle()
                bundle.putString("value", "share_article")
                val firebaseAnalytics = FirebaseAnalytics.getInstance(mActivity)
                firebaseAnalytics.logEvent("share_article", bundle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
