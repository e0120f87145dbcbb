/*
 * Drives a playback mode by polling a KSYMediaPlayer every 100 ms. On each tick, on the main
 * thread, it checks how close the position is to a sentence or track end. It then loops a
 * sentence, repeats it a counted number of times, moves to the next item, rewinds, or just reports
 * progress. startTimer stores the callback, service and mode in fields and replaces any earlier
 * poll; each tick reads those fields again, so a later change to mMode takes effect on the next
 * tick. Sentence bounds and the last known position are shared through AudioInitUtil.
 * normalResetMediaTime adds the elapsed wall time to the service's daily and monthly usage
 * counters.
 */
package com.pelmebex.voaenglish.audio.ui.service

import android.content.Context
import com.ksyun.media.player.KSYMediaPlayer
import com.pelmebex.voaenglish.event.JingtingFinishEvent
import com.valtalia.base.utils.AlertUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class ProcessManager {

    /**
     * Set by startTimer and read again by each tick through this, so replacing them changes the
     * running poll.
     */
    var mAudioCallBack: AudioPlayService.AudioCallBack? = null
    /**
     * The active interval subscription; it is disposed before a new one starts, and by the "顺序"
     * mode at the end of a track.
     */
    var timer: Disposable? = null
    var mService: AudioPlayService? = null
    var mMode: String? = null

    /**
     * Reports progress and adds listening time: the wall time since lastResetMediaTime goes into
     * both counters. saveSignTime runs only when the whole-minute count changes; for example,
     * 119,950 ms plus a 100 ms tick gives 120,050 ms, so myTodayMinute goes from 1 to 2 and is
     * saved once.
     */
    private fun normalResetMediaTime(mMediaPlayer: KSYMediaPlayer) {
        AudioInitUtil.curPosition = mMediaPlayer.currentPts
        if (mAudioCallBack != null) {
            mAudioCallBack!!.resetMediaTime(mMediaPlayer.currentPts, mMediaPlayer.duration)
        }
        if (mService != null) {
            val nowResetMediaTime = System.currentTimeMillis()
            mService!!.myTodayUseTime += nowResetMediaTime - mService!!.lastResetMediaTime
            mService!!.myMonthUseTime += nowResetMediaTime - mService!!.lastResetMediaTime
            mService!!.lastResetMediaTime = nowResetMediaTime
            if (mService!!.myTodayMinute != TimeUnit.MILLISECONDS.toMinutes(mService!!.myTodayUseTime).toInt()) {
                mService!!.myTodayMinute = TimeUnit.MILLISECONDS.toMinutes(mService!!.myTodayUseTime).toInt()
                mService!!.saveSignTime()
            }
        }
    }


    /**
     * Inside run, mMediaPlayer and seekTo are the service's own members; the player is paused and
     * its position recorded before the seek back to the sentence start.
     */
    private fun seekToSentenceStart(mService: AudioPlayService) = mService.run {
        mMediaPlayer?.pause()
        AudioInitUtil.curPosition = mMediaPlayer!!.currentPts
        seekTo(AudioInitUtil.singleSentenceStartTime)
    }

    /**
     * True once the position is within 150 ms of a known sentence end; an end time of zero or less
     * means no sentence bound is set. The 150 ms margin is wider than the 100 ms poll, so a tick
     * falls inside it.
     */
    private fun isAtSentenceEnd(mMediaPlayer: KSYMediaPlayer?): Boolean {
        return AudioInitUtil.singleSentenceEndTime > 0 && mMediaPlayer!!.currentPosition >= AudioInitUtil.singleSentenceEndTime - 150
    }

    fun startTimer(context: Context, mMediaPlayer: KSYMediaPlayer?, service: AudioPlayService?, mode: String?, opl: PlayerOperateListener, audioCallBack: AudioPlayService.AudioCallBack?, mCurNotifyData: AudioPlayInfo?) {
        mAudioCallBack = audioCallBack
        mService = service
        mMode = mode
        timer?.dispose()
        // Polls every 100 ms until disposed. The previous timer is disposed first so only one poll
        // drives the player. The ticks are handled on the main thread, where the player and the
        // screens' callbacks live.
        timer = Observable.interval(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext(Consumer {
            // Acts only while playing and not exactly at the track's duration.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying && mMediaPlayer.currentPosition != mMediaPlayer.duration) {
                when (mMode) {
                    "1次", "2次", "3次", "4次", "5次" -> {
                        // Counted repeat: with playCounts at 3 the sentence is heard three times.
                        // Each end seeks back and decrements the count to 2, then 1, and the end
                        // seen at 1 pauses and signals the finish to both the callback and the
                        // EventBus.
                        val mService = this.mService
                        if (mService == null) return@Consumer
                        // The end is either the sentence bound or a point within 150 ms of the
                        // service's durProgress.
                        if (isAtSentenceEnd(mMediaPlayer) || mService.durProgress - mMediaPlayer.currentPosition <= 150) {
                            if (mService.playCounts - 1 == 0) {
                                mMediaPlayer.pause()
                                mAudioCallBack?.jingtingFinish()
                                EventBus.getDefault().post(JingtingFinishEvent())
                                return@Consumer
                            }
                            seekToSentenceStart(mService)
                            mService.playCounts -= 1
                        } else {
                            normalResetMediaTime(mMediaPlayer)
                        }
                    }
                    "单句", "无限循环" -> {
                        // Loops one sentence: reaching 50 ms before the sentence end, or else 50
                        // ms before the track end, pauses and seeks back to the sentence start
                        // through the listener.
                        if (mMediaPlayer.currentPts >= AudioInitUtil.singleSentenceEndTime - 50 && AudioInitUtil.singleSentenceEndTime > 0) {
                            mMediaPlayer.pause()
                            AudioInitUtil.curPosition = mMediaPlayer.currentPts
                            opl.seekTo(AudioInitUtil.singleSentenceStartTime)
                        } else if (mMediaPlayer.duration - mMediaPlayer.currentPts <= 50) {
                            mMediaPlayer.pause()
                            AudioInitUtil.curPosition = mMediaPlayer.currentPts
                            opl.seekTo(AudioInitUtil.singleSentenceStartTime)
                        } else {
                            normalResetMediaTime(mMediaPlayer)
                        }
                    }
                    "顺序" -> {
                        // Near the track end this stops playback and plays the item that follows
                        // the current one in AudioPlayService.voainfos. If the current item is
                        // last or not found, it shows a toast and resets the reported progress to
                        // zero.
                        val mAudioCallBack = this.mAudioCallBack
                        if (mAudioCallBack != null) {
                            if (mMediaPlayer.duration - mMediaPlayer.currentPts <= 150) {
                                // Ends this poll first, so the end handling runs only once for
                                // this track.
                                timer?.dispose()
                                opl.stopPlay()
                                val voainfos = AudioPlayService.voainfos
                                var lastFinish = false
                                if (voainfos != null) {
                                    for (voaInfo in voainfos) {
                                        if (lastFinish) {
                                            opl.playNewInfo(mAudioCallBack, voaInfo)
                                            return@Consumer
                                        }
                                        // Marks the match so that the next pass of the loop plays
                                        // the following item.
                                        if (AudioPlayInfo.equals(voaInfo, mCurNotifyData)) {
                                            lastFinish = true
                                        }
                                    }
                                }
                                // Queues the toast as a separate task on the main thread.
                                AndroidSchedulers.mainThread().createWorker().schedule {
                                    AlertUtil.showDeftToast(context, "已是当前频道最后一篇文章")
                                }
                                AudioInitUtil.curPosition = 0
                                mAudioCallBack.resetMediaTime(0, 0)
                            } else {
                                normalResetMediaTime(mMediaPlayer)
                            }
                        }
                    }
                    "评测" -> {
                        // Near the end this rewinds to 0. Otherwise it reports the current
                        // chapter's endTime instead of the track duration, and only when
                        // curChapter is a valid index into listChapter.
                        val mAudioCallBack = this.mAudioCallBack
                        if (mAudioCallBack != null) {
                            if (mMediaPlayer.duration - mMediaPlayer.currentPts <= 150) {
                                AudioInitUtil.curPosition = 0
                                opl.seekTo(0)
                                mAudioCallBack.resetMediaTime(0, mMediaPlayer.duration)
                            } else {
                                AudioInitUtil.curPosition = mMediaPlayer.currentPts
                                val listChapter = mCurNotifyData?.listChapter
                                if (listChapter != null && mAudioCallBack.curChapter < listChapter.size)
                                    mAudioCallBack.resetMediaTime(mMediaPlayer.currentPts, listChapter[mAudioCallBack.curChapter].endTime.toLong())
                            }
                        }
                    }
                    else -> {
                        // Any other mode, including a null mMode, rewinds to 0 within 150 ms of
                        // the end instead of stopping.
                        val mAudioCallBack = this.mAudioCallBack
                        if (mAudioCallBack != null) {
                            if (mMediaPlayer.duration - mMediaPlayer.currentPts <= 150) {
                                AudioInitUtil.curPosition = 0
                                opl.seekTo(0)
                                mAudioCallBack.resetMediaTime(0, mMediaPlayer.duration)
                            } else {
                                normalResetMediaTime(mMediaPlayer)
                            }
                        }
                    }
                }
            }
        }).subscribe()
    }

}
