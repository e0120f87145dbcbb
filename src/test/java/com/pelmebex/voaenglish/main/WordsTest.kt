/*
 * Checks the word book screen. Two words are stored through DbUtil as TranslateInfo JSON,
 * WordsActivity must list both, clicking a row must open TranslateActivity with that word, and
 * each delete button must remove its word from the list and the database until the empty image
 * shows. shown and row find the views by id among the recycler's TextViews, so they depend on the
 * item layout's ids and nesting.
 */
package com.pelmebex.voaenglish.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.all
import com.pelmebex.voaenglish.audio.ui.activity.TranslateActivity
import com.pelmebex.voaenglish.main.ui.activity.WordsActivity
import com.valtalia.database.utils.DbUtil
import com.valtalia.net.model.TranslateInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WordsTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    private fun WordsActivity.shown(): List<String> {
        // Posted list updates, such as those after a delete click, run before the list is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Only TextViews with the id tv_word count; other text in a row is ignored.
        return binding.rvContent.all(TextView::class.java).filter { it.id == R.id.tv_word }.map { it.text.toString() }
    }

    /**
     * The row is taken as the parent of the word's parent, which must hold rl_word and tv_delete.
     */
    private fun WordsActivity.row(word: String): View =
        binding.rvContent.all(TextView::class.java).first { it.id == R.id.tv_word && it.text == word }.parent.parent as View

    @Test
    fun listsSavedWordsOpensOneAndDeletesThem() {
        for (word in listOf("peace", "freedom")) {
            // Only word_name is set; the current time is stored with each word.
            DbUtil.insertWord(ctx, Gson().toJson(TranslateInfo().apply { word_name = word }), System.currentTimeMillis())
        }
        val words = Robolectric.buildActivity(WordsActivity::class.java).setup().get()
        // Compared as a set, since the order of the list is not checked.
        assertEquals(setOf("peace", "freedom"), words.shown().toSet())

        words.row("peace").findViewById<View>(R.id.rl_word).performClick()
        val opened = shadowOf(words).nextStartedActivity
        assertEquals(TranslateActivity::class.java.name, opened.component?.className)
        // The word travels as a Serializable extra under "info".
        assertEquals("peace", (opened.getSerializableExtra("info") as TranslateInfo).word_name)

        words.row("peace").findViewById<View>(R.id.tv_delete).performClick()
        assertEquals(listOf("freedom"), words.shown())
        // The delete also reaches the database, not only the list.
        assertEquals(1, DbUtil.getWords(ctx).size)

        words.row("freedom").findViewById<View>(R.id.tv_delete).performClick()
        // The result is unused; the call is made for the looper idling inside shown.
        words.shown()
        assertEquals(View.VISIBLE, words.binding.ivEmpty.visibility)
    }
}
