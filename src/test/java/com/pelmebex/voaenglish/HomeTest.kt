package com.pelmebex.voaenglish

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonParser
import com.pelmebex.voaenglish.launch.ui.adapter.MainAdapter
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.pelmebex.voaenglish.main.ui.adapter.VoaSpecialEnglishAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @After
    fun stop() = Stub.stop()

    private fun tabs(home: MainActivity): List<String> {
        val pager = home.findViewById<ViewPager2>(R.id.main_viewpager)
        waitFor("tabs") { pager.adapter != null }
        return (pager.adapter as MainAdapter).mData.map { it.name }
    }

    private fun home() = consented().let { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    @Test
    fun tabsFollowTheServerAndItsCacheWhenItIsDown() {
        Stub.start()
        assertEquals(listOf("voaspecial", "voastandard", "favorite"), tabs(home()))
        Stub.stop()
        assertEquals(listOf("voaspecial", "voastandard", "favorite"), tabs(home()))
    }

    @Test
    fun aListLoadsItsFirstPageThenTheNext() {
        // 12 articles of voaspecial: a page of 10, then 2
        val dir = Files.createTempDirectory("feed")
        for (f in listOf("publishers.json", "app.json", "words.json")) Files.copy(Paths.get("stubs/data", f), dir.resolve(f))
        val articles = JsonParser.parseString(Files.readString(Paths.get("stubs/data/articles.json"))).asJsonArray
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
        assertEquals(listOf(109, 108), adapter.itemList.take(2).map { it.id })
        list.scrollBy(0, 100000)
        waitFor("the next page") { adapter.itemCount == 12 }
        assertEquals(listOf(2, 1), adapter.itemList.drop(10).map { it.id })
    }
}
