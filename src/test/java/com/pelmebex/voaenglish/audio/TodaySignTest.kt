/*
 * Checks the daily sign-in screen under Robolectric. It seeds the day's and the month's listening
 * time in shared preferences, signs in through SignInManager and waits for the returned count,
 * then opens the home screen and TodaySignActivity and reads the checked calendar day and the
 * three figures. Clicking the finish button must close the sign screen and leave the home
 * fragment's menu showing, so the home activity has to exist before the sign screen is built.
 * Stub.start and Stub.stop bracket each test.
 */
package com.pelmebex.voaenglish.audio

import com.pelmebex.common.utils.DateTimeUtil
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.Stub
import com.pelmebex.voaenglish.audio.ui.activity.AudioActivity
import com.pelmebex.voaenglish.audio.ui.activity.TodaySignActivity
import com.pelmebex.voaenglish.consented
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.pelmebex.voaenglish.main.ui.fragment.VoaSpecialEnglishFragment
import com.pelmebex.voaenglish.manager.SignInManager
import com.pelmebex.voaenglish.waitFor
import com.prolificinteractive.materialcalendarview.CalendarDay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TodaySignTest {
    @Before
    fun start() = Stub.start()

    @After
    fun stop() = Stub.stop()

    @Test
    fun showsTheSignedDaysAndMinutesAndFinishOpensTheMenu() {
        consented()
        // the listening time as the player service keeps it (ms per day and per month)
        val prefs = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication())
        // The key is today's time plus AudioActivity.PRE_DAKA; 16 * 60_000 ms is 16 minutes, which
        // the screen is expected to show as "16分".
        prefs.setValue(DateTimeUtil.getCurrentTime() + AudioActivity.PRE_DAKA, 16 * 60_000L)
        // The month's key holds 40 * 60_000 ms, so 40 minutes, expected as "40分".
        prefs.setValue(DateTimeUtil.getCurrentMonthTime() + AudioActivity.PRE_DAKA, 40 * 60_000L)
        SignInManager.getInstance().sign()
        // sign() answers asynchronously; waiting until totalSignInTimes is 1 keeps the "1天" check
        // below from racing the reply.
        waitFor("the sign-in") { SignInManager.getInstance().signBean?.data?.totalSignInTimes == 1 }

        // Built first so that the fragment whose menu the finish button opens already exists.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val sign = Robolectric.buildActivity(TodaySignActivity::class.java).setup().get()
        assertTrue(sign.binding.calendarView.getDayView(CalendarDay.today()).isChecked)
        assertEquals("16分", sign.binding.todayStudyTv.text)
        assertEquals("40分", sign.binding.todayArticleTv.text)
        assertEquals("1天", sign.binding.todayNumTv.text)

        sign.binding.todaySignFinishBtn.performClick()
        // The fragment is looked up by the tag "VoaSpecialEnglishFragment"; menu!! fails the test
        // if that fragment has no menu yet.
        val menu = (home.supportFragmentManager.findFragmentByTag("VoaSpecialEnglishFragment") as VoaSpecialEnglishFragment).menu
        assertTrue(menu!!.isMenuShowing())
        assertTrue(sign.isFinishing)
    }
}
