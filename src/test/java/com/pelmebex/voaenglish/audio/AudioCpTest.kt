/*
 * Robolectric tests of the pronunciation-scoring screen AudioCpActivity, reached either directly
 * through newInstance or from the player's tvPc entry. setUp makes every media file report 10,000
 * ms, replaces the microphone with a sine tone, routes RxJava's computation scheduler to a
 * TestScheduler that listen advances, and fetches the voaspecial feed over HTTP. The tests pump
 * the shared AudioPlayService until it plays, tap views in the first sentence's row, and then
 * check playback positions, the recorded file, the stored score, the coloured words and the
 * permission request. tearDown runs the shared teardown, destroys the service and resets the
 * RxJava hooks, in that order.
 */
package com.pelmebex.voaenglish.audio

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import com.google.gson.Gson
import com.iflytek.cloud.EvaluatorResult
import com.pelmebex.common.base.adapter.DataBindingViewHolder
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.Stub
import com.pelmebex.voaenglish.consented
import com.pelmebex.voaenglish.listenFor
import com.pelmebex.voaenglish.onNetwork
import com.pelmebex.voaenglish.pumpService
import com.pelmebex.voaenglish.audio.ui.activity.AudioActivity
import com.pelmebex.voaenglish.audio.ui.activity.AudioCpActivity
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService
import com.pelmebex.voaenglish.databinding.ItemVoaCpBinding
import com.pelmebex.voaenglish.next
import com.pelmebex.voaenglish.open
import com.pelmebex.voaenglish.waitFor
import com.valtalia.net.model.VoaInfo
import com.yhd.mediaplayer.MediaPlayerHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import kotlin.math.sin

/** Pronunciation scoring, with the stand-in server's first article (10 s of audio, 3 sentences). */
@RunWith(RobolectricTestRunner::class)
class AudioCpTest {
    /**
     * A getter, so each read returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Computation-scheduler timers are queued here and only fire when listen advances this clock.
     */
    private val ticks = TestScheduler()
    private lateinit var service: AudioPlayService
    private lateinit var article: VoaInfo

    @Before
    fun setUp() {
        Stub.start()
        service = consented()
        // Must be installed before any screen creates an Rx timer, or that timer would run on the
        // real computation scheduler.
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        // MediaInfo(10_000, 0) gives every media source a duration of 10,000 ms and a preparation
        // delay of 0 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        // the microphone: a tone, 1/10 s a read
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(a: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Each read blocks for 20 ms of real time before filling the buffer.
                Thread.sleep(20)
                // Sample i is 8000·sin(i/4): i=0 gives 0 and i=6 gives 7979, so the recorder gets
                // a loud signal that is not zero.
                for (i in 0 until size) a[offset + i] = (8000 * sin(i / 4.0)).toInt().toShort()
                // Reports the whole request as read, so every read yields exactly size samples.
                return size
            }
        })
        onNetwork()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The feed is fetched with a plain OkHttp client straight from the Stub port; the !! on
        // body() fails setup if the response carries no body.
        val feed = OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${Stub.port}/api/v2/feed?publisher=voaspecial").build()).execute()
        article = Gson().fromJson(feed.body()!!.string(), Array<VoaInfo>::class.java)[0]
    }

    @After
    fun tearDown() {
        // Written fully qualified because the unqualified name would resolve to this class's own
        // tearDown.
        com.pelmebex.voaenglish.tearDown()
        service.onDestroy()
        RxJavaPlugins.reset()
    }

    private fun openCp(): AudioCpActivity {
        // A bare Activity acts as the launcher; newInstance starts AudioCpActivity from it, and
        // next turns that intent into the screen.
        val host = open(Activity::class.java).get()
        // image.url fills both image arguments of newInstance.
        article.data.run { AudioCpActivity.newInstance(host, title, image.url, image.url, url, text) }
        return next(host, AudioCpActivity::class.java)
    }

    private fun pump(done: () -> Boolean) = pumpService(service, done)

    private fun listen(done: () -> Boolean) = listenFor(ticks, done)

    private fun row(cp: AudioCpActivity) =
            (cp.binding.rvContent.findViewHolderForAdapterPosition(0) as DataBindingViewHolder<*>).binding as ItemVoaCpBinding

    /** Records the first sentence (read aloud until the evaluator reports the volume). */
    private fun record(): AudioCpActivity {
        val cp = openCp()
        // Playback must already be running before the record button is tapped.
        pump { service.isMediaPlaying() }
        row(cp).rlRecord.performClick()
        // Parsed as (recordVolume ?: 0) > 0, so a missing record item counts as silence and the
        // wait goes on.
        waitFor("the voice") { cp.mvpView.recordItem?.recordVolume ?: 0 > 0 }
        // The second tap on the same button stops the recording.
        row(cp).rlRecord.performClick()
        waitFor("the recording") { !cp.mvpView.mAdapter!!.isRecording }
        // The file must be longer than 44 bytes, so a file holding no more than a short header
        // fails.
        assertTrue(File(cp.mvpView.recordItem!!.audioPlayPath).length() > 44)
        return cp
    }

    @Test
    fun theScoringTabOfThePlayerPlaysASentenceUpToItsEnd() {
        val host = open(Activity::class.java).get()
        article.data.run { AudioActivity.newInstance(host, title, image.url, image.url, url, text, article, false, 1) }
        val player = next(host, AudioActivity::class.java)
        player.binding.tvPc.performClick()
        val cp = next(player, AudioCpActivity::class.java)
        pump { service.isMediaPlaying() }
        // Advancing the Rx clock until the service stops shows that the screen ends the sentence
        // by itself.
        listen { !service.isMediaPlaying() }
        val end = cp.stopTime
        // Playback must halt between stopTime and 400 ms after it; with a stopTime of 3000,
        // positions 3000 to 3400 pass.
        assertTrue(service.mMediaPlayer.currentPosition in end..end + 400)

        // rlVideoPlay restarts the sentence from its beginning (under 500 ms) and stops again at
        // the same end.
        row(cp).rlVideoPlay.performClick()
        pump { service.isMediaPlaying() }
        assertTrue(service.mMediaPlayer.currentPosition < 500)
        listen { !service.isMediaPlaying() }
        assertTrue(service.mMediaPlayer.currentPosition in end..end + 400)
    }

    @Test
    fun whatTheEvaluatorReportsIsKeptForTheSentenceAndShown() {
        val cp = record()
        // the test plays the evaluation engine's part: a bad first word, a good second one
        val (w1, w2) = cp.mvpView.recordItem!!.english.split(" ")
        val words = "<word content=\"$w1\" total_score=\"2.0\"/><word content=\"$w2\" total_score=\"4.5\"/>"
        // The result reaches the listener directly with isLast true; the XML carries a chapter
        // total and one total_score per word.
        cp.mvpView.evaluatorListener.onResult(EvaluatorResult(
                "<xml_result><read_sentence><rec_paper><read_chapter total_score=\"4.25\">$words</read_chapter></rec_paper></read_sentence></xml_result>"), true)
        shadowOf(Looper.getMainLooper()).idle()
        // A chapter total of 4.25 is stored as 85, i.e. 4.25 × 20, under the key made of the
        // article title followed by the sentence start.
        assertEquals(85f, SharedPreferencesHelper.getInstance(app).getFloat(article.data.title + cp.mvpView.recordItem!!.start, -1f))
        assertEquals("85分", row(cp).tvFs.text.toString())
        assertEquals(View.VISIBLE, row(cp).tvFs.visibility)
        // The word scored 2.0 is wrapped in #E53935 and the one scored 4.5 in #43A047, in the
        // sentence's HTML.
        assertTrue(cp.mvpView.recordItem!!.english.startsWith("<font color=\"#E53935\">$w1</font> <font color=\"#43A047\">$w2</font> "))
    }

    @Test
    fun onesOwnRecordingPlaysBack() {
        val cp = record()
        row(cp).rlMyselfPlay.performClick()
        // Your own recording plays through MediaPlayerHelper's player while the article service
        // stays stopped.
        assertTrue(MediaPlayerHelper.getInstance().mediaPlayer.isPlaying)
        assertEquals(false, service.isMediaPlaying())
    }

    @Test
    fun withoutTheRecordPermissionItIsAskedFor() {
        // Denying here overrides the grant made in setUp.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val cp = openCp()
        // Merely opening the screen without the permission must request RECORD_AUDIO, and only
        // that.
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), shadowOf(cp).lastRequestedPermission.requestedPermissions)
    }
}
