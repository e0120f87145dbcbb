/*
 * Builds the daily sign-in summary screen for TodaySignActivity. It wires three buttons that each
 * close the activity: one first opens the share screen, and one posts a GotoMenu event. It also
 * marks every stored sign-in day on the calendar and reads today's and this month's study time
 * from SharedPreferences. When today's minutes reach AudioActivity.TODAY_MT_LIMIT, it plays an
 * SVGA animation and flies an overlay view onto today's calendar cell. All views come from
 * mActivity.binding, so initView depends on the activity's binding and presenter already existing.
 */
package com.pelmebex.voaenglish.audio.frame.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.DateTimeUtil
import com.pelmebex.common.utils.PixelsUtil
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.ui.activity.AudioActivity
import com.pelmebex.voaenglish.audio.ui.activity.JingtingShareActivity
import com.pelmebex.voaenglish.audio.ui.activity.TodaySignActivity
import com.pelmebex.voaenglish.databinding.ActivityTodaySignBinding
import com.pelmebex.voaenglish.manager.SignInManager
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.prolificinteractive.materialcalendarview.CalendarDay
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.concurrent.TimeUnit

class TodaySignView(val mActivity: TodaySignActivity) : BaseMvpView {
    override fun initView() {
        StatusBarUtil.setStatus(true, mActivity, R.color.white)
        mActivity.presenter.initData()
        val calendarView = mActivity.binding.calendarView
        mActivity.binding.todaySignShareBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                JingtingShareActivity.newInstance(mActivity)
                mActivity.finish()
            }

        })
        mActivity.binding.todaySignFinishBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mActivity.finish()
                // GotoMenu is posted on the default EventBus for subscribers outside this screen,
                // and the screen closes either way.
                EventBus.getDefault().post(GotoMenu())
            }

        })
        mActivity.binding.signCheckCloseBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mActivity.finish()
            }

        })

        // Each date in signDayList is selected, so a date listed twice is simply selected again.
        for (day in SignInManager.getInstance().signDayList) {
            calendarView.setDateSelected(day, true)
        }
        // Both keys join a current day or month time value with PRE_DAKA, so each day and month
        // keeps its own stored total.
        val today = SharedPreferencesHelper.getInstance(mActivity)
                .getLong(
                    DateTimeUtil.getCurrentTime() + AudioActivity.PRE_DAKA)
        val month = SharedPreferencesHelper.getInstance(mActivity)
                .getLong(
                    DateTimeUtil.getCurrentMonthTime() + AudioActivity.PRE_DAKA)
        // toMinutes truncates, so 659999 ms gives 10 minutes, and 600000 ms also gives 10.
        val mt = TimeUnit.MILLISECONDS.toMinutes(today)
        val md = TimeUnit.MILLISECONDS.toMinutes(month)
        // Both animations play only when today's minutes are at or above the limit; otherwise the
        // label is set to say today's study is not finished.
        if (mt >= AudioActivity.TODAY_MT_LIMIT) {
            playSvgaAnim()
            playSignAnim()
        } else {
            mActivity.binding.signFinishTv.text = "今日学习未完成"
        }
        mActivity.binding.todayStudyTv.text = mt.toString() + "分"
        // The month total in minutes goes into todayArticleTv.
        mActivity.binding.todayArticleTv.text = md.toString() + "分"
        // If signData or its data is null, the total falls back to 0 days.
        mActivity.binding.todayNumTv.text =
            (SignInManager.getInstance().signData?.data?.totalSignInTimes ?: 0).toString() + "天"
    }

    /**
     * Decodes lines.svga from assets, and the callback builds the drawable once decoding
     * completes; onError is empty, so a failed decode leaves svgaView unchanged.
     */
    fun playSvgaAnim() {
        val parser = SVGAParser(mActivity)
        parser.decodeFromAssets(
            "lines.svga",
            object : SVGAParser.ParseCompletion {
                override fun onError() {
                }

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val drawable = SVGADrawable(videoItem)
                    mActivity.binding.svgaView.setImageDrawable(drawable)
                    mActivity.binding.svgaView.startAnimation()
                }
            },
            object : SVGAParser.PlayCallback {
                override fun onPlay(file: List<File>) {

                }

            })
    }

    /**
     * The 100 ms postDelayed runs the body after initView returns, and the sizes and positions of
     * dayView and animView are read at that point.
     */
    fun playSignAnim() {
        mActivity.binding.calendarView.postDelayed(object : Runnable {
            override fun run() {
                val day = CalendarDay.today()
                val dayView = mActivity.binding.calendarView.getDayView(day)
                val firstAnim =
                    ObjectAnimator.ofFloat(mActivity.binding.animView, View.ALPHA, 0f, 1f);
                // The scale ends at the cell-to-overlay size ratio; for example, a 120 px cell and
                // a 360 px overlay scale X from 1 to 0.333.
                val secondAnim = ObjectAnimator.ofFloat(
                    mActivity.binding.animView,
                    View.SCALE_X,
                    1f,
                    dayView.width.toFloat() / mActivity.binding.animView.width
                );
                val threeAnim = ObjectAnimator.ofFloat(
                    mActivity.binding.animView,
                    View.SCALE_Y,
                    1f,
                    dayView.height.toFloat() / mActivity.binding.animView.height
                )
                val xAnim = ObjectAnimator.ofFloat(
                    mActivity.binding.animView,
                    View.X,
                    mActivity.binding.animView.getX(),
                    dayView.getX() - PixelsUtil.dp2px(96f)
                )
                val yAnim = ObjectAnimator.ofFloat(
                    mActivity.binding.animView,
                    View.Y,
                    mActivity.binding.animView.getY(),
                    dayView.getY() + PixelsUtil.dp2px(213f)
                )
                // All five animators run together over 500 ms, so the fade, shrink and move finish
                // at the same time.
                val animSet = AnimatorSet()
                animSet.playTogether(firstAnim, secondAnim, threeAnim, xAnim, yAnim)
                animSet.setDuration(500)

                animSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    // The end and cancel callbacks do the same work, so today's cell is checked
                    // and the overlay hidden even if the animation is cancelled.
                    override fun onAnimationEnd(animation: Animator) {
                        dayView.setChecked(true)
                        mActivity.binding.animView.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        dayView.setChecked(true)
                        mActivity.binding.animView.visibility = View.GONE
                    }

                    override fun onAnimationStart(animation: Animator) {
                        mActivity.binding.animView.visibility = View.VISIBLE
                    }

                })
                animSet.start()
            }

        }, 100)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {

    }
}
