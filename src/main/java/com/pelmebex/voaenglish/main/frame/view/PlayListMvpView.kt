/*
 * Connects the main screen's play-list bar to the bound AudioPlayService and keeps the bar in step
 * with the current audio. On each resume it registers for EventBus events. It then either binds
 * the service or, if a service is already held, reattaches itself as the service's callback and
 * redraws. updateView gives the bar the service's current item, or an item rebuilt from the last
 * cached article when the service has none. The service talks back through the AudioCallBack
 * methods, reading and writing curPosition as the chapter index.
 */
package com.pelmebex.voaenglish.main.frame.view

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.media.MediaPlayer
import android.os.IBinder
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.AlertDialogUtils
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.audio.ui.activity.AudioActivity
import com.pelmebex.voaenglish.audio.ui.service.AudioInitUtil
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayInfo
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService
import com.pelmebex.voaenglish.event.DownloadGEvent
import com.pelmebex.voaenglish.event.StartAudioActEvent
import com.pelmebex.voaenglish.event.StopPlayEvent
import com.pelmebex.voaenglish.main.ui.PlayListView
import com.pelmebex.voaenglish.main.ui.activity.DownloadDialogActivity
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.valtalia.net.model.VoaInfo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlayListMvpView(val mActivity: MainActivity) : BaseMvpView, AudioPlayService.AudioCallBack, LifecycleObserver {

    lateinit var mServiceConnection: ServiceConnection

    var mBindService: AudioPlayService? = null
    var mHasBoundService: Boolean = false
    /**
     * Zero-based chapter index within the current item. The service reads and writes it through
     * getCurChapter and setCurChapter, and setNewInfo resets it to 0.
     */
    var curPosition = 0
    lateinit var playView: PlayListView

    override fun jingtingFinish() {
        super.jingtingFinish()
    }

    fun initView(view: PlayListView) {
        this.playView = view
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        AppUtil.saveRegisterEventBus(this)
        // Binds only while no service is held. Once bound, the connection callback does not run
        // again on later resumes, so here the callback is reattached by hand and the bar is
        // redrawn.
        if (null == mBindService) {
            initConnection()
        } else {
            mBindService?.callBack = this
            updateView()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        AppUtil.saveUnregisterEventBus(this)
    }

    //绑定service
    private fun initConnection() {
        mServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                // The cast expects AudioPlayService to hand out a PlayAudioBinder. The service's
                // chapter becomes this view's position, or 0 when it has none.
                val audioBinder = binder as AudioPlayService.PlayAudioBinder
                audioBinder.setCallBack(this@PlayListMvpView)
                mBindService = audioBinder.service
                mHasBoundService = true
                curPosition = mBindService?.mCurChapter ?: 0
                updateView()
            }

            override fun onServiceDisconnected(name: ComponentName) {
                // Only the flag is cleared; mBindService keeps the old reference.
                mHasBoundService = false
            }
        }
        mActivity.bindService(
            Intent(mActivity, AudioPlayService::class.java),
            mServiceConnection, Context.BIND_AUTO_CREATE
        )
    }

    private fun updateView() {
        // Takes the service's current item. When it has none, an item is rebuilt from the cache,
        // stored in the service, and the position is derived from the saved one-based chapter:
        // curChapter 3 gives curPosition 2, and a missing chapter gives 0.
        var curNotifyData = if (null != mBindService?.mCurNotifyData) {
            mBindService?.mCurNotifyData
        } else {
            val notifyData = checkNeedRecover(mActivity)
            mBindService?.mCurNotifyData = notifyData
            curPosition = (notifyData?.info?.curChapter ?: 1) - 1
            notifyData
        }

        // The last argument re-runs updateView when invoked, so the bar can ask for a refresh.
        playView.setData(
            curNotifyData,
            mBindService,
            View.OnClickListener {
                // Prefer the service's current data and remember it for later clicks
                if (null != mBindService?.mCurNotifyData)
                    curNotifyData = mBindService?.mCurNotifyData
                curNotifyData?.let { data ->
                    if (mActivity.presenter.checkPermissions(
                            mActivity,
                            DownloadDialogActivity.FILE_PERMISSION,
                            MainActivity.REQUEST_CODE_LAUNCH
                        )
                    ) {
                        AudioActivity.newInstance(
                            mActivity,
                            data.title,
                            data.img,
                            data.img,
                            data.playPath,
                            data.chapterText,
                            data.info,
                            true,
                            curPosition
                        )
                    }
                }
            }) {
            updateView()
        }
    }

    fun startAudioActivity() {
        // Does nothing until the service holds an item. Unlike the bar's click, this path does not
        // check permissions.
        mBindService?.mCurNotifyData?.let {
            AudioActivity.newInstance(
                mActivity,
                it.title,
                it.img,
                it.img,
                it.playPath,
                it.chapterText,
                it.info,
                true,
                curPosition
            )

        }
    }

    /**
     * The storage permission that the bar's tap asked for was answered: open the player. MainActivity
     * posts it sticky, as the answer comes while the screen is paused (this is registered when resumed).
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onStartAudioActEvent(event: StartAudioActEvent) {
        // Sticky events are delivered again to each new registration, so removing it keeps the
        // player from reopening on every resume.
        EventBus.getDefault().removeStickyEvent(event)
        startAudioActivity()
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onStopPlay(event: StopPlayEvent) {
        // Stops the service unless the event names the item the service is already on. An event
        // without data always stops it.
        if (event.info.data == null || !AudioPlayInfo.equals(event.info, mBindService?.mCurNotifyData))
            mBindService?.stopPlay()
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onDownloadGEvent(event: DownloadGEvent) {
        // Only mobile-data downloads are handled; other events are ignored. Consent is stored as
        // the string "true" under Agree4GDownload, so the dialog appears until the user confirms
        // once, and cancelling only closes it.
        if (event.is4G()) {
            val chooseState =
                SharedPreferencesHelper.getInstance(mActivity).getValue("Agree4GDownload")
            when (chooseState) {
                "true" -> mBindService?.startDownload(null)
                else -> {
                    AlertDialogUtils.show4GTipDialog(mActivity,
                        DialogInterface.OnClickListener { di, _ ->
                            mBindService?.startDownload(null)
                            SharedPreferencesHelper.getInstance(mActivity)
                                .setValue("Agree4GDownload", "true")
                            di.dismiss()
                        },
                        DialogInterface.OnClickListener { di, _ -> di.dismiss() })
                }
            }
        }
    }

    override fun initView() {

    }

    override fun updateAudioPlayState(isPlay: Boolean, playPath: String?) {
        updateView()
    }

    override fun onStartPlay() {
        super.onStartPlay()
        // Once playback starts, the service seeks to the start of the chapter kept in curPosition.
        changeChapter(curPosition)
    }

    fun changeChapter(position: Int) {
        if (mBindService?.mCurNotifyData?.listChapter?.size ?: 0 > curPosition) {
            curPosition = position
            val info = mBindService?.mCurNotifyData?.listChapter?.get(curPosition)
            info?.let {
                // The chapter's start and end times become AudioInitUtil's single-sentence bounds
                // before the service seeks to the start.
                AudioInitUtil.singleSentenceStartTime = it.startTime.toLong()
                AudioInitUtil.singleSentenceEndTime = it.endTime.toLong()
                mBindService?.seekTo(it.startTime.toLong())
            }
        }
    }

    override fun getCurChapter(): Int {
        return curPosition
    }

    override fun onCompletion(mp: MediaPlayer?) {

    }

    override fun setNewInfo(curNotifyData: AudioPlayInfo) {
        super.setNewInfo(curNotifyData)
        // A new item starts at its first chapter. After the bar is redrawn, the service is asked
        // to check playback.
        curPosition = 0
        updateView()
        mBindService?.toCheckPlay()
    }

    override fun setCurChapter(pos: Int) {
        curPosition = pos
    }

    override fun onLoading(loading: Boolean) {
    }

    override fun bufferingUpdate(percent: Int) {
    }

    override fun resetMediaTime(curPosition: Long, durPosition: Long) {
    }

    override fun playPath(playPath: String?) {
    }

    override fun updatePlayPreviousOrNextState(
        canClickPrevious: Boolean,
        canClickNext: Boolean
    ) {

    }

    override fun changePlayItem(notifyData: AudioPlayInfo?) {
    }

    override fun changeJz(jZPosition: Int) {
    }

    //检测MainView中缓存的
    fun checkNeedRecover(mActivity: MainActivity): AudioPlayInfo? {
        // Returns null when no article is cached or it fails to parse. When an article is found, a
        // cached list, if present, replaces the service's static voainfos before the item is
        // built.
        val localVoa = SharedPreferencesHelper.getInstance(mActivity)
            .getValue(MainView.DATA_CACHE_KEY)
        if (!TextUtils.isEmpty(localVoa)) {
            val info = Gson().fromJson<VoaInfo>(localVoa, VoaInfo::class.java)
            if (null != info) {
                val listString = SharedPreferencesHelper.getInstance(mActivity)
                    .getValue(MainView.DATA_LIST_CACHE_KEY)
                if (!TextUtils.isEmpty(listString)) {
                    val type = object : TypeToken<MutableList<VoaInfo>>() {
                    }.type
                    AudioPlayService.voainfos = Gson().fromJson(listString, type)
                }
                return AudioPlayInfo.create(mActivity, info)
            }
        }
        return null
    }

}
