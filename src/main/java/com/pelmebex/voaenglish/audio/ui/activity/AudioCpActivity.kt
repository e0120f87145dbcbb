/*
 * Hosts a speech-practice screen for one audio article. It reads the article fields from the
 * launching intent, closes at once unless the audio path starts with http, creates an iFlytek
 * speech evaluator, binds to AudioPlayService and acts as that service's callback. Playback
 * progress arrives through resetMediaTime, which ends the screen's playing state once the position
 * reaches stopTime, so playback stops at that mark. The shared AudioInitUtil position fields are
 * reset on create and on finish. The service binding, the evaluator and the presenter work are
 * released in onDestroy.
 */
package com.pelmebex.voaenglish.audio.ui.activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils

import com.google.firebase.analytics.FirebaseAnalytics
import com.iflytek.cloud.Setting
import com.iflytek.cloud.SpeechEvaluator
import com.iflytek.cloud.SpeechUtility
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.presenter.AudioCpPresenter
import com.pelmebex.voaenglish.audio.frame.view.AudioCpView
import com.pelmebex.voaenglish.audio.ui.service.AudioInitUtil
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayInfo
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService
import com.pelmebex.voaenglish.databinding.ActivityAudioCpBinding

/**
 * Serves as both the MVP host (view, presenter, binding) and the AudioPlayService.AudioCallBack,
 * so service callbacks land here and are forwarded to mvpView.
 */
class AudioCpActivity : MvpBaseActivity<AudioCpView, AudioCpPresenter, ActivityAudioCpBinding>(), AudioPlayService.AudioCallBack {

    //视频的名称 文章名称（英文）
    var articleTitle: String? = null
    //视频封面路径
    var coverPhoto: String? = null
    //视频播放路径
    var contentAudio: String? = null
    //音频封面
    var audioImgThum: String? = null
    //内页标题（汉语）
    private var text: String? = null

    var dialog: Dialog? = null

    /**
     * True while the service last reported playing; resetMediaTime forwards progress only while
     * this is set, and clears it when the stop mark is reached.
     */
    var isAudioPlaying = false
    /**
     * Set to true on the first playing report and not cleared anywhere in this class; the value is
     * passed to processAdapterInit.
     */
    var isInitAudioPlay = false//是否初始化过播放

    /**
     * unBindService unbinds with this connection and then nulls it together with mBindService.
     */
    var mServiceConnection: ServiceConnection? = null
    var mBindService: AudioPlayService? = null

    /**
     * Chapter index exposed through the getCurChapter and setCurChapter overrides; starts at 0.
     */
    var curChapterPosition: Int = 0

    //评分
    var mIse: SpeechEvaluator? = null
    var startTime: Long = 0
    /**
     * Compared against each progress tick in resetMediaTime; while it is still 0, any position of
     * 0 or more takes the stop branch.
     */
    var stopTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resets the shared single-sentence start and end markers to -1 and the stored position to
        // 0, so values left in AudioInitUtil by an earlier screen do not carry over.
        AudioInitUtil.singleSentenceEndTime = -1L
        AudioInitUtil.singleSentenceStartTime = -1L
        AudioInitUtil.curPosition = 0L
        articleTitle = intent.getStringExtra("title")
        coverPhoto = intent.getStringExtra("audioImg")
        contentAudio = intent.getStringExtra("audioPath")
        audioImgThum = intent.getStringExtra("audioImgThum")
        text = intent.getStringExtra("text")
        // An empty path, or one such as /sdcard/a.mp3 that does not start with http, ends the
        // screen before the evaluator or service are touched; finish() still runs its own reset
        // here, with mBindService null.
        if (TextUtils.isEmpty(contentAudio) || !contentAudio!!.startsWith("http")) {
            mvpView.showMessage("AudioCpActivity 数据异常")
            finish()
            return
        }

        // 设置获取位置信息
        Setting.setLocationEnable(false)
        // 应用申请的appid
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID")
        // 1.创建SpeechEvaluator对象
        mIse = SpeechEvaluator.createEvaluator(this, null)
        Setting.setLocationEnable(false)
        mvpView.initView()
        mvpView.checkPermission()
        bindService()
        presenter.getUserData(this)

        // Logged on every create that passes the path check.
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.VALUE, "select_speech")
        FirebaseAnalytics.getInstance(this).logEvent("select_speech", bundle)
    }


    override fun playPath(playPath: String?) {
    }

    /**
     * Only a playing report marks playback as initialised and notifies the adapter; a pause report
     * just clears isAudioPlaying.
     */
    override fun updateAudioPlayState(isPlay: Boolean, playPath: String?) {
        if (isPlay) {
            isInitAudioPlay = true
            mvpView.processAdapterInit(isInitAudioPlay)
        }
        isAudioPlaying = isPlay
    }

    override fun onLoading(loading: Boolean) {

    }

    override fun changePlayItem(notifyData: AudioPlayInfo?) {

    }

    /**
     * Progress tick from the service. If curPosition is 5000 and stopTime is 5000 while playing,
     * the flag is cleared first so later ticks do nothing, then the view stops and shows
     * not-playing. Below stopTime, progress is forwarded only while playing.
     */
    override fun resetMediaTime(curPosition: Long, durPosition: Long) {
        if (curPosition >= stopTime) {
            if (isAudioPlaying) {
                isAudioPlaying = false
                mvpView.processPlay()
                mvpView.updateAudioPlaying(false)
            }
        } else {
            if (isAudioPlaying)
                mvpView.processAudioProcess(curPosition, durPosition)
        }
    }

    override fun bufferingUpdate(percent: Int) {
    }

    override fun setNewInfo(curNotifyData: AudioPlayInfo) {
        super.setNewInfo(curNotifyData)
    }

    override fun jingtingFinish() {
        super.jingtingFinish()
    }

    override fun changeJz(jZPosition: Int) {

    }

    override fun getLayoutId() = R.layout.activity_audio_cp

    override fun getCurChapter(): Int {
        return curChapterPosition
    }

    override fun setCurChapter(pos: Int) {
        curChapterPosition = pos
    }

    fun setTitle(title: String?) {
        this.articleTitle = title
    }

    fun getText(): String? {
        return this.text
    }

    fun setText(text: String?) {
        this.text = text
    }

    /**
     * Stops service playback and zeroes the shared position before closing.
     */
    override fun finish() {
        if (null != mBindService) {
            mBindService!!.stopPlay()
        }
        AudioInitUtil.curPosition = 0L
        super.finish()
    }

    override fun onStartPlay() {
        super.onStartPlay()
    }

    override fun onCompletion(mp: MediaPlayer?) {

    }

    /**
     * BIND_AUTO_CREATE makes the system create the service if it is not already running.
     */
    fun bindService() {
        val mAudioPlayIntent = Intent(this, AudioPlayService::class.java)
        bindService(mAudioPlayIntent, mServiceConnection!!, Context.BIND_AUTO_CREATE)
    }

    /**
     * Read and cleared only in unBindService, where it guards the unbindService call.
     */
    var mHasBoundService = false

    /**
     * Unbinds only when mHasBoundService is set, then drops both references regardless, so a
     * repeated call performs no unbinding.
     */
    protected fun unBindService() {
        if (mHasBoundService) {
            mHasBoundService = false
            if (mServiceConnection != null) {
                unbindService(mServiceConnection!!)
            }
        }
        mBindService = null
        mServiceConnection = null
    }

    override fun updatePlayPreviousOrNextState(canClickPrevious: Boolean, canClickNext: Boolean) {

    }

    //授权回调
    var permissionRecord = arrayOf(Manifest.permission.RECORD_AUDIO)
    /**
     * Matched in onRequestPermissionsResult; results for other request codes are left to the base
     * class.
     */
    var REQUEST_CODE_RECORD = 10012

    /**
     * The presenter returns two flags. result[0] true, or both false, re-runs the permission
     * check. result[0] false with result[1] true shows showPermissionPerpetual instead.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_RECORD) {
            val result = presenter.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
            if (result[0])
                mvpView.checkPermission()
            else {
                if (result[1])
                    mvpView.showPermissionPerpetual(requestCode)
                else
                    mvpView.checkPermission()
            }
        }
    }

    /**
     * Unbinds from the service, destroys and drops the evaluator, then cancels presenter work.
     */
    override fun onDestroy() {
        super.onDestroy()
        unBindService()
        if (null != mIse) {
            mIse!!.destroy()
            mIse = null
        }
        presenter.cancel()
    }

    companion object {
        /**
         * Puts the five extras onCreate reads, under the same keys; audioPath must start with http
         * or the screen closes immediately.
         */
        fun newInstance(context: Context, title: String, audioImg: String, audioImgThum: String, audioPath: String, text: String) {
            val intent = Intent()
            intent.setClass(context, AudioCpActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("audioImg", audioImg)
            intent.putExtra("audioImgThum", audioImgThum)
            intent.putExtra("audioPath", audioPath)
            intent.putExtra("text", text)
            context.startActivity(intent)
        }
    }

}
