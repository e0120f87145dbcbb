/*
 * Opens one article for playback. It reads the intent extras into itself and the presenter, and
 * closes at once if the audio path or text is missing. Otherwise it sets up AudioView, registers
 * for settings changes and EventBus events, and asks the presenter for the sentences. As the
 * service's callback it passes progress and play state on to AudioView, and it exposes curPosition
 * to the service through getCurChapter/setCurChapter. onDestroy removes the registrations and
 * unbinds only when bound.
 */
package com.pelmebex.voaenglish.audio.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar
import com.google.gson.Gson
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.presenter.AudioPresenter
import com.pelmebex.voaenglish.audio.frame.view.AudioView
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayInfo
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService
import com.pelmebex.voaenglish.databinding.ActivityAudioBinding
import com.pelmebex.voaenglish.event.PrintEvent
import com.pelmebex.voaenglish.main.observable.AudioProcessData
import com.pelmebex.voaenglish.main.observable.AudioProcessObservable
import com.pelmebex.voaenglish.manager.FavoriteManager
import com.valtalia.net.model.VoaInfo
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Observable
import java.util.Observer

/**
 * The article player: a header and one row per sentence (AudioView), the sentence being played
 * highlighted, and the player bar. The audio plays in AudioPlayService, whose callback this is.
 */
class AudioActivity : MvpBaseActivity<AudioView, AudioPresenter, ActivityAudioBinding>(),
        AudioPlayService.AudioCallBack, SeekBar.OnSeekBarChangeListener, View.OnClickListener, Observer {

    val gson = Gson()
    /**
     * Set by the service connection's callback; null until the service is bound.
     */
    var mBindService: AudioPlayService? = null
    var mServiceConnection: ServiceConnection? = null
    /**
     * Guards unbindService in onDestroy so the unbind runs only once and only after a bind.
     */
    var mHasBoundService = false
    /**
     * Becomes true on the first play report and is not reset here.
     */
    var isInitAudioPlay = false
    var isAudioPlaying = false
    /** The adapter position of the sentence being played (0 is the header). */
    var curPosition = 1
    var contentAudio: String? = null
    var audioImgThum: String? = null

    override fun getLayoutId() = R.layout.activity_audio

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentAudio = intent.getStringExtra("audioPath")
        audioImgThum = intent.getStringExtra("audioImgThum") ?: ""
        presenter.title = intent.getStringExtra("title") ?: ""
        presenter.text = intent.getStringExtra("text") ?: ""
        presenter.voaInfo = intent.getSerializableExtra("info") as VoaInfo?
        presenter.isRecover = intent.getBooleanExtra("isRecover", false)
        presenter.recoverPosition = intent.getIntExtra("curPosition", 0)
        // Missing audio or text gives a toast and an immediate finish, before any registration;
        // onDestroy still runs, and its unbind is skipped by the flag.
        if (TextUtils.isEmpty(contentAudio) || TextUtils.isEmpty(presenter.text)) {
            mvpView.showMessage("AudioActivity 数据异常")
            finish()
            return
        }
        mvpView.initView(presenter.title, contentAudio)
        AudioProcessObservable.addObserver(this)
        AppUtil.saveRegisterEventBus(this)
        presenter.getData(this, presenter.text)
    }

    fun bindService() {
        // mServiceConnection must be assigned before this call, or !! throws.
        bindService(Intent(this, AudioPlayService::class.java), mServiceConnection!!, Context.BIND_AUTO_CREATE)
    }

    fun showPermissionPerpetual(requestCode: Int) {
        mvpView.showMessage("请在设置中允许存储权限")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.rl_play -> mvpView.processPlay()
            R.id.iv_up -> mvpView.processUp()
            R.id.iv_down -> mvpView.processDown()
            R.id.rl_mode -> mvpView.changeMode()
            R.id.iv_more -> AudioProcessActivity.newInstance(this, presenter.title)
            R.id.download_tv -> mBindService?.startDownload(null)
            R.id.share_btn -> mvpView.createShareJpg(this)
            // The button state is read back from FavoriteManager after the toggle.
            R.id.favorite_btn -> presenter.voaInfo?.let {
                val favorite = FavoriteManager.instance
                if (favorite.isFavorited(it)) favorite.removeFavorited(it) else favorite.addFavorited(it)
                binding.favoriteBtn.isSelected = favorite.isFavorited(it)
            }
            // Opens only when the article has a lecture URL.
            R.id.tv_cp -> presenter.voaInfo?.data?.post?.lectureUrl?.let { LectureActivity.newInstance(this, it, presenter.title) }
            // The thumbnail is passed as both image arguments.
            R.id.tv_pc -> AudioCpActivity.newInstance(this, presenter.title, audioImgThum ?: "", audioImgThum ?: "",
                    contentAudio ?: "", presenter.text)
        }
    }

    /** The settings panel asked for the PDF of the article. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPrintEvent(event: PrintEvent) {
        mvpView.setLoading(true)
        presenter.getPdf(this)
    }

    /** The settings panel changed the language (1), the mode (2) or the speed (4). */
    override fun update(o: Observable?, arg: Any?) {
        // Other types and unparsable speed values are ignored.
        val data = arg as? AudioProcessData ?: return
        when (data.type) {
            1 -> mvpView.processLanguage()
            2 -> mvpView.processMode()
            4 -> data.data.toFloatOrNull()?.let { mBindService?.setPlaySpeed(it) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are told apart by request code only; the share screen opens only on RESULT_OK.
        when (requestCode) {
            1001 -> mvpView.onWordClose()
            // five sentences listened and not shared yet: the sign-in share screen
            REQUEST_CODE_JINGTING -> if (resultCode == Activity.RESULT_OK) JingtingShareActivity.newInstance(this)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /** The seek bar counts seconds. */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Example: progress 95 seeks to 95000.
        mvpView.seekTo((seekBar?.progress ?: 0) * 1000L)
    }

    override fun playPath(playPath: String?) {
    }

    override fun updateAudioPlayState(isPlay: Boolean, playPath: String?) {
        // isInitAudioPlay only turns on; a pause leaves it true.
        if (isPlay) isInitAudioPlay = true
        isAudioPlaying = isPlay
        // Mode 1 enables the seek bar unless the saved mode is 单句.
        mvpView.setSeekBarClickable(1)
        mvpView.showAudioPlayState(isPlay)
    }

    override fun onLoading(loading: Boolean) {
    }

    override fun changePlayItem(notifyData: AudioPlayInfo?) {
    }

    override fun resetMediaTime(curPosition: Long, durPosition: Long) {
        mvpView.processAudioProcess(curPosition, durPosition)
    }

    override fun bufferingUpdate(percent: Int) {
    }

    override fun changeJz(jZPosition: Int) {
        mvpView.processDj(jZPosition)
    }

    /**
     * The service reads and writes the current sentence position through these two methods.
     */
    override fun getCurChapter(): Int = curPosition

    override fun setCurChapter(pos: Int) {
        curPosition = pos
    }

    override fun onCompletion(mp: MediaPlayer?) {
    }

    override fun updatePlayPreviousOrNextState(canClickPrevious: Boolean, canClickNext: Boolean) {
    }

    /** The service went on to the next article (顺序): show that one. */
    override fun setNewInfo(curNotifyData: AudioPlayInfo) {
        // The next article opens as a restored player at position 1, and this screen finishes, so
        // one player stays on the stack.
        newInstance(this, curNotifyData.title, curNotifyData.img, curNotifyData.img, curNotifyData.playPath,
                curNotifyData.chapterText, curNotifyData.info, true, 1)
        finish()
    }

    override fun jingtingFinish() {
        mvpView.jingTingFinish = true
    }

    override fun onDestroy() {
        super.onDestroy()
        AudioProcessObservable.deleteObserver(this)
        AppUtil.saveUnregisterEventBus(this)
        presenter.cancel()
        // The flag is cleared before unbinding.
        if (mHasBoundService) {
            mHasBoundService = false
            unbindService(mServiceConnection!!)
        }
    }

    companion object {
        /** Today's listening minutes that count as signed in. */
        const val TODAY_MT_LIMIT = 15L
        /** The suffix of the pref keys (date + PRE_DAKA) of the listening time in ms. */
        const val PRE_DAKA = "daka"
        /**
         * Compared against requestCode in onActivityResult.
         */
        const val REQUEST_CODE_JINGTING = 10012

        fun newInstance(context: Activity, title: String?, audioImg: String?, audioImgThum: String?, audioPath: String,
                        text: String?, info: VoaInfo?, isRecover: Boolean, curPosition: Int) {
            // The extra keys must match those read in onCreate.
            context.startActivity(Intent(context, AudioActivity::class.java)
                    .putExtra("title", title).putExtra("audioImg", audioImg).putExtra("audioImgThum", audioImgThum)
                    .putExtra("audioPath", audioPath).putExtra("text", text).putExtra("info", info)
                    .putExtra("isRecover", isRecover).putExtra("curPosition", curPosition))
        }
    }
}
