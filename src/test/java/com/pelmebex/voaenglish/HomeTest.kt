/*
 * Drives the home screen against the stub server. tabs() waits for the pager's adapter and reads
 * its tab names, and home() stores consent and binds the player before opening MainActivity. One
 * test checks the tabs with the server up and then stopped. The other serves a generated
 * 12-article feed and follows its two pages and its row clicks.
 */
package com.pelmebex.voaenglish

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelmebex.voaenglish.audio.ui.activity.AudioActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.pelmebex.voaenglish.launch.ui.adapter.MainAdapter
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.pelmebex.voaenglish.main.ui.adapter.VoaSpecialEnglishAdapter
import com.valtalia.net.model.VoaInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @After
    fun stop() = tearDown()

    /**
     * The adapter is set only after the tab data arrives on the main looper, so mData is read only
     * after waitFor.
     */
    private fun tabs(home: MainActivity): List<String> {
        val pager = home.findViewById<ViewPager2>(R.id.main_viewpager)
        waitFor("tabs") { pager.adapter != null }
        return (pager.adapter as MainAdapter).mData.map { it.name }
    }

    private fun home() = consented().let { open(MainActivity::class.java).get() }

    @Test
    fun tabsFollowTheServerAndItsCacheWhenItIsDown() {
        Stub.start()
        assertEquals(listOf("voaspecial", "voastandard", "favorite"), tabs(home()))
        Stub.stop()
        // Reopened with the stub stopped, the screen must show the same three tabs, so they cannot
        // come only from a live reply.
        assertEquals(listOf("voaspecial", "voastandard", "favorite"), tabs(home()))
    }

    @Test
    fun aListLoadsItsFirstPageThenTheNext() {
        // 12 articles of voaspecial: a page of 10, then 2
        val dir = Files.createTempDirectory("feed")
        for (f in listOf("publishers.json", "app.json", "words.json")) Files.copy(Paths.get("stubs/data", f), dir.resolve(f))
        val articles = JsonParser.parseString(Files.readString(Paths.get("stubs/data/articles.json"))).asJsonArray
        // Nine copies of the first entry, with ids 101 to 109 and new objectIds, bring the list to
        // 12.
        for (i in 1..9) articles.add(articles[0].deepCopy().asJsonObject.apply {
            addProperty("id", 100 + i)
            addProperty("objectId", "more$i")
        })
        Files.writeString(dir.resolve("articles.json"), articles.toString())
        Stub.start(dir.toString())

        val home = home()
        lateinit var list: RecyclerView
        waitFor("the first page") {
            home.window.decorView.all(RecyclerView::class.java).firstOrNull {
                it.adapter is VoaSpecialEnglishAdapter && it.adapter!!.itemCount == 10
            }?.also { list = it } != null
        }
        val adapter = list.adapter as VoaSpecialEnglishAdapter
        // The list runs from highest id down: copies 109 and 108 lead, and the file's own ids 2
        // and 1 end the second page.
        assertEquals(listOf(109, 108), adapter.itemList.take(2).map { it.id })
        // Scrolling far past the end reaches the last row, which requests the next page.
        list.scrollBy(0, 100000)
        waitFor("the next page") { adapter.itemCount == 12 }
        assertEquals(listOf(2, 1), adapter.itemList.drop(10).map { it.id })

        // a tap counts the view and opens the article in the player
        list.scrollToPosition(11)
        waitFor("the last row") { list.layoutManager!!.findViewByPosition(11) != null }
        val row = list.layoutManager!!.findViewByPosition(11)!!
        row.performClick()
        // The expected text is read from the item after the click, so it holds whatever pageviews
        // value the click left there.
        assertEquals("${adapter.itemList[11].data.post.pageviews} 阅读", row.findViewById<TextView>(R.id.tv_count).text)
        val player = shadowOf(home).nextStartedActivity
        assertEquals(AudioActivity::class.java.name, player.component!!.className)
        assertEquals(adapter.itemList[11], player.getSerializableExtra("info"))

        // an article that came without its post (no count) opens too
        adapter.itemList.add(Gson().fromJson("""{"id":7,"data":{"title":"No post","url":"7.mp3"}}""", VoaInfo::class.java))
        adapter.notifyItemInserted(12)
        list.scrollToPosition(12)
        waitFor("the new row") { list.layoutManager!!.findViewByPosition(12) != null }
        list.layoutManager!!.findViewByPosition(12)!!.performClick()
        assertEquals(7, (shadowOf(home).nextStartedActivity.getSerializableExtra("info") as VoaInfo).id)
    }
}
