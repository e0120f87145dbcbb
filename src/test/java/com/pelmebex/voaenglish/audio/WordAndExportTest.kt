/*
 * Drives AudioActivity through a PlayerTest instance used as a helper: setUp opens the first
 * article and pumps until its audio is initialised, and tearDown hands clean-up back to
 * PlayerTest. The tests cover a tapped word (pause, TranslateActivity, word book, resume at the
 * word's time), an unknown word, the favourite button and its stored list, the PDF written after a
 * PrintEvent, and the rate prompt shown once when the player is left. Commands reach the player
 * service as started services, so commandsDone pumps until none is queued before the service's
 * state is asserted.
 */
package com.pelmebex.voaenglish.audio

import android.os.Looper
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.audio.ui.activity.AudioActivity
import com.pelmebex.voaenglish.audio.ui.activity.TranslateActivity
import com.pelmebex.voaenglish.consented
import com.pelmebex.voaenglish.dialog.PdfOutDialog
import com.pelmebex.voaenglish.dialog.PraiseDialog
import com.pelmebex.voaenglish.event.PrintEvent
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.pelmebex.voaenglish.manager.FavoriteManager
import com.pelmebex.voaenglish.model.FavoriteModel
import com.valtalia.database.utils.DbUtil
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Word look-up and word book, favourites, the PDF of an article and the rate prompt, from the player. */
@RunWith(RobolectricTestRunner::class)
class WordAndExportTest {
    /**
     * PlayerTest's own setUp and tearDown are called by hand, so its articles, service and list of
     * opened activities serve these tests too.
     */
    private val p = PlayerTest()
    private lateinit var player: AudioActivity

    @Before
    fun setUp() {
        p.setUp()
        player = p.open(p.articles[0])
        // No test begins before the player reports its audio as initialised.
        p.pump { player.isInitAudioPlay }
    }

    @After
    fun tearDown() = p.tearDown()

    @Test
    fun tappedWordShowsItsMeaningAndAddGoesToTheWordBookThenPlaybackGoesOnFromTheWord() {
        // Playback must be running first, so that the pause checked below comes from the look-up.
        p.pump { p.service.isMediaPlaying() }
        // the word ends half-way through the playing sentence
        player.mvpView.translate("Flower", 0.5)
        p.pump { shadowOf(player).peekNextStartedActivity() != null }
        commandsDone()
        // The player pauses while the look-up screen is open.
        assertFalse(p.service.isMediaPlaying())
        // Taking the started request out of the queue keeps its intent, which is handed back below
        // through receiveResult.
        val request = shadowOf(player).nextStartedActivityForResult
        val words = Robolectric.buildActivity(TranslateActivity::class.java, request.intent).setup().get()
        // The tapped "Flower" is shown lower-cased.
        assertEquals("flower", words.binding.tvEnglish.text.toString())
        words.findViewById<android.view.View>(com.pelmebex.voaenglish.R.id.tv_add).performClick()
        assertTrue(words.isFinishing)
        // single() also fails if adding stored no word or more than one.
        assertTrue(DbUtil.getWords(words).single().desc.contains("开花"))

        // The sentence at curPosition is read before the result returns, since resuming may move
        // the player on.
        val sentence = player.mvpView.mAdapter!!.getItem(player.curPosition)!!.audioEnglishChapterInfo!!
        // TranslateActivity's own result code goes back to the player, which is what makes it
        // resume.
        shadowOf(player).receiveResult(request.intent, shadowOf(words).resultCode, null)
        commandsDone()
        assertTrue(p.service.isMediaPlaying())
        // The word's time is taken as the sentence's mid-point: a sentence from 1000 to 3000 ms
        // gives 2000, and the playhead must then lie within 2000..2500, leaving 500 ms for
        // playback after the resume.
        val word = (sentence.startTime + sentence.endTime) / 2
        assertTrue(p.service.mMediaPlayer.currentPosition.toDouble() in word..word + 500)
    }

    /** Every command sent to the player service has reached it. */
    private fun commandsDone() = p.pump { shadowOf(player.application).peekNextStartedService() == null }

    @Test
    fun unknownWordShowsNotFound() {
        // "qwzx" is expected to have no entry; the position 0.0 plays no part in the check.
        player.mvpView.translate("qwzx", 0.0)
        p.pump { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("未查到单词~", ShadowToast.getTextOfLatestToast())
        // Besides the toast, no look-up screen may have been started.
        assertNull(shadowOf(player).nextStartedActivity)
    }

    @Test
    fun favouriteButtonAddsAndRemoves() {
        val info = p.articles[0]
        player.binding.favoriteBtn.performClick()
        // Both the button's state and the stored list are checked; a new FavoriteModel reads the
        // list from storage, not from the player.
        assertTrue(player.binding.favoriteBtn.isSelected)
        // the saved list, as the next start reads it
        assertEquals(listOf(info.data.url), FavoriteModel().getVoaInfos().map { it.data.url })
        player.binding.favoriteBtn.performClick()
        // After the second click neither the manager nor the button may report the article as a
        // favourite.
        assertFalse(FavoriteManager.instance.isFavorited(info) || player.binding.favoriteBtn.isSelected)
        assertTrue(FavoriteModel().getVoaInfos().isEmpty())
    }

    @Test
    fun printSavesTheServersPdfAndOffersToOpenIt() {
        // The event goes through the default EventBus, with no view of the player touched.
        EventBus.getDefault().post(PrintEvent())
        p.pump { ShadowDialog.getLatestDialog() is PdfOutDialog }
        val dir = File(player.getExternalFilesDir("")!!.path, "voaenglish")
        // The file is looked for under the app's external files directory in "voaenglish";
        // single() requires exactly one PDF there, and its length must be above zero.
        assertTrue(dir.listFiles()!!.single { it.name.endsWith(".pdf") }.length() > 0)
    }

    @Test
    fun ratePromptShowsOnceAfterThePlayerIsLeft() {
        consented()
        // Binding AudioPlayService now yields p.service's binder, so the home screen binds to the
        // same service instance the player uses.
        shadowOf(player.application).setComponentNameAndServiceForBindService(
            android.content.ComponentName(player, com.pelmebex.voaenglish.audio.ui.service.AudioPlayService::class.java), p.service.onBind(null))
        // Kept in p.opened so that PlayerTest's tearDown also closes the home screen.
        Robolectric.buildActivity(MainActivity::class.java).setup().also { p.opened.add(it) }
        // opened[0] is the player from setUp; taking it through pause, stop and destroy is what
        // counts as leaving the player.
        p.opened.removeAt(0).pause().stop().destroy()
        // Work posted while the player closed runs here, and the prompt is expected once it has.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog() is PraiseDialog)
        // The "isShowPraise" flag records that the prompt was shown.
        assertTrue(SharedPreferencesHelper.getInstance(player).getBoolValue("isShowPraise"))
        ShadowDialog.getLatestDialog().dismiss()
        val again = p.open(p.articles[1])
        // The second player is found by identity among the opened controllers, so only it is
        // destroyed.
        p.opened.removeAt(p.opened.indexOfFirst { it.get() === again }).pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // Counting every PraiseDialog shown during the test: leaving a second player must not show
        // another.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is PraiseDialog })
    }
}
