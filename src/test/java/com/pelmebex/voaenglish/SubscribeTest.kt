/*
 * Robolectric tests that drive the home screen (MainActivity) and the subscribe screen
 * (SubscribeActivity), checking the order of the home tabs as publishers are subscribed and
 * unsubscribed, and what happens when a tag is tapped (it jumps to a tab or opens
 * SubscribeTemporaryActivity). Each test starts with no publisher subscribed in TabDataManager and
 * opens the home screen through subscribeScreen before anything else. It then reads tabs() after
 * every change. tabs() returns only once the pager holds a different adapter than at the previous
 * read, so each read must follow something that rebuilds the pager, such as back().
 */
package com.pelmebex.voaenglish

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.pelmebex.voaenglish.audio.ui.activity.SubscribeTemporaryActivity
import com.pelmebex.voaenglish.launch.ui.adapter.MainAdapter
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.pelmebex.voaenglish.main.ui.activity.SubscribeActivity
import com.pelmebex.voaenglish.manager.TabDataManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SubscribeTest {
    /**
     * Set by subscribeScreen; every helper that touches the home screen reads it, so
     * subscribeScreen must run first in each test.
     */
    private lateinit var home: ActivityController<MainActivity>

    @Before
    fun start() {
        Stub.start()
        consented()
        // the subscriptions live in a process-wide manager
        listOf("", "voaspecial", "voastandard").forEach { TabDataManager.getInstance().removeSubscribe(it) }
    }

    @After
    fun stop() = tearDown()

    /**
     * The adapter returned by the previous tabs() call; it starts as null, so the first call
     * accepts any adapter.
     */
    private var shown: Any? = null

    /** The tabs, once the home screen shows a new set. */
    private fun tabs(): List<String> {
        val pager = home.get().findViewById<ViewPager2>(R.id.main_viewpager)
        // Identity (!==) rather than non-null is what makes a later read wait for the rebuilt tab
        // set instead of returning the old adapter that is still in place after back().
        waitFor("tabs") { pager.adapter != null && pager.adapter !== shown }
        shown = pager.adapter
        // mData order is the tab order, read as names, e.g. ["voaspecial", "voastandard",
        // "favorite"].
        return (pager.adapter as MainAdapter).mData.map { it.name }
    }

    /** The home screen, and the subscribe screen it opens on the first visit. */
    private fun subscribeScreen(): SubscribeActivity {
        home = open(MainActivity::class.java)
        // On the first visit the home screen starts the subscribe screen by itself; next picks up
        // that started activity.
        val subscribe = next(home.get(), SubscribeActivity::class.java)
        // The publisher list has loaded once the row named VOA常速 exists.
        waitFor("publishers") { subscribe.text(R.id.subscribe_name_tv, "VOA常速") != null }
        return subscribe
    }

    /**
     * Rows share the same view id, so the exact text is what tells them apart; the result is null
     * when no such label is shown.
     */
    private fun Activity.text(id: Int, text: String): TextView? =
        window.decorView.all(TextView::class.java).firstOrNull { it.id == id && it.text == text }

    /** Taps the 订阅 / 退订 button of a publisher's row. */
    private fun Activity.toggle(publisher: String) {
        var row = text(R.id.subscribe_name_tv, publisher)!! as View
        // Climbs from the name label to the nearest ancestor holding a subcribe_btn, i.e. the
        // publisher's row; the !! on the line above fails the test if the publisher is not listed.
        while (row.findViewById<View>(R.id.subcribe_btn) == null) row = row.parent as View
        row.findViewById<View>(R.id.subcribe_btn).performClick()
        waitFor("rows") { true }
    }

    private fun back(from: Activity) {
        from.finish()
        // The home controller is walked through pause, stop, restart, start and resume as if the
        // user had returned from the finished screen, which gives the home screen the chance to
        // rebuild its tabs.
        home.pause().stop().restart().start().resume()
    }

    @Test
    fun subscribingAndUnsubscribingChangeTheTabs() {
        val subscribe = subscribeScreen()
        assertEquals(listOf("voaspecial", "voastandard", "favorite"), tabs())
        // As the next assertion shows, the VOA常速 row controls the voaspecial tab.
        subscribe.toggle("VOA常速")
        back(subscribe)
        assertEquals(listOf("voastandard", "favorite"), tabs())

        // On later visits the subscribe screen is reached through vsev_add.
        home.get().findViewById<View>(R.id.vsev_add).performClick()
        val again = next(home.get(), SubscribeActivity::class.java)
        waitFor("publishers") { again.text(R.id.subscribe_name_tv, "VOA常速") != null }
        again.toggle("VOA常速")
        back(again)
        // Subscribing again puts voaspecial back in first place, so the tab order does not depend
        // on when a publisher was subscribed.
        assertEquals(listOf("voaspecial", "voastandard", "favorite"), tabs())
    }

    @Test
    fun aTagJumpsToItsTabOrOpensTheTemporaryList() {
        TabDataManager.getInstance().addSubscribe("voastandard")
        val subscribe = subscribeScreen()
        assertEquals(listOf("voastandard", "favorite"), tabs())
        waitFor("tags") { subscribe.text(R.id.item_tab_tv, "文化") != null }
        (subscribe.text(R.id.item_tab_tv, "文化")!!.parent as View).performClick()
        val tagPager = home.get().window.decorView.all(ViewPager2::class.java).single { it.id == R.id.main_secondary_vp }
        assertEquals(2, tagPager.currentItem) // after "全部" and "World"

        waitFor("tags") { subscribe.text(R.id.item_tab_tv, "健康") != null }
        (subscribe.text(R.id.item_tab_tv, "健康")!!.parent as View).performClick()
        // This tag has no tab on the home screen, so the subscribe screen starts
        // SubscribeTemporaryActivity, which is titled VOA慢速 and already on the tag's page (index
        // 2).
        val temporary = next(subscribe, SubscribeTemporaryActivity::class.java)
        assertEquals("VOA慢速", temporary.binding.titleTv.text)
        assertEquals(2, temporary.binding.subAct.mainSecondaryVp.currentItem)
    }

    @Test
    fun theTemporaryListStaysWhenTheDeviceIsRotated() {
        TabDataManager.getInstance().addSubscribe("voastandard")
        val subscribe = subscribeScreen()
        waitFor("tags") { subscribe.text(R.id.item_tab_tv, "健康") != null }
        (subscribe.text(R.id.item_tab_tv, "健康")!!.parent as View).performClick()
        // The controller is built from the started intent (open, not next) so that
        // configurationChange can be called on it.
        val temporary = open(SubscribeTemporaryActivity::class.java, shadowOf(subscribe).nextStartedActivity)
        // +land adds the landscape qualifier before the configuration change is applied.
        RuntimeEnvironment.setQualifiers("+land")
        temporary.configurationChange()
        assertFalse(temporary.get().isFinishing)
        assertEquals("VOA慢速", temporary.get().binding.titleTv.text)
    }
}
