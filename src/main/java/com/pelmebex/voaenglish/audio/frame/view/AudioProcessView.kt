/*
 * Builds and drives the playback settings panel shown by AudioProcessActivity. It fills the
 * panel's labels from SharedPreferencesHelper, recolors the panel for night mode, and opens a QMUI
 * single-choice dialog for each setting. Every dialog writes the chosen label back to the
 * preference key it read, then announces the change, either through AudioProcessObservable with a
 * numeric code or through EventBus events for text size and the stop timer. The stop timer is
 * shared with AudioPlayService through its static timeAlive and timerDownListener, and countdown
 * ticks come back through onNewTime. Speed, text size and language choices close the activity,
 * while mode and timer choices update the panel in place.
 */
package com.pelmebex.voaenglish.audio.frame.view

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.ui.activity.AudioProcessActivity
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService
import com.pelmebex.voaenglish.audio.ui.service.TimerDownListener
import com.pelmebex.voaenglish.event.ChangeTextSizeEvent
import com.pelmebex.voaenglish.event.SetStopTimerEvent
import com.pelmebex.voaenglish.main.observable.AudioProcessData
import com.pelmebex.voaenglish.main.observable.AudioProcessObservable
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.valtalia.base.utils.StatusBarUtil2

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

/**
 * Holds the activity for its whole life and reaches every widget through mActivity.binding; while
 * registered it also receives the service's countdown ticks.
 */
class AudioProcessView(var mActivity: AudioProcessActivity) : BaseMvpView,
    TimerDownListener {
    override fun initView() {
        // This registration on a static field is cleared in onDestroy, so the service does not
        // keep a reference to this view after the activity is destroyed.
        AudioPlayService.timerDownListener = this
        // Seconds left on the stop timer; zero or less means no timer is running, and the timer
        // label then keeps its layout text.
        var timeAlive = AudioPlayService.timeAlive
        setDarkMode()
        if (timeAlive > 0) {
            mActivity.binding.timerTv.text = getTimeTxt(timeAlive)
        }
        // Sizes the window to fill the screen in both directions before the status bar is made
        // transparent.
        mActivity.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)

        StatusBarUtil2.setTransparentForWindow(mActivity)
        StatusBarUtil2.addTranslucentView(mActivity, 0)
        // A saved 1.5f shows as "1.5x"; any value not above zero falls back to "1.0x".
        var speed: Float =
            SharedPreferencesHelper.getInstance(mActivity).getFloat("speed")
        if (speed > 0) {
            mActivity.binding.tvSpeed.text = speed.toString() + "x"
        } else {
            mActivity.binding.tvSpeed.text = "1.0x"
        }
        var language: CharSequence? =
            SharedPreferencesHelper.getInstance(mActivity).getValue("language")

        // An empty or missing language falls back to "中英文", which is the first language dialog
        // item and also gets the combined icon in processLanguageImg.
        if (TextUtils.isEmpty(language)) {
            mActivity.binding.tvLanguage.text = "中英文"
        } else {
            mActivity.binding.tvLanguage.text = language
        }
        var currentTextSize: CharSequence? =
            SharedPreferencesHelper.getInstance(mActivity).getValue("textsize")
        if (TextUtils.isEmpty(currentTextSize)) {
            mActivity.binding.tvZtdx.text = "中"
        } else {
            mActivity.binding.tvZtdx.text = currentTextSize
        }
        // setMode sets both the mode icon and its label; processLanguageImg sets only the language
        // icon, because the language text was already set above.
        setMode()
        processLanguageImg()
        if (!mActivity.isJingTinged()) {
            mActivity.binding.jingtingFinishIv.visibility = View.GONE
        }
    }

    /**
     * Runs only when the app is not in light theme, so in light theme the layout's own colors
     * stay. Labels get color_e6, value texts get color_mode_txt, icons get a color_e6 tint and
     * dividers get the night line color.
     */
    private fun setDarkMode() {
        if (!MvpBaseActivity.isLight) {
            mActivity.binding.llBottom.setBackgroundResource(R.drawable.bg_audio_process_n)
            mActivity.binding.printTv.setTextColor(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.printCpTv.setTextColor(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.languageTv.setTextColor(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.modeTv.setTextColor(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.timeTv.setTextColor(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.ztdxTv.setTextColor(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.speedTv.setTextColor(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.tvZtdx.setTextColor(mActivity.resources.getColor(R.color.color_mode_txt))
            mActivity.binding.tvSpeed.setTextColor(mActivity.resources.getColor(R.color.color_mode_txt))
            mActivity.binding.timerTv.setTextColor(mActivity.resources.getColor(R.color.color_mode_txt))
            mActivity.binding.tvMode.setTextColor(mActivity.resources.getColor(R.color.color_mode_txt))
            mActivity.binding.tvLanguage.setTextColor(mActivity.resources.getColor(R.color.color_mode_txt))
            mActivity.binding.printIv.setColorFilter(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.jingtingIv.setColorFilter(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.ivLanguage.setColorFilter(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.languageBackIv.setColorFilter(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.ivMode.setColorFilter(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.languageBackIv2.setColorFilter(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.languageBackIv3.setColorFilter(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.languageBackIv4.setColorFilter(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.languageBackIv5.setColorFilter(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.ivTime.setColorFilter(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.ivSpeed.setColorFilter(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.ivZtdx.setColorFilter(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.printIv.setColorFilter(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.printIv.setColorFilter(mActivity.resources.getColor(R.color.color_e6))
            mActivity.binding.printLn.setBackgroundResource(R.color.color_line_night)
            mActivity.binding.topLn.setBackgroundResource(R.color.color_line_night)
            mActivity.binding.topLn2.setBackgroundResource(R.color.color_line_night)
            mActivity.binding.topLn3.setBackgroundResource(R.color.color_line_night)
            mActivity.binding.topLn4.setBackgroundResource(R.color.color_line_night)
            mActivity.binding.topLn5.setBackgroundResource(R.color.color_line_night)
            mActivity.binding.topLn6.setBackgroundResource(R.color.color_line_night)
        }
    }

    companion object {
        /**
         * Mode labels in dialog order; setMode's when branches match these same strings, so
         * renaming one means changing both places.
         */
        fun getProcessModes(): Array<String> {
            return arrayOf("单篇", "单句", "顺序")
        }
    }

    /**
     * Clears the service's listener, and runs only if this view has been added as an observer of a
     * lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        AudioPlayService.timerDownListener = null
    }

    /**
     * Formats seconds as zero-padded minutes and seconds: 905 gives "15:05", and 3600 gives
     * "60:00" because minutes are never folded into hours. Zero or a negative value gives "未开启".
     */
    private fun getTimeTxt(timeAlive: Long): String {

        var timeText = "未开启"
        if (timeAlive > 0) {
            var minute = String.format("%02d", timeAlive / 60)
            var sec = String.format("%02d", timeAlive % 60)
            timeText = minute + ":" + sec
        }
        return timeText
    }

    /**
     * Opens the stop-timer dialog with the stored choice ticked, and starts, changes or stops the
     * timer when a different entry is picked.
     */
    fun processTimer() {

        var timer = SharedPreferencesHelper.getInstance(mActivity)
            .getValue("timer")
        if (TextUtils.isEmpty(timer)) {
            timer = "禁用"
        }else{
            // A stored duration whose countdown has already run out is treated as "禁用". Picking
            // that same duration again therefore counts as a change and restarts the timer.
            if ("禁用" != timer && AudioPlayService.timeAlive <=0){
                timer = "禁用"
            }
        }
        val items =
            arrayOf("禁用", "15分钟", "30分钟", "45分钟", "60分钟")
        val indexOf = items.indexOf(timer)
        // No dialog is shown over an activity that is already finishing; every dialog method below
        // repeats this check.
        if (mActivity.isFinishing) {
            return
        }
        QMUIDialog.CheckableDialogBuilder(mActivity)
            .setCheckedIndex(indexOf)
            .addItems(items) { dialog, which ->

                val text = items[which]
                // The label is saved even when it is unchanged; timer here holds the value worked
                // out when the dialog opened.
                SharedPreferencesHelper.getInstance(mActivity)
                    .setValue("timer", text)
                if (timer != text) {
                    setTimer(text)
                }
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * Maps a duration label to seconds, e.g. "30分钟" gives 1800. "禁用" or any other label keeps 0,
     * which shows "未开启" and posts SetStopTimerEvent(0).
     */
    private fun setTimer(mode: String) {
        var convertToSecond: Long = 0
        when (mode) {
            "15分钟" -> {
                convertToSecond = TimeUnit.MINUTES.toSeconds(15)
            }
            "30分钟" -> {
                convertToSecond = TimeUnit.MINUTES.toSeconds(30)
            }
            "45分钟" -> {
                convertToSecond = TimeUnit.MINUTES.toSeconds(45)
            }
            "60分钟" -> {
                convertToSecond = TimeUnit.MINUTES.toSeconds(60)
            }
        }
        mActivity.binding.timerTv.text = getTimeTxt(convertToSecond)
        EventBus.getDefault().post(SetStopTimerEvent(convertToSecond))
    }

    /**
     * Unlike the speed, text size and language dialogs, choosing a mode keeps the activity open
     * and redraws the mode row through setMode after saving.
     */
    fun processMode() {
        val mode = SharedPreferencesHelper.getInstance(mActivity)
            .getValue("mode")
        val items = getProcessModes()
        // No stored mode ticks the first item, "单篇", which setMode also shows for an empty value.
        var indexOf = 0
        if (!TextUtils.isEmpty(mode)) {
            indexOf = items.indexOf(mode)
        }
        if (mActivity.isFinishing) {
            return
        }
        QMUIDialog.CheckableDialogBuilder(mActivity)
            .setCheckedIndex(indexOf)
            .addItems(items) { dialog, which ->
                SharedPreferencesHelper.getInstance(mActivity)
                    .setValue("mode", items[which])
                // Code 2 is the one this class pairs with mode labels when notifying
                // AudioProcessObservable.
                AudioProcessObservable
                    .processAudio(AudioProcessData(2, items[which]))
                setMode()
                dialog.dismiss()
            }
            .create()
            .show()
    }

    fun setMode() {
        val mode = SharedPreferencesHelper.getInstance(mActivity)
            .getValue("mode")
        // A value outside the three labels and the empty string matches no branch, and leaves the
        // icon and text as they were.
        when (mode) {
            "单篇", "" -> {
                mActivity.binding.ivMode.setImageResource(R.drawable.ic_piece_24)
                mActivity.binding.tvMode.text = "单篇"
            }
            "单句" -> {
                mActivity.binding.ivMode.setImageResource(R.drawable.ic_sentence_24)
                mActivity.binding.tvMode.text = "单句"
            }
            "顺序" -> {
                mActivity.binding.ivMode.setImageResource(R.drawable.ic_ss_24)
                mActivity.binding.tvMode.text = "顺序"
            }
        }
    }

    /**
     * Only the icon is changed here. "中英文" and an empty value share the combined icon, and any
     * other value leaves the icon untouched.
     */
    fun processLanguageImg() {
        val mode = SharedPreferencesHelper.getInstance(mActivity)
            .getValue("language")
        when (mode) {
            "英文" -> mActivity.binding.ivLanguage.setBackgroundResource(R.drawable.ic_en_24)
            "中文" -> mActivity.binding.ivLanguage.setBackgroundResource(R.drawable.ic_cn_24)
            "" -> mActivity.binding.ivLanguage.setBackgroundResource(R.drawable.ic_ce_24)
            "中英文" -> mActivity.binding.ivLanguage.setBackgroundResource(R.drawable.ic_ce_24)
        }
    }

    fun processSpeed() {
        val items =
            arrayOf("1.0", "1.2", "1.5", "1.4", "2.0", "2.5")
        val speed = SharedPreferencesHelper.getInstance(mActivity)
            .getFloat("speed")
        var indexOf = 0
        // No stored speed (0) ticks "1.0", the speed the panel shows then.
        if (speed > 0) {
            // The stored float is matched through its text, so 1.5f matches "1.5" and 2.0f matches
            // "2.0"; every value this dialog saves comes from one of these strings.
            indexOf = items.indexOf(speed.toString())
        }
        if (mActivity.isFinishing) {
            return
        }
        QMUIDialog.CheckableDialogBuilder(mActivity)
            .setCheckedIndex(indexOf)
            .addItems(items) { dialog, which ->
                SharedPreferencesHelper.getInstance(mActivity)
                    .setValue(
                        "speed",
                        items[which].toFloat()
                    )
                // Code 4 carries the speed as the item text, not as the float saved above.
                AudioProcessObservable
                    .processAudio(AudioProcessData(4, items[which]))
                // The activity is finished before the dialog is dismissed, so the panel ends once
                // a speed is picked.
                mActivity.finish()
                dialog.dismiss()
            }
            .create()
            .show()
    }

    fun processTextSize() {
        // Items run from largest to smallest, so index 2 is "中".
        val items = arrayOf("特大", "大", "中", "小")
        val currentTextSize = SharedPreferencesHelper.getInstance(mActivity)
            .getValue("textsize")
        // No stored size ticks "中", the size the panel shows then.
        var indexOf = 2
        if (!TextUtils.isEmpty(currentTextSize)) {
            indexOf = items.indexOf(currentTextSize.toString())
        }
        if (mActivity.isFinishing) {
            return
        }
        QMUIDialog.CheckableDialogBuilder(mActivity)
            .setCheckedIndex(indexOf)
            .addItems(items) { dialog, which ->
                SharedPreferencesHelper.getInstance(mActivity)
                    .setValue("textsize", items[which])
                // Text size goes out as a ChangeTextSizeEvent on EventBus rather than through
                // AudioProcessObservable.
                EventBus.getDefault().post(ChangeTextSizeEvent(items[which]))
                mActivity.finish()
                dialog.dismiss()
            }
            .create()
            .show()
    }

    fun processLanguage() {
        val items = arrayOf("中英文", "中文", "英文")
        var currentLan: CharSequence? = SharedPreferencesHelper.getInstance(mActivity)
            .getValue("language")
        var indexOf = 0
        // A stored language ticks its own item; an empty value ticks "中英文", the label initView
        // shows in that case.
        if (!TextUtils.isEmpty(currentLan)) {
            indexOf = items.indexOf(currentLan)
        }

        if (mActivity.isFinishing) {
            return
        }
        QMUIDialog.CheckableDialogBuilder(mActivity)
            .setCheckedIndex(indexOf)
            .addItems(items) { dialog, which ->

                SharedPreferencesHelper.getInstance(mActivity)
                    .setValue("language", items[which])
                // Code 1 carries the language label. The panel closes right after, so its language
                // icon and text are not redrawn here.
                AudioProcessObservable
                    .processAudio(AudioProcessData(1, items[which]))
                mActivity.finish()
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * Receives the seconds left from AudioPlayService. View.post queues the text update on the
     * main thread, so the label is changed on the UI thread whichever thread delivers the tick.
     */
    override fun onNewTime(time: Long) {

        mActivity.binding.timerTv.post(object :Runnable{
            override fun run() {
                mActivity.binding.timerTv.text = getTimeTxt(time)
            }

        })
    }
}
