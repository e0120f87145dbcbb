/*
 * Runs the listening-practice screen for JingtingActivity: it wires the play, next, menu and leave
 * buttons, and it redraws the progress bar and the current sentence. Playback commands go out as
 * ServiceEvent codes on EventBus. The next-sentence callback and the subscribed handlers feed
 * results back into the shared presenter state (english, sNumber, shared) and into this view's
 * isPlaying and isEasy flags. initView registers this object on the bus, and onDestroy unregisters
 * it, so the two calls must stay paired with the activity lifecycle.
 */
package com.pelmebex.voaenglish.audio.frame.view

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.common.utils.PixelsUtil
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.ui.activity.JingtingActivity
import com.pelmebex.voaenglish.audio.ui.activity.JingtingSettingActivity
import com.pelmebex.voaenglish.audio.ui.activity.JingtingShareActivity
import com.pelmebex.voaenglish.audio.ui.widget.CenterImageSpan
import com.pelmebex.voaenglish.databinding.ActivityJingtingBinding
import com.pelmebex.voaenglish.event.JingTingSettingDiffEvent
import com.pelmebex.voaenglish.event.JingTingSettingEvent
import com.pelmebex.voaenglish.event.JingtingFinishEvent
import com.pelmebex.voaenglish.event.JingtingNextPlayEvent
import com.pelmebex.voaenglish.event.ServiceEvent
import com.pelmebex.voaenglish.manager.SignInManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class JingtingView (val mActivity: JingtingActivity): BaseMvpView{
    val wordH = PixelsUtil.dp2px(8f)
    val wordOffset = PixelsUtil.dp2px(-8f)
    val wordCharWidth = PixelsUtil.dp2px(8f)
    /**
     * Starts true. The play button flips it after posting 3 when playing (pause) or 4 otherwise
     * (resume), and the finish and next-play events set it directly, so the icon stays in step
     * with what the player reports.
     */
    var isPlaying = true
    /**
     * Null until the first difficulty event arrives. setWords treats null as easy, because it
     * passes isEasy != false, and both inequality checks in onJingTingSettingDiffEvent pass on
     * null, so the first event always rebuilds the words.
     */
    var isEasy:Boolean? = null

    override fun initView() {
        AppUtil.saveRegisterEventBus(this)
        mActivity.presenter.initData()
        mActivity.binding.leaveBtn.setOnClickListener { mActivity.finish() }
        mActivity.binding.playLl.setOnClickListener {
            if(isPlaying){
                EventBus.getDefault().post(ServiceEvent(3))
                mActivity.binding.playIv.setImageResource(R.mipmap.ic_play_w)
            }else{
                EventBus.getDefault().post(ServiceEvent(4))
                mActivity.binding.playIv.setImageResource(R.mipmap.ic_pause_w)
            }
            isPlaying = !isPlaying
        }
        mActivity.binding.menuLayoutIv.setOnClickListener{ JingtingSettingActivity.newInstance(mActivity) }
        mActivity.binding.nextLl.setOnClickListener {
            // Code 1 requests the next sentence. The callback receives the sentence text, or null
            // when there is none left, which switches the screen to its finished state and opens
            // sharing.
            EventBus.getDefault().post(
                ServiceEvent(
                    1
                ) { s ->
                    if (s == null) {
                        mActivity.binding.goodFinishTv.visibility = View.VISIBLE
                        val params = mActivity.binding.progressingV.layoutParams
                        if (params != null) {
                            (params as RelativeLayout.LayoutParams).addRule(
                                RelativeLayout.START_OF, R.id.progress_tv
                            )
                        }
                        mActivity.binding.secondCheckIv.setImageResource(R.mipmap.ic_finish)
                        mActivity.binding.jingtingNextTv.text = "分享"
                        mActivity.presenter.shared = true
                        JingtingShareActivity.newInstance(mActivity)
                    } else {
                        mActivity.presenter.english = s
                        mActivity.presenter.sNumber = mActivity.presenter.sNumber + 1
                        // The equality test makes this block run once, on the step from 4 to 5
                        // sentences: it marks the first checkpoint, saves the mask and signs in.
                        if (mActivity.presenter.sNumber == 5) {
                            setNumber()
                            mActivity.binding.firstCheckIv.setImageResource(R.mipmap.ic_finish)
                            mActivity.saveMask()
                            SignInManager.getInstance().sign()
                        } else {
                            setNumber()
                        }
                        setWords()
                    }
                })
        }
        // The settings screen opens automatically only on the first visit, because the flag is
        // stored right after the screen opens.
        if(!SharedPreferencesHelper.getInstance(mActivity)
                .getBoolValue("isFirstInJTV")){
            JingtingSettingActivity.newInstance(mActivity)
            SharedPreferencesHelper.getInstance(mActivity)
                    .setValue("isFirstInJTV", true)
        }
        // Posting defers the work until progressBg has been laid out and its width is known. The
        // first checkpoint is placed at half the bar minus 20dp, which matches the half-bar point
        // for 5 sentences in setNumber.
        mActivity.binding.progressBg.post {
            val firstCheckParams = mActivity.binding.firstCheckIv.layoutParams
            if(firstCheckParams != null){
                (firstCheckParams as ViewGroup.MarginLayoutParams).leftMargin = mActivity.binding.progressBg.width / 2 -  PixelsUtil.dp2px(20f)
                mActivity.binding.firstCheckIv.layoutParams = firstCheckParams
            }
            setNumber()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        AppUtil.saveUnregisterEventBus(this)
    }

    /**
     * For example, with getSize() = 10, sNumber 3 gives 3/5*0.5 = 0.3, and sNumber 7 gives 0.5 +
     * 2*0.5/5 = 0.7. Any count at or past the size gives 1 and marks the second checkpoint
     * finished. The width is taken from measuredWidth, so a call made before layout yields zero.
     */
    private fun setNumber(){
        mActivity.binding.progressTv.text = "${mActivity.presenter.sNumber}/${JingtingActivity.getSize()}"
        val params = mActivity.binding.progressingV.layoutParams
        if(params != null){
            // The first half of the bar covers the first 5 sentences, the second half the rest
            val w = if(JingtingActivity.getSize() <= mActivity.presenter.sNumber){
                1f
            }else{
                if(mActivity.presenter.sNumber <= 5){
                    mActivity.presenter.sNumber / 5f * 0.5f
                }else{
                    0.5f + ((mActivity.presenter.sNumber - 5) * 0.5f) / (JingtingActivity.getSize() - 5)
                }
            }
            if(w == 1f){
                mActivity.binding.secondCheckIv.setImageResource(R.mipmap.ic_finish)
            }
            params.width = (mActivity.binding.progressBg.measuredWidth * w).toInt()
            mActivity.binding.progressingV.layoutParams = params
        }
    }

    private fun setWords() {
        // The sentence is split on single spaces, so repeated spaces produce empty words. Each
        // call creates fresh beans, which discards any words the user revealed earlier.
        val split = mActivity.presenter.english.split(" ")
        val wordBeans = ArrayList<WordBean>()
        for (s in split) {
            val bean = WordBean(s)
            bean.check(isEasy != false)
            wordBeans.add(bean)
        }
        resetWords(wordBeans)
    }

    /**
     * Rebuilds the whole text from the bean list on every call. A shown word is followed by one
     * space and a hidden word by two. A hidden word keeps its characters but gets an image span
     * drawn over them, plus a clickable span that reveals it.
     */
    fun resetWords(wordBeans: ArrayList<WordBean>) {
        val spannableStringBuilder = SpannableStringBuilder()
        for (bean in wordBeans) {
            if (bean.isShow) {
                spannableStringBuilder.append(bean.word).append(" ")
            } else {
                val spannableString = SpannableString(bean.word)
                val drawable = mActivity.resources.getDrawable(R.drawable.hide_word)
                // The placeholder is 8dp wide per character, so a 5-letter word gets 40dp. Because
                // wordOffset is -8dp, it spans 0 to 16dp vertically.
                drawable.setBounds(
                    0,
                    -wordH - wordOffset,
                    wordCharWidth * bean.word.length, wordH - wordOffset
                )
                spannableString.setSpan(
                    CenterImageSpan(drawable),
                    0,
                    bean.word.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // The click changes the shared bean and re-renders the same list, so
                        // revealed words stay visible until setWords replaces the list.
                        bean.isShow = true
                        resetWords(wordBeans)
                    }
                }, 0, bean.word.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                spannableStringBuilder.append(spannableString).append("  ")
            }
        }
        // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
        mActivity.binding.jingtingTv.movementMethod = LinkMovementMethod.getInstance()
        mActivity.binding.jingtingTv.text = spannableStringBuilder
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJingTingSettingEvent(event: JingTingSettingEvent) {
        // A plain settings event is passed to the difficulty handler, so both event types follow
        // the same path.
        onJingTingSettingDiffEvent(JingTingSettingDiffEvent(event.diff))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJingtingFinishEvent(event: JingtingFinishEvent) {
        // Playback ended on its own, so the button returns to the play icon, and the next tap
        // posts the resume code.
        isPlaying = false
        mActivity.binding.playIv.setImageResource(R.mipmap.ic_play_w)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJingTingSettingDiffEvent(event: JingTingSettingDiffEvent) {
        // Only the exact literal selects easy mode; every other diff value, null included, is
        // treated as not easy. The words are rebuilt only when the mode actually changes.
        if ("容易" == event.diff) {
            if (isEasy != true) {
                isEasy = true
                setWords()
            }
        } else {
            if (isEasy != false) {
                isEasy = false
                setWords()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJingtingNextPlayEvent(event: JingtingNextPlayEvent) {
        // A new sentence started playing, so the button shows pause, and the next tap posts the
        // pause code.
        isPlaying = true
        mActivity.binding.playIv.setImageResource(R.mipmap.ic_pause_w)
    }
}
