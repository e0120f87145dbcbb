/*
 * Robolectric tests of the intensive-listening screen JingtingActivity, reached the way a user
 * gets there: from the player, through the 精听 entry of the AudioProcessActivity panel and the
 * notice screen. listen() fetches the voaspecial feed, picks the first article with more than five
 * sentences, and returns the listening screen that the player starts. The tests check which words
 * are covered by CenterImageSpans at each difficulty, the dialog shown when leaving before five
 * sentences, and that five sentences record a sign-in whose totals reach JingtingShareActivity.
 * setUp replaces the default EventBus and sets isFirstInJTV before any screen opens.
 */
package com.pelmebex.voaenglish.audio

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.text.Spanned
import com.google.gson.Gson
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.Stub
import com.pelmebex.voaenglish.audio.frame.presenter.AudioPresenter
import com.pelmebex.voaenglish.audio.ui.activity.AudioActivity
import com.pelmebex.voaenglish.audio.ui.activity.AudioProcessActivity
import com.pelmebex.voaenglish.audio.ui.activity.JingtingActivity
import com.pelmebex.voaenglish.audio.ui.activity.JingtingNoticeActivity
import com.pelmebex.voaenglish.audio.ui.activity.JingtingShareActivity
import com.pelmebex.voaenglish.audio.ui.widget.CenterImageSpan
import com.pelmebex.voaenglish.consented
import com.pelmebex.voaenglish.event.JingTingSettingDiffEvent
import com.pelmebex.voaenglish.manager.SignInManager
import com.pelmebex.voaenglish.next
import com.pelmebex.voaenglish.open
import com.pelmebex.voaenglish.waitFor
import com.valtalia.net.model.VoaInfo
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Intensive listening: opened from the player's panel, five sentences sign the day. */
@RunWith(RobolectricTestRunner::class)
class JingtingTest {
    @Before
    fun start() {
        Stub.start()
        // Reflection sets EventBus's defaultInstance to null, so getDefault() builds a fresh bus
        // and screens from earlier tests no longer receive this test's events.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        consented()
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).setValue("isFirstInJTV", true)
    }

    /**
     * Set by listen(); its title + "TJ" is the preference key checked after five sentences.
     */
    private lateinit var info: VoaInfo

    @After
    fun stop() = com.pelmebex.voaenglish.tearDown()

    /** The player of the first article, its panel's 精听 entry, the notice: the listening screen. */
    private fun listen(): JingtingActivity {
        val feed = OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${Stub.port}/api/v2/feed?publisher=voaspecial").build()).execute()
        info = Gson().fromJson(feed.body()!!.string(), Array<VoaInfo>::class.java)
            .first { AudioPresenter.getListChapter(RuntimeEnvironment.getApplication(), it.data.text).size > 5 }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AudioActivity.newInstance(host, info.data.title, info.data.image.url, info.data.image.url, info.data.url,
                info.data.text, info, false, 1)
        val player = next(host, AudioActivity::class.java)
        // The panel is opened on its own rather than through an intent; tapping its jingtingRl
        // starts JingtingNoticeActivity.
        val panel = open(AudioProcessActivity::class.java).get()
        panel.binding.jingtingRl.performClick()
        next(panel, JingtingNoticeActivity::class.java).findViewById<android.view.View>(com.pelmebex.voaenglish.R.id.notice_tv).performClick()
        // The listening screen is started by the player, so it is taken from the player's started
        // activities, not from the notice's.
        return next(player, JingtingActivity::class.java)
    }

    private fun hidden(jt: JingtingActivity): List<String> {
        val text = jt.binding.jingtingTv.text as Spanned
        // The hidden words are the text ranges under each CenterImageSpan, returned in getSpans
        // order.
        return text.getSpans(0, text.length, CenterImageSpan::class.java).map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
    }

    @Test
    fun hiddenWordsFollowTheDifficulty() {
        val jt = listen()
        val words = jt.presenter.english.split(" ")
        // At the starting difficulty, only words of 5 to 9 characters are covered: "people" (6) is
        // hidden, while "the" (3) and "information" (11) stay visible.
        assertEquals(words.filter { it.length in 5..9 }, hidden(jt))
        // Posting 困难 on the fresh bus switches the difficulty, after which every word is covered.
        EventBus.getDefault().post(JingTingSettingDiffEvent("困难"))
        assertEquals(words, hidden(jt))
    }

    @Test
    fun fiveSentencesSignTheDayAndTheShareScreenShowsTheTotals() {
        val jt = listen()
        jt.binding.leaveBtn.performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("完成五个句子才能打卡哦", shadowOf(ask).title)
        // The positive button dismisses the dialog and keeps the screen open.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(jt.isFinishing)

        // Cleared so that the wait below sees only a sign-in made during this test.
        SignInManager.getInstance().signBean = null
        // Four taps move from the first sentence to the fifth, so the progress reads 5/getSize().
        repeat(4) { jt.binding.nextLl.performClick() }
        assertEquals("5/${JingtingActivity.getSize()}", jt.binding.progressTv.text.toString())
        assertTrue(SharedPreferencesHelper.getInstance(jt).getBoolean(info.data.title + "TJ", false))
        // The sign-in is done asynchronously; the Stub reply has to report a total of 1.
        waitFor("the sign-in") { SignInManager.getInstance().signBean?.data?.totalSignInTimes == 1 }
        // Tapping next continues until the screen starts another activity, which is the share
        // screen.
        while (shadowOf(jt).peekNextStartedActivity() == null) jt.binding.nextLl.performClick()
        val share = next(jt, JingtingShareActivity::class.java)
        // After the single sign-in, both leijiTv and lianxuTv show 1.
        assertEquals("1", share.binding.leijiTv.text.toString())
        assertEquals("1", share.binding.lianxuTv.text.toString())

        // Once signed, leaving finishes the screen without asking.
        jt.binding.leaveBtn.performClick()
        assertTrue(jt.isFinishing)
    }

    @Test
    fun leavingEarlyAsksFirst() {
        val jt = listen()
        // The back key raises the same dialog as leaveBtn.
        jt.onBackPressed()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("完成五个句子才能打卡哦", shadowOf(ask).title)
        assertFalse(jt.isFinishing)
        // The negative button finishes the screen, but only after the looper runs the click.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(jt.isFinishing)
    }
}
