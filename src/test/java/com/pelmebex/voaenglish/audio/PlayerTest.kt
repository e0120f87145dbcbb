/*
 * Robolectric tests of the article player AudioActivity, its settings panel, the home screen's
 * mini player and the AudioPlayService they all control. setUp starts an ApiServer on a free port
 * and points the app's API at it. It also routes Rx computation timers to a TestScheduler and
 * resets static playback state. It then simulates a connected mobile network with download
 * consent, fetches the voaspecial articles, and registers a Robolectric-built service so that
 * every bindService gets it. Tests open the player with open(), then alternate between pump, which
 * hands intents to the service and runs the main looper, and listen, which advances the Rx clock.
 * Every controller kept in opened is destroyed in tearDown before the service and the server stop.
 */
package com.pelmebex.voaenglish.audio

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.pelmebex.common.utils.DateTimeUtil
import com.pelmebex.common.utils.DoublePressed
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.all
import com.pelmebex.voaenglish.consented
import com.pelmebex.voaenglish.listenFor
import com.pelmebex.voaenglish.pumpService
import com.pelmebex.voaenglish.main.ui.activity.DownloadDialogActivity
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.pelmebex.voaenglish.audio.frame.presenter.AudioPresenter
import com.pelmebex.voaenglish.audio.ui.activity.AudioActivity
import com.pelmebex.voaenglish.audio.ui.activity.AudioCpActivity
import com.pelmebex.voaenglish.audio.ui.activity.AudioProcessActivity
import com.pelmebex.voaenglish.audio.ui.fragment.AudioYwFragment
import com.pelmebex.voaenglish.audio.ui.service.AudioInitUtil
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayInfo
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService
import com.pelmebex.voaenglish.main.frame.dialog.PlaylistDialog
import com.pelmebex.voaenglish.main.ui.PlayListView
import com.valtalia.net.ApiRequest
import com.valtalia.net.model.VoaInfo
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import stubserver.ApiServer
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The article player and the playback service, with the stand-in server's articles (10 s of audio each). */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val ticks = TestScheduler()
    /**
     * Controllers of every screen a test opens; tearDown pauses, stops and destroys each one.
     */
    internal val opened = ArrayList<ActivityController<*>>()
    internal lateinit var service: AudioPlayService
    internal lateinit var articles: List<VoaInfo>
    /**
     * The port returned by ApiServer.start; stop is called with the same value.
     */
    private var port = 0

    @Before
    fun setUp() {
        // Port 0 lets the server pick a free port, which start returns.
        port = ApiServer.start(0)
        // The app's API base URL is given through the KEY_API system property, ending in a slash.
        System.setProperty(ApiRequest.KEY_API, "http://127.0.0.1:$port/")
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        // a new EventBus.getDefault(): screens of earlier tests are still registered on the old one
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        // These fields are static and outlive a test, so they are reset to keep an earlier test's
        // playback state from carrying over.
        AudioInitUtil.curPosition = 0; AudioInitUtil.curPlayPath = ""
        AudioPlayService.voainfos = null; AudioPlayService.timeAlive = 0
        DoublePressed.onDoublePressed(true, 0)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network is a connected TYPE_MOBILE one; together with Agree4GDownload set to
        // "true" below, downloads proceed on mobile data. onMobileDataTheDownloadWaitsForConsent
        // clears that flag.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        SharedPreferencesHelper.getInstance(app).setValue("Agree4GDownload", "true")
        val feed = OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:$port/api/v2/feed?publisher=voaspecial").build()).execute()
        articles = Gson().fromJson(feed.body()!!.string(), Array<VoaInfo>::class.java).toList()
        service = Robolectric.buildService(AudioPlayService::class.java).create().get()
        // Any bindService to AudioPlayService's component receives this instance's binder, so the
        // screens and the tests share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioPlayService::class.java), service.onBind(null))
    }

    @After
    fun tearDown() {
        // Screens go first, then the service, the Rx hooks and the server.
        opened.forEach { it.pause().stop().destroy() }
        service.onDestroy()
        RxJavaPlugins.reset()
        ApiServer.stop(port)
    }

    /** Opens the player the way the app does (AudioActivity.newInstance). */
    internal fun open(info: VoaInfo): AudioActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AudioActivity.newInstance(host, info.data.title, info.data.image.url, info.data.image.url, info.data.url,
                info.data.text, info, false, 1)
        // The player is built from the intent that newInstance started, the same path the app
        // takes.
        val controller = Robolectric.buildActivity(AudioActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        opened.add(controller)
        return controller.get()
    }

    /** Hands started intents to the service and runs the main looper until done() (downloads run on their own thread). */
    internal fun pump(done: () -> Boolean) = pumpService(service, done)

    private fun listen(done: () -> Boolean) = listenFor(ticks, done)

    /**
     * The sentence list parsed from the article text; the player's list shows these after one
     * header item.
     */
    private fun chapters(info: VoaInfo) = AudioPresenter.getListChapter(app, info.data.text)

    @Test
    fun articleListsItsSentencesAndHighlightsThePlayingOne() {
        val info = articles[0]
        val player = open(info)
        val count = chapters(info).size
        // One header plus one item per sentence, e.g. 3 sentences give 4 items.
        assertEquals(1 + count, player.binding.rvContent.adapter!!.itemCount)
        pump { service.isMediaPlaying() }
        // Playback runs until 300 ms past the start of the second sentence (index 1).
        listen { service.mMediaPlayer.currentPosition > chapters(info)[1].startTime + 300 }
        val playing = player.mvpView.mAdapter!!.getItems().drop(1).map { it.audioEnglishChapterInfo!!.play }
        // Only the second sentence is flagged as playing, e.g. for 3 sentences [false, true,
        // false]; curPosition 2 is its adapter position after the header.
        assertEquals(listOf(false, true) + List(count - 2) { false }, playing)
        assertEquals(2, player.curPosition)
    }

    @Test
    fun aTextEndingInALineBreakListsItsSentencesInTheOriginalTextTabThePlayerAndScoring() {
        val info = articles[0]
        val count = chapters(info).size
        // The count is taken before the trailing "\r\n" is appended, so the line break must not
        // add a sentence on any of the three screens.
        info.data.text += "\r\n"
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { opened.add(it) }.get()
        val original = AudioYwFragment.newInstance(info.data.title, info.data.image.url, info.data.image.url, info.data.url, info.data.text)
        // commitNow attaches the fragment synchronously, so its list already exists for the next
        // line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, original).commitNow()
        assertEquals(1 + count, original.binding.rvContent.adapter!!.itemCount)
        val player = open(info)
        assertEquals(1 + count, player.binding.rvContent.adapter!!.itemCount)
        player.binding.tvPc.performClick()
        val scoring = Robolectric.buildActivity(AudioCpActivity::class.java, shadowOf(player).nextStartedActivity).setup().also { opened.add(it) }
        // The scoring list has no header, so it holds exactly count items.
        assertEquals(count, scoring.get().binding.rvContent.adapter!!.itemCount)
    }

    @Test
    fun anArticleWithoutSentencesClosesTheScreenWithAMessage() {
        val info = articles[0]
        // A text consisting only of a line break gives no sentences, so the player finishes itself
        // with a toast.
        info.data.text = "\r\n"
        val player = open(info)
        assertTrue(player.isFinishing)
        assertEquals("AudioView 数据异常", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun playPauseAndNextReachTheService() {
        val info = articles[0]
        val player = open(info)
        pump { service.isMediaPlaying() }
        // rlPlay toggles playback: the first tap pauses, the second resumes.
        player.binding.rlPlay.performClick()
        pump { !service.isMediaPlaying() }
        player.binding.rlPlay.performClick()
        pump { service.isMediaPlaying() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // ivDown jumps to the next sentence, which lands at adapter position 2.
        player.binding.ivDown.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, player.curPosition)
        // the list scrolls to the sentence meanwhile, so some ms have played since the seek
        val start = chapters(info)[1].startTime.toLong()
        assertTrue(service.mMediaPlayer.currentPosition in start until start + 1000)
    }

    @Test
    fun sequentialModeGoesOnToTheNextArticle() {
        // voainfos gives the service the article list to continue through.
        AudioPlayService.voainfos = articles
        val player = open(articles[0])
        pump { service.isMediaPlaying() }
        // Two taps on rlMode cycle the play mode to 顺序.
        player.binding.rlMode.performClick()
        player.binding.rlMode.performClick()
        assertEquals("顺序", service.mode)
        // The Rx clock is advanced until the service leaves the first article at the end of its 10
        // s.
        listen { service.mCurNotifyData.playPath != articles[0].data.url }
        pump { service.mCurNotifyData.playPath == articles[1].data.url && service.isMediaPlaying() }
        // The old player finishes and starts a new one whose audioPath is the second article's
        // URL.
        assertTrue(player.isFinishing)
        assertEquals(articles[1].data.url, shadowOf(player).nextStartedActivity.getStringExtra("audioPath"))
    }

    @Test
    fun sleepTimerOfTheSettingsPanelStopsPlayback() {
        // An hour of audio (3,600,000 ms), so the article cannot end before the 15-minute timer.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        open(articles[0])
        pump { service.isMediaPlaying() }
        val panel = Robolectric.buildActivity(AudioProcessActivity::class.java).setup().get()
        panel.binding.rlTime.performClick()
        (ShadowDialog.getLatestDialog().window!!.decorView.find("15分钟")!!.parent as View).performClick()
        // 900 is 15 × 60 seconds.
        pump { AudioPlayService.timeAlive == 900L }
        // After 899 s, one second is left: the timer shows 00:01 and playback goes on until the
        // 900th second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(899))
        assertEquals("00:01", panel.binding.timerTv.text.toString())
        assertTrue(service.isMediaPlaying())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(service.isMediaPlaying())
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly; null if none does.
     */
    private fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    @Test
    fun listeningTimeIsKeptForTheDayAndMonth() {
        open(articles[0])
        pump { service.isMediaPlaying() }
        // Moving lastResetMediaTime back by 60,000 ms makes a minute of playing time already
        // count.
        service.lastResetMediaTime -= 60_000
        listen { service.myTodayMinute == 1 }
        val prefs = SharedPreferencesHelper.getInstance(app)
        // The time is kept under both a day key and a month key, each followed by PRE_DAKA, and
        // each holds at least 60,000 ms.
        assertTrue(prefs.getLong(DateTimeUtil.getCurrentTime() + AudioActivity.PRE_DAKA) >= 60_000)
        assertTrue(prefs.getLong(DateTimeUtil.getCurrentMonthTime() + AudioActivity.PRE_DAKA) >= 60_000)
    }

    @Test
    fun onMobileDataTheDownloadWaitsForConsent() {
        // Without consent, the player waits on mobile data and shows downloadTv; tapping it starts
        // playback.
        SharedPreferencesHelper.getInstance(app).setValue("Agree4GDownload", "")
        val player = open(articles[0])
        pump { player.binding.downloadTv.visibility == View.VISIBLE }
        assertFalse(service.isMediaPlaying())
        player.binding.downloadTv.performClick()
        pump { service.isMediaPlaying() }
    }

    @Test
    fun miniPlayerShowsTheArticleThePlayListSwitchesItAndTheBarOpensThePlayer() {
        AudioPlayService.voainfos = articles
        // Hands the service its data directly with audioSetDataAction, as the player would, before
        // the home screen exists.
        service.onStartCommand(Intent(app, AudioPlayService::class.java).setAction("audioSetDataAction")
                .putExtra("audioPlayData", arrayListOf(AudioPlayInfo.create(app, articles[0])))
                .putExtra("audioCurPath", articles[0].data.url), 0, 1)
        pump { service.isMediaPlaying() }
        consented()
        SharedPreferencesHelper.getInstance(app).setValue("isFirstInMain", true)
        // Registered again so that the home screen's bindService gets this service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioPlayService::class.java), service.onBind(null))
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened.add(it) }
        // The first PlayListView under the home window is taken as the mini player bar.
        val bar = home.get().window.decorView.all(PlayListView::class.java).first()
        pump { bar.title_tv.text.toString() == articles[0].data.title }

        bar.list_iv.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = (ShadowDialog.getLatestDialog() as PlaylistDialog).play_list_rcv
        // Position 1 of the playlist dialog is the second article.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        pump { service.mCurNotifyData.playPath == articles[1].data.url && service.isMediaPlaying() }
        pump { bar.title_tv.text.toString() == articles[1].data.title }

        // the bar asks for storage first; the answer comes while the home screen is paused
        bar.bottom_layout.performClick()
        home.pause()
        shadowOf(app).grantPermissions(*DownloadDialogActivity.FILE_PERMISSION)
        // Delivers the REQUEST_CODE_LAUNCH result with 0, i.e. PackageManager.PERMISSION_GRANTED,
        // for both entries.
        home.get().onRequestPermissionsResult(MainActivity.REQUEST_CODE_LAUNCH, DownloadDialogActivity.FILE_PERMISSION, intArrayOf(0, 0))
        home.resume()
        // Reads the started intents until one targets AudioActivity; its audioPath must be the
        // second article's URL.
        val player = generateSequence { shadowOf(home.get()).nextStartedActivity }.first { it.component?.className == AudioActivity::class.java.name }
        assertEquals(articles[1].data.url, player.getStringExtra("audioPath"))
    }
}
