/*
 * Runs AudioCpActivity's sentence-by-sentence scoring screen. It builds the sentence list, binds
 * the playback service and puts it in 评测 mode, then hands the service the article's audio and a
 * copy of the list. Row taps and adapter callbacks come back here. Choosing a sentence sets
 * curChapterPosition, startTime and stopTime on the activity and seeks the service. A recording
 * goes to the activity's evaluator mIse. evaluatorListener's callbacks update the row held in
 * recordItem and redraw it. A final result stores the score under article title + sentence start.
 * On destroy the service's mode is set back from the "mode" pref.
 */
package com.pelmebex.voaenglish.audio.frame.view

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.iflytek.cloud.EvaluatorListener
import com.iflytek.cloud.EvaluatorResult
import com.iflytek.cloud.SpeechError
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.AlertDialogUtils
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.model.AudioEnglishChapterInfo
import com.pelmebex.voaenglish.audio.ui.activity.AudioCpActivity
import com.pelmebex.voaenglish.audio.ui.adapter.AudioCpAdapter
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayInfo
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService
import com.pelmebex.voaenglish.util.MangoUtils
import com.pelmebex.voaenglish.util.SpeechEvaluationMgr
import com.valtalia.base.utils.AlertUtil
import com.valtalia.database.utils.DbUtil
import com.valtalia.lib_base.adapter.KtAdapter
import com.valtalia.net.BaseInfo
import com.valtalia.net.model.VoaUserInfo
import java.io.File

/**
 * Pronunciation scoring: one row per sentence. The open row plays its part of the article (the
 * service in mode 评测 stops at the sentence's end), records the reading for the evaluator, whose
 * score is kept per article and sentence (pref title + start), and plays the recording back.
 */
class AudioCpView(val mActivity: AudioCpActivity) : BaseMvpView, AudioCpAdapter.AudioCpAdapterListener {

    /**
     * Set in initView; most methods dereference it with !!, so they must not run before initView.
     */
    var mAdapter: AudioCpAdapter? = null

    /** The sentence whose reading the evaluator has. */
    var recordItem: AudioEnglishChapterInfo? = null

    /**
     * The adapter's live row list; because of !! it throws if read before initView.
     */
    private val items get() = mAdapter!!.getItems()

    companion object {
        /** The folder of one's own recordings, ending with a separator. */
        fun getPath(activity: Activity): String {
            // filesDir is app-private storage; mkdirs does nothing when the folder already exists,
            // and its result is not checked.
            val dir = File(activity.filesDir, "record")
            dir.mkdirs()
            return dir.path + File.separator
        }
    }

    /**
     * Wires the back button, the adapter, click routing and the service connection, then asks the
     * presenter for the sentences; the connection's callback reads items, so the adapter must
     * exist first.
     */
    override fun initView() {
        mActivity.binding.ivBack.setOnClickListener { mActivity.finish() }
        mAdapter = AudioCpAdapter(mActivity, mActivity.articleTitle)
        mAdapter!!.setOnAudioCpAdapterListener(this)
        mAdapter!!.setOnViewClickListener(object : KtAdapter.OnAdapterViewClickListener<AudioEnglishChapterInfo> {
            override fun onViewClick(v: View?, program: AudioEnglishChapterInfo) {
                // Taps anywhere but the play button open that row; the play button pauses if the
                // service is playing, otherwise plays the tapped row's sentence.
                if (v?.id != R.id.rl_video_play) openSentence(program)
                else if (mActivity.mBindService?.isMediaPlaying() == true) processPlay()
                else playSentence(program)
            }
        })
        mActivity.binding.rvContent.layoutManager = LinearLayoutManager(mActivity)
        mActivity.binding.rvContent.adapter = mAdapter
        // On connect the service is kept on the activity, stopped and switched to 评测 before the
        // article is sent with ACTION_SET_DATA as a one-item list.
        mActivity.mServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                val playAudioBinder = binder as AudioPlayService.PlayAudioBinder
                playAudioBinder.setCallBack(mActivity)
                val service = playAudioBinder.getService()
                mActivity.mBindService = service
                mActivity.mHasBoundService = true
                service.stopPlay()
                service.updateMode("评测")
                val info = AudioPlayInfo()
                // Throws if the activity has no audio path.
                info.playPath = mActivity.contentAudio!!
                info.title = mActivity.articleTitle
                info.img = mActivity.audioImgThum
                // ArrayList(items) makes a new list, so later adapter list changes do not alter
                // the service's list; the row objects are shared.
                info.listChapter = ArrayList(items)
                MangoUtils.startService(mActivity, Intent(mActivity, AudioPlayService::class.java)
                        .setAction(AudioPlayService.ACTION_SET_DATA).putExtra("audioPlayData", arrayListOf(info))
                        .putExtra("audioCurPath", info.playPath))
            }

            // Only the flag is cleared; mBindService keeps the old reference.
            override fun onServiceDisconnected(name: ComponentName?) {
                mActivity.mHasBoundService = false
            }
        }
        mActivity.presenter.getData(mActivity)
    }

    /**
     * An empty list changes nothing; indexPlay must be a valid index. Example: indexPlay 3 sets
     * curChapterPosition 3, takes startTime from row 3 and scrolls to row 3.
     */
    fun processChapter(list: ArrayList<AudioEnglishChapterInfo>, indexPlay: Int) {
        if (list.isEmpty()) return
        mActivity.curChapterPosition = indexPlay
        mActivity.startTime = list[indexPlay].startTime.toLong()
        mAdapter!!.setItemList(list)
        mAdapter!!.notifyDataSetChanged()
        mActivity.binding.rvContent.scrollToPosition(indexPlay)
    }

    /** Whether the record permission is held; if not, it is asked for. */
    fun checkPermission(): Boolean =
            mActivity.presenter.checkPermissions(mActivity, mActivity.permissionRecord, mActivity.REQUEST_CODE_RECORD)

    fun showPermission(permissions: List<String>, requestCode: Int) {
        // Left button only closes the dialog; right closes it and requests the permissions, whose
        // result goes to the activity with requestCode.
        AlertDialogUtils.showTwoButtonDialog(mActivity, mActivity.getString(R.string.cp_cancel), mActivity.getString(R.string.cp_allow),
                mActivity.getString(R.string.cp_permission), R.color.color_dialog_btn, R.color.color_ffa300,
                object : AlertDialogUtils.DialogTwoListener {
                    override fun onClickLeft(dialog: Dialog?) {
                        dialog?.dismiss()
                    }

                    override fun onClickRight(dialog: Dialog?) {
                        dialog?.dismiss()
                        ActivityCompat.requestPermissions(mActivity, permissions.toTypedArray(), requestCode)
                    }
                })
    }

    /**
     * Only a toast pointing to the settings is shown.
     */
    fun showPermissionPerpetual(requestCode: Int) {
        showMessage(mActivity.getString(R.string.cp_permission_settings))
    }

    fun showMessage(message: String) {
        // Empty messages show nothing.
        if (!TextUtils.isEmpty(message)) AlertUtil.showDeftToast(mActivity, message)
    }

    /** The user's privileges from the server: kept. */
    fun setUserData(info: BaseInfo<String>) {
        // Returns without storing anything when the parsed object or its data is null.
        val user = Gson().fromJson(info.data, VoaUserInfo::class.java)?.data ?: return
        DbUtil.updateVipInfo(mActivity, user.userId, user.isIsFirstTime, user.serverTime, user.vipEndDate)
    }

    private fun notify(item: AudioEnglishChapterInfo) {
        // Redraws just that row; an item no longer in the list gives -1 and is ignored.
        val index = items.indexOf(item)
        if (index >= 0) mAdapter!!.notifyItemChanged(index)
    }

    /**
     * Null when there is no adapter or curChapterPosition is out of range.
     */
    private fun current() = mAdapter?.getItems()?.getOrNull(mActivity.curChapterPosition)

    /** The first start of the article goes to the open sentence; from then on recording is allowed. */
    fun processAdapterInit(isInit: Boolean) {
        val adapter = mAdapter ?: return
        // Once the adapter reports audioIsInit, later calls do nothing, so only the first start
        // plays the open sentence.
        if (adapter.audioIsInit) return
        adapter.setAudioInit(isInit)
        current()?.let { playSentence(it) }
    }

    /** Plays the sentence's part of the article, up to its end. */
    private fun playSentence(item: AudioEnglishChapterInfo) {
        // The adapter's own player is stopped first so the recording and the original do not play
        // together.
        mAdapter!!.stopPlayer()
        mActivity.startTime = item.startTime.toLong()
        mActivity.stopTime = item.endTime.toLong()
        // The service is only sought to the start; per the class comment, 评测 mode stops it at the
        // sentence end.
        mActivity.mBindService?.seekTo(mActivity.startTime)
        item.play = true
        item.updateProcess = true
        item.playProcess = 0f
        notify(item)
    }

    /** A tap on a closed row opens it (the open one closes) and plays it. */
    private fun openSentence(item: AudioEnglishChapterInfo) {
        // An unfinished recording is cancelled and its flags are cleared before switching rows.
        if (mAdapter!!.isRecording) {
            mActivity.mIse?.cancel()
            mAdapter!!.isRecording = false
            recordItem?.updateVolume = false
        }
        // The previous row is closed using the old curChapterPosition, so this must run before it
        // changes.
        current()?.let {
            it.showAudioProcess = false
            it.play = false
            it.updateProcess = false
            notify(it)
        }
        item.showAudioProcess = true
        item.playAnim = true
        // indexOf gives -1 for an item not in the list; current() then returns null.
        mActivity.curChapterPosition = items.indexOf(item)
        playSentence(item)
    }

    /** Play / pause of the original. */
    fun processPlay() {
        // Without a bound service, nothing happens.
        val service = mActivity.mBindService ?: return
        if (service.isMediaPlaying()) {
            service.stopPlay()
            updateAudioPlaying(false)
        } else current()?.let { playSentence(it) }
    }

    fun updateAudioPlaying(isPlay: Boolean) {
        val item = current() ?: return
        item.play = isPlay
        item.updateProcess = isPlay
        notify(item)
    }

    /** The original's progress through the open sentence. */
    fun processAudioProcess(curPosition: Long, durPosition: Long) {
        val item = current() ?: return
        // Positions before the sentence start are ignored. Example: start 10000, end 14000,
        // position 12000 gives 2000*100/4000 = 50. The division is on whole numbers, so progress
        // moves in whole percent steps.
        if (curPosition < item.startTime) return
        item.playProcess = ((curPosition - item.startTime) * 100 / (item.endTime - item.startTime)).toFloat().coerceIn(0f, 100f)
        item.play = true
        item.updateProcess = true
        notify(item)
    }

    private fun pauseOriginal() {
        // processPlay toggles, so calling it only while playing always means pause.
        if (mActivity.mBindService?.isMediaPlaying() == true) processPlay()
    }

    override fun onClickRecord(english: String, start: String) {
        // The row is found by its start value. With no row, no evaluator or no permission, the
        // recording flag is reset and nothing starts; checkPermission also requests the
        // permission.
        val item = items.firstOrNull { it.start == start }
        val ise = mActivity.mIse
        if (item == null || ise == null || !checkPermission()) {
            mAdapter!!.isRecording = false
            return
        }
        pauseOriginal()
        recordItem = item
        item.updateProcess = false
        // Parameters are set before startEvaluating: US English sentence reading, complete result,
        // WAV written to the row's audioPlayPath for later playback.
        ise.setParameter("language", "en_us")
        ise.setParameter("category", "read_sentence")
        ise.setParameter("result_level", "complete")
        ise.setParameter("audio_format", "wav")
        ise.setParameter("ise_audio_path", item.audioPlayPath)
        ise.startEvaluating(english, null, evaluatorListener)
    }

    override fun onClickRecordFinish(audioPath: String) {
        // Ends the recording; the score arrives later through evaluatorListener.
        mActivity.mIse?.stopEvaluating()
    }

    override fun onPlayRecord() {
        pauseOriginal()
    }

    override fun onPlayRecordFinish(item: AudioEnglishChapterInfo) {
        notify(item)
    }

    override fun onFail(message: String) {
        showMessage(message)
    }

    /**
     * Each callback acts on recordItem and returns if there is none.
     */
    val evaluatorListener = object : EvaluatorListener {
        override fun onVolumeChanged(volume: Int, data: ByteArray?) {
            val item = recordItem ?: return
            item.recordVolume = volume
            item.updateVolume = true
            notify(item)
        }

        // While the evaluator scores, the recording flag and volume meter turn off, and the row
        // shows its evaluating state from zero progress.
        override fun onEndOfSpeech() {
            val item = recordItem ?: return
            mAdapter!!.isRecording = false
            item.updateVolume = false
            // the progress part of the row shows "联网测评中" meanwhile
            item.updateProcess = true
            item.playProcess = 0f
            item.isEvaluating = true
            notify(item)
        }

        override fun onResult(result: EvaluatorResult, isLast: Boolean) {
            val item = recordItem ?: return
            // Only the last result is used; ended clears the row's flags before the score is read.
            if (!isLast) return
            ended(item)
            val score = SpeechEvaluationMgr.getScore(result.resultString)
            // A negative score shows the no-score toast and saves nothing.
            if (score < 0) {
                showMessage(mActivity.getString(R.string.cp_no_score))
                return
            }
            item.recordFs = score
            // Example key: title "Lesson" and start "12" give "Lesson12".
            SharedPreferencesHelper.getInstance(mActivity).setValue(mActivity.articleTitle + item.start, score)
            // originalEnglish keeps the plain sentence, so later evaluations and saves use it
            // rather than the spanned text shown in the row.
            val english = item.originalEnglish ?: item.english
            SpeechEvaluationMgr.saveResult(english, mActivity.articleTitle, result.resultString)
            val spanned = SpeechEvaluationMgr.getSpannedSentence(english, mActivity.articleTitle)
            if (spanned.isNotEmpty()) {
                item.originalEnglish = english
                item.english = spanned
            }
            // the row plays the recording once it is shown again
            mAdapter!!.audioIsFinish = true
        }

        override fun onError(error: SpeechError) {
            // Clears the row's recording state, then shows the SDK's error text.
            recordItem?.let { ended(it) }
            showMessage(error.errorDescription)
        }
    }

    /**
     * Resets all recording and evaluating flags on the row and redraws it.
     */
    private fun ended(item: AudioEnglishChapterInfo) {
        mAdapter!!.isRecording = false
        item.updateVolume = false
        item.updateProcess = false
        item.isEvaluating = false
        notify(item)
    }

    /**
     * Stops the adapter's player and gives the service back the mode saved in prefs, replacing 评测.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mAdapter?.stopPlayer()
        mActivity.mBindService?.updateMode(SharedPreferencesHelper.getInstance(mActivity).getValue("mode"))
    }
}
