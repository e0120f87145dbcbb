package com.pelmebex.voaenglish

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.application.VoaApplication
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService
import com.pelmebex.voaenglish.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.valtalia.net.ApiRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import io.reactivex.schedulers.TestScheduler
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import stubserver.ApiServer
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLStreamHandler
import java.util.TreeMap
import java.util.concurrent.TimeUnit.MILLISECONDS
import com.tencent.mm.opensdk.channel.a.a as MMessage

/** The stand-in server on a free port, with the app's API setting pointed at it. */
object Stub {
    var port = 0

    fun start(dataDir: String = "stubs/data") {
        System.setProperty("stub.data", dataDir)
        androidHttp()
        port = ApiServer.start(0)
        System.setProperty(ApiRequest.KEY_API, "http://127.0.0.1:$port/")
    }

    fun stop() = ApiServer.stop(port)
}

/**
 * The host's part: Android's HttpURLConnection runs on OkHttp, and its header map ignores case, as
 * Aria expects when it reads "Content-Length" (the JVM's keeps the server's "Content-length" and
 * leaves Aria without the length). Set once per JVM.
 */
fun androidHttp() = try {
    URL.setURLStreamHandlerFactory { if (it == "http") object : URLStreamHandler() { override fun openConnection(u: URL) = OkConnection(u) } else null }
} catch (e: Error) { }

private val okHttp = OkHttpClient.Builder().followRedirects(false).build()

private class OkConnection(u: URL) : HttpURLConnection(u) {
    private var response: Response? = null
    private val out = ByteArrayOutputStream()

    override fun connect() {
        if (response != null) return
        val headers = Headers.Builder().apply { requestProperties.forEach { (k, v) -> v.forEach { add(k, it) } } }.build()
        val body = if (doOutput) RequestBody.create(headers["Content-Type"]?.let { MediaType.parse(it) }, out.toByteArray()) else null
        response = okHttp.newBuilder().connectTimeout(connectTimeout.toLong(), MILLISECONDS).readTimeout(readTimeout.toLong(), MILLISECONDS).build()
            .newCall(Request.Builder().url(url).headers(headers).method(method, body).build()).execute()
        connected = true
    }

    private fun res(): Response { connect(); return response!! }
    override fun getOutputStream(): OutputStream = out
    override fun getInputStream(): InputStream = res().also { if (it.code() >= 400) throw FileNotFoundException(url.toString()) }.body()!!.byteStream()
    override fun getErrorStream(): InputStream? = response?.takeIf { it.code() >= 400 }?.body()?.byteStream()
    override fun getResponseCode() = res().code()
    override fun getResponseMessage() = res().message()
    override fun getHeaderField(name: String?) = name?.let { res().header(it) }
    override fun getHeaderField(n: Int) = res().headers().let { if (n < it.size()) it.value(n) else null }
    override fun getHeaderFieldKey(n: Int) = res().headers().let { if (n < it.size()) it.name(n) else null }
    override fun getHeaderFields(): Map<String, List<String>> = TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER).apply { putAll(res().headers().toMultimap()) }
    override fun disconnect() { response?.close() }
    override fun usingProxy() = false
}

/** The state after the user agreed to the terms on an earlier start. */
fun consented(): AudioPlayService {
    val app = RuntimeEnvironment.getApplication() as VoaApplication
    SharedPreferencesHelper.getInstance(app).setValue("isFirst", true)
    app.reinit()
    return hostPlayer()
}

/** The host's part: binding the player service (as the home screen's play bar does) gets its binder. */
fun hostPlayer(): AudioPlayService {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(AudioPlayService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, AudioPlayService::class.java), service.onBind(Intent(app, AudioPlayService::class.java)))
    return service
}

/** The device is on Wi-Fi, or on another network such as (TYPE_MOBILE, "MOBILE"), with the type name that Aria asks for (Robolectric leaves it null). */
fun onNetwork(type: Int = ConnectivityManager.TYPE_WIFI, typeName: String = "WIFI") {
    val ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
    ReflectionHelpers.setField(ni, "mTypeName", typeName)
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(ni)
}

/** The intent with which WeChat answers a request: resp, and the signed message fields the SDK checks. */
fun fromWechat(type: Class<out Activity>, resp: BaseResp): Intent {
    val content = "weixin://sendresp?appid=" + WXEntryActivity.APP_ID
    return Intent(RuntimeEnvironment.getApplication(), type).putExtras(Bundle().also { resp.toBundle(it) })
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", MMessage.a(content, Build.SDK_INT, "com.tencent.mm"))
}

/** Hands the intents started for the player service to it and runs the main looper until done(). */
fun pumpService(service: AudioPlayService, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        while (true) service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: break, 0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** Lets the audio play, with ProcessManager's 100 ms ticks, until done() (at most 20 s). */
fun listenFor(ticks: TestScheduler, done: () -> Boolean) {
    repeat(200) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        ticks.advanceTimeBy(100, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertTrue("still playing", done())
}

/** Runs the main looper (replies arrive on it) until cond holds. */
fun waitFor(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(10)
    }
}

/** The activity that from started last, created and resumed (the system's permission prompts aside). */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    val intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component != null }
    assertEquals(type.name, intent?.component?.className)
    return open(type, intent).get()
}

private val opened = ArrayList<ActivityController<out Activity>>()

/** An activity created and resumed; tearDown closes it (so it leaves no EventBus subscriber behind). */
fun <T : Activity> open(type: Class<T>, intent: Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }

fun tearDown() {
    Stub.stop()
    opened.asReversed().forEach { runCatching { it.pause() }; runCatching { it.stop() }; runCatching { it.destroy() } }
    opened.clear()
}

/** Every view of type under root. */
fun <T : View> View.all(type: Class<T>): List<T> =
    (if (type.isInstance(this)) listOf(type.cast(this)!!) else listOf()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } } ?: listOf())
