/*
 * Exercises the network layer against ApiServer, started on a free port and named through
 * ApiRequest.KEY_API. A request is built as Logic.create(map).action(...).event() with failure and
 * success callbacks, then start(); the action calls ApiRequest.serviceWB or serviceFile with a
 * VoaApi call and subscribes the callback. Replies reach the callbacks through the main looper, so
 * await idles it until success or failure is set. The tests cover the first tab's encoded feed and
 * paging, a PDF saved by FileInterceptor, a body-less 204 reply, an unused connection left idle, a
 * stopped server and a cancelled event.
 */
package com.valtalia.net

import android.os.Looper
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import com.valtalia.net.api.VoaApi
import com.valtalia.net.interceptor.FileInterceptor
import com.valtalia.net.logic.Event
import com.valtalia.net.logic.Logic
import com.valtalia.net.model.VoaInfo
import com.valtalia.net.util.MangoUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class ApiRequestTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * Set by startServer; stopServer uses it to stop the same server.
     */
    private var port = 0
    /**
     * Set by the success callback; the first test clears it between requests.
     */
    private var success: BaseInfo<String>? = null
    /**
     * The state and message given to the failure callback.
     */
    private var failure: Pair<Int, String>? = null

    @Before
    fun startServer() {
        port = ApiServer.start(0)
        System.setProperty(ApiRequest.KEY_API, "http://127.0.0.1:$port/")
    }

    @After
    fun stopServer() {
        ApiServer.stop(port)
        System.clearProperty(ApiRequest.KEY_API)
    }

    /** Runs the main looper until a callback came (RxJava hands over from io to main). */
    private fun await(event: Event<BaseInfo<String>>) {
        // Waits at most 10 s, idling the main looper and sleeping 10 ms per round.
        val end = System.currentTimeMillis() + 10_000
        while (success == null && failure == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Fails with "no callback" when neither callback came within the limit.
        assertTrue("no callback", success != null || failure != null)
    }

    /** The request of VoaSpecialEnglishListPresenter.getFirstTabData, as it chains it. */
    private fun firstTab(map: HashMap<String, String>) = Logic.create(map)
        .action(Logic.Action<HashMap<String, String>, BaseInfo<String>> { data, callback ->
            ApiRequest.serviceWB(VoaApi::class.java,
                ApiBuild.Api<VoaApi, io.reactivex.Observable<retrofit2.adapter.rxjava2.Result<BaseInfo<String>>>, BaseInfo<String>> { api ->
                    api.getVoaSpecialEnglish(data)
                }).subscribe(ctx, callback)
        }).event()
        .setFailureCallback { state, message -> failure = state to message }
        .setSuccessCallback { info -> success = info }
        .start()

    @Test
    fun firstTabFeedIsDecodedIntoVoaInfos() {
        // With a limit of 2 the first page holds the two newest articles.
        await(firstTab(hashMapOf("s" to "voaspecial", "limit" to "2", "platform" to "android")))
        // The feed's data is text that MangoUtils.decodeWithBase64AndInflate turns into a JSON
        // array of VoaInfo.
        val decoded = MangoUtils.decodeWithBase64AndInflate(success!!.data)
        val list = Gson().fromJson(decoded, Array<VoaInfo>::class.java)
        // Newest first: "a3-rain", then "a2-sleep".
        assertEquals(listOf("a3-rain", "a2-sleep"), list.map { it.data.post.objectId })
        assertEquals("Heavy Rain Floods City Streets", list[0].data.title)
        assertTrue(list[0].data.url.endsWith("/audio/a3-rain.wav"))
        // The article's text is split on "\r\n" and must give 6 lines.
        assertEquals(6, list[0].data.text.split("\r\n").size)

        // Cleared so that the second await waits for the new reply and does not return at once on
        // the old one.
        success = null
        // A maxId of 2 asks for the page after the first two, which holds only "a1-bees".
        await(firstTab(hashMapOf("s" to "voaspecial", "limit" to "2", "maxId" to "2")))
        val next = Gson().fromJson(MangoUtils.decodeWithBase64AndInflate(success!!.data), Array<VoaInfo>::class.java)
        assertEquals(listOf("a1-bees"), next.map { it.data.post.objectId })
        assertNotNull(next[0].data.post.lectureUrl)
    }

    @Test
    fun pdfIsSavedByFileInterceptor() {
        // The same folder under the external files directory that the player's print test looks
        // in.
        val dir = File(ctx.getExternalFilesDir(""), "voaenglish").path
        // The content is a JSON object with the English and the Chinese text; shallKeepChinese is
        // passed as a Boolean.
        val map = hashMapOf<String, Any>("title" to "Rain", "content" to "{\"english\":\"It rains.\",\"chinese\":\"下雨了。\"}",
            "shallKeepChinese" to true)
        // as AudioPresenter.getPdf
        val event = Logic.create(map).action(object : Logic.Action<HashMap<String, Any>, BaseInfo<String>> {
            override fun action(data: HashMap<String, Any>?, callback: com.valtalia.net.logic.callback.DataCallback<BaseInfo<String>>) =
                ApiRequest.serviceFile(VoaApi::class.java, dir, "Rain.pdf",
                    ApiBuild.Api<VoaApi, io.reactivex.Observable<retrofit2.adapter.rxjava2.Result<BaseInfo<String>>>, BaseInfo<String>> { api ->
                        api.getPdf(data)
                    }).subscribe(ctx, callback)
        }).event().setFailureCallback { state, message -> failure = state to message }
            .setSuccessCallback { info -> success = info }.start()
        await(event)
        val file = File(dir, "Rain.pdf")
        // The success data is the path of the saved file, dir plus "Rain.pdf".
        assertEquals(file.path, success!!.data)
        // ISO_8859_1 maps each byte to one character, so take(4) is the first four bytes, which
        // must be the "%PDF" header.
        assertEquals("%PDF", file.readText(Charsets.ISO_8859_1).take(4))
    }

    @Test
    fun emptyReplyToThePostOfASignInIsSentOnce() {
        // a server that answers every request with no body (204)
        val posts = AtomicInteger()
        // Bound to the loopback address on a free port.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Each request is counted and answered with 204; the length -1 sends no body.
        server.createContext("/") { ex -> posts.incrementAndGet(); ex.sendResponseHeaders(204, -1); ex.close() }
        server.start()
        // Overrides the URL set in startServer; stopServer clears the property after the test.
        System.setProperty(ApiRequest.KEY_API, "http://127.0.0.1:${server.address.port}/")
        // as SignInManager.sign
        await(Logic.create(hashMapOf("userId" to "u1")).action(Logic.Action<HashMap<String, String>, BaseInfo<String>> { data, callback ->
            ApiRequest.serviceWB(VoaApi::class.java,
                ApiBuild.Api<VoaApi, io.reactivex.Observable<retrofit2.adapter.rxjava2.Result<BaseInfo<String>>>, BaseInfo<String>> { api ->
                    api.dailyAttendance(data)
                }).subscribe(ctx, callback)
        }).event().setFailureCallback { state, message -> failure = state to message }
            .setSuccessCallback { info -> success = info }.start())
        // Stopped only once a callback came, so every request sent by then has been counted.
        server.stop(0)
        // The 204 reaches the failure callback as its state.
        assertEquals(204, failure!!.first)
        // One request in all: the body-less reply is not sent again.
        assertEquals(1, posts.get())
    }

    @Test
    fun replyThatIsNoPdfIsClosedByFileInterceptor() {
        // A plain OkHttp client with FileInterceptor alone, saving to the cache directory.
        val client = OkHttpClient.Builder().addInterceptor(FileInterceptor(ctx.cacheDir.path, "Rain.pdf")).build()
        // The path "/nothing/pdf" is expected to bring a reply that is not a PDF; the response is
        // closed straight away.
        client.newCall(Request.Builder().url("http://127.0.0.1:$port/nothing/pdf").build()).execute().close()
        // no connection is left in use
        assertEquals(client.connectionPool().connectionCount(), client.connectionPool().idleConnectionCount())
    }

    @Test
    fun serverDownReachesFailureCallback() {
        // The server is stopped before the request, so the connection fails.
        ApiServer.stop(port)
        await(firstTab(hashMapOf("s" to "voaspecial")))
        // A failed connection is reported with ApiBuild.STATE_NETWORK.
        assertEquals(ApiBuild.STATE_NETWORK, failure!!.first)
        // The message must not be empty.
        assertTrue(failure!!.second.isNotEmpty())
    }

    @Test
    fun cancelledEventCallsNothing() {
        val event = firstTab(hashMapOf("s" to "voaspecial"))
        // cencel is called right after start, before any reply can arrive.
        event.cencel()
        // With no callback to wait for, the looper is run for one full second so that a late reply
        // would have had time to arrive.
        val end = System.currentTimeMillis() + 1_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Neither callback may have run.
        assertTrue(success == null && failure == null)
    }
}
