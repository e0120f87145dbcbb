/*
 * Hosts playback of one audio item: it reads the item's title, cover, audio path and text from its
 * arguments, asks the presenter to load the text, and binds to AudioPlayService. Button clicks,
 * seek-bar drags and service callbacks are passed on to the MVP view, but only service events for
 * this fragment's own audio path change the displayed state. Sentence bounds and the playback
 * position are shared through AudioInitUtil's static fields, which this fragment resets when its
 * view is created and when it finishes. Setting changes arrive through AudioProcessObservable,
 * which the fragment observes from view creation until onDestroy.
 */
package com.pelmebex.voaenglish.audio.ui.fragment

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar

import com.pelmebex.common.ui.fragment.MvpBaseFragment
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.presenter.AudioYwPresenter
import com.pelmebex.voaenglish.audio.frame.view.AudioYwView
import com.pelmebex.voaenglish.audio.ui.activity.AudioProcessActivity
import com.pelmebex.voaenglish.audio.ui.service.AudioInitUtil
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayInfo
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService
import com.pelmebex.voaenglish.databinding.FragmentAudioYwBinding
import com.pelmebex.voaenglish.main.observable.AudioProcessData
import com.pelmebex.voaenglish.main.observable.AudioProcessObservable

import java.util.Observable
import java.util.Observer

class AudioYwFragment : MvpBaseFragment<AudioYwView, AudioYwPresenter, FragmentAudioYwBinding>(), View.OnClickListener, AudioPlayService.AudioCallBack, Observer, SeekBar.OnSeekBarChangeListener {

    var title: String? = null
    var coverPhoto: String? = null
    var text: String? = null

    var isInitAudioPlay = false
    var isAudioPlaying = false
    var contentAudio: String? = null
    var audioImgThum: String? = null
    var notificationPlayAudioPath: String? = ""

    var curPosition = 1
    var oldPosition = 1

    var mBindService: AudioPlayService? = null
    var mHasBoundService = false
    var mServiceConnection: ServiceConnection? = null

    /**
     * Target position in milliseconds, updated on every progress change and used only once the
     * user releases the seek bar.
     */
    var seekToPosition: Long = 0
    /**
     * True while the latest buffering report is at least 30 percent.
     */
    var buffered = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_audio_yw
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.onClick = this

        AudioProcessObservable.addObserver(this)

        // Clears the sentence range and position that AudioInitUtil may still hold from an earlier
        // item, so playback starts from a clean state.
        AudioInitUtil.singleSentenceEndTime = -1L
        AudioInitUtil.singleSentenceStartTime = -1L
        AudioInitUtil.curPosition = 0L

        // The keys match those written by newInstance; creating the fragment without arguments
        // makes these calls throw.
        title = arguments!!.getString("title")
        coverPhoto = arguments!!.getString("audioImg")
        contentAudio = arguments!!.getString("audioPath")
        audioImgThum = arguments!!.getString("audioImgThum")
        text = arguments!!.getString("text")

        mvpView.initView(title, contentAudio)
        mvpView.initTitle(title!!, coverPhoto!!)
        presenter.getData(activity!!, text)

        bindService()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_more -> AudioProcessActivity.newInstance(activity!!, "")
            R.id.iv_up -> mvpView.processUp()//上一句
            R.id.iv_down -> mvpView.processDown()//下一句
            R.id.rl_play -> mvpView.processPlay()//播放暂停
            R.id.rl_mode -> mvpView.changeMode()//改变播放模式
        }
    }

    /**
     * Stops playback in the bound service, if there is one, and rewinds the shared position to
     * zero.
     */
    fun finish() {
        if (mBindService != null) {
            mBindService!!.destroyPlay()
        }
        AudioInitUtil.curPosition = 0L
    }

    fun bindService() {
        val intent = Intent(activity!!, AudioPlayService::class.java)
        activity!!.bindService(intent, mServiceConnection!!, Context.BIND_AUTO_CREATE)
    }

    /**
     * 解除服务
     */
    protected fun unBindService() {
        // The flag is cleared before unbinding, so a second call skips unbindService; both
        // references are always dropped, even when nothing was bound.
        if (mHasBoundService) {
            mHasBoundService = false
            if (mServiceConnection != null) {
                activity!!.unbindService(mServiceConnection!!)
            }
        }
        mBindService = null
        mServiceConnection = null
    }

    //暂停播放
    fun processAudioStop() {
        if (isAudioPlaying) {
            mvpView.processPlay()
        }
    }

    override fun setCurChapter(pos: Int) {

    }

    override fun getCurChapter(): Int {
        return 0
    }

    override fun updateAudioPlayState(isPlay: Boolean, playPath: String?) {
        // Events for another audio path are ignored; once a play event for this path arrives,
        // isInitAudioPlay stays true even after a later pause.
        if (playPath.equals(contentAudio)) {
            mvpView.setSeekBarClickable(1)
            if (isPlay) {
                isInitAudioPlay = true
            }
            isAudioPlaying = isPlay
            mvpView.showAudioPlayState(isAudioPlaying)
        }
    }

    override fun resetMediaTime(curPosition: Long, durPosition: Long) {
        // Progress is dropped only when the service reports a non-empty path other than this
        // fragment's; an empty path still updates the view.
        if (!TextUtils.isEmpty(AudioInitUtil.curPlayPath) && AudioInitUtil.curPlayPath != contentAudio) {
            return
        }
        mvpView.processAudioProcess(curPosition, durPosition)
    }

    override fun bufferingUpdate(percent: Int) {
        // The seek bar is clickable only at 30 percent or more; for example, 45 enables it and 20
        // disables it again.
        if (percent >= 30) {
            buffered = true
            mvpView.setSeekBarClickable(1)
        } else {
            buffered = false
            mvpView.setSeekBarClickable(0)
        }
    }

    override fun updatePlayPreviousOrNextState(canClickPrevious: Boolean, canClickNext: Boolean) {

    }

    override fun onCompletion(mp: MediaPlayer?) {

    }

    override fun playPath(playPath: String?) {
        // Stores the path reported by the service without comparing it to contentAudio.
        notificationPlayAudioPath = playPath
    }

    override fun changeJz(jZPosition: Int) {

    }

    override fun onLoading(loading: Boolean) {

    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress is counted in seconds, so 75 becomes 75000 milliseconds.
        seekToPosition = progress.toLong() * 1000
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Seeking happens once, on release, rather than on every intermediate progress value.
        mvpView.seekTo(seekToPosition)
    }

    override fun update(o: Observable?, arg: Any?) {
        if (o is AudioProcessObservable) {
            val processData = arg as AudioProcessData
            // Type 1 switches the language, type 2 the mode, and type 4 sets the speed from the
            // data string; other types do nothing. A non-numeric speed string makes parseFloat
            // throw.
            when (processData.type) {
                1 -> mvpView.processLanguage()
                2 -> mvpView.processMode()
                4 -> if (mBindService != null) {
                    mBindService!!.setPlaySpeed(java.lang.Float.parseFloat(processData.data))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The observer is removed before unbinding, so a speed change that arrives afterwards
        // cannot reach a service that has been released.
        AudioProcessObservable.deleteObserver(this)
        unBindService()

        presenter.cancel()
    }

    override fun changePlayItem(notifyData: AudioPlayInfo?) {

    }

    companion object {

        /**
         * Packs the five strings under the keys that onViewCreated reads back.
         */
        fun newInstance(title: String, audioImg: String,
                        audioImgThum: String, audioPath: String, text: String): AudioYwFragment {
            val fragment = AudioYwFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("audioImg", audioImg)
            bundle.putString("audioImgThum", audioImgThum)
            bundle.putString("audioPath", audioPath)
            bundle.putString("text", text)
            fragment.arguments = bundle
            return fragment
        }
    }


}
