package com.pelmebex.voaenglish

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valtalia.net.ApiRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.annotation.GraphicsMode
import stubserver.ApiServer
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * The start command (README), not a test: it runs the app in Robolectric from the launcher
 * activity of the manifest, with the stand-in server on this machine and the app's API setting
 * pointed at it. It plays the host's part only: it steps the main looper, follows the activities
 * that the app starts, creates the services it starts or binds, tells the media player how long
 * each sound is, prints what the screen shows and writes a screenshot of each screen to
 * target/screens/. Steps, given as -Dsteps="tap 同意并继续;back" (surefire's JVM has no standard
 * input): `tap <text>` taps the view or link showing that text, `back` presses back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private val app get() = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<ActivityController<out Activity>>()
    private var shot = 0
    private val services = HashMap<String, ServiceController<out Service>>()

    @Test
    fun run() {
        androidHttp()
        val port = ApiServer.start(Integer.getInteger("port", 0))
        System.setProperty(ApiRequest.KEY_API, "http://127.0.0.1:$port/")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(millis(source(it)), 0) }
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services?.forEach {
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, it.name), service(it.name).get().onBind(null))
        }
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val steps = System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }.iterator()
        while (true) {
            settle()
            val top = screens.lastOrNull { !it.get().isFinishing } ?: break
            show(top.get())
            val line = if (steps.hasNext()) steps.next() else break
            println("> $line")
            when {
                line == "back" -> top.get().onBackPressed()
                line.startsWith("tap ") -> if (!tap(top.get().window.decorView, line.substring(4))) println("nothing shows \"${line.substring(4)}\"")
            }
        }
        ApiServer.stop(port)
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent) {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        screens.add(Robolectric.buildActivity(cls, intent).setup())
    }

    @Suppress("UNCHECKED_CAST")
    private fun service(name: String) = services.getOrPut(name) {
        Robolectric.buildService(Class.forName(name) as Class<Service>).create()
    }

    /** The length of a WAV sound as its header tells (the stand-in server's audio is WAV). */
    private fun millis(source: String): Int = try {
        // a URL, or the file the player service downloaded it to
        val url = if (source.startsWith("http")) URL(source) else File(source).toURI().toURL()
        val conn = url.openConnection()
        val head = conn.getInputStream().use { it.readNBytes(44) }
        val byteRate = java.nio.ByteBuffer.wrap(head, 28, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).int
        ((conn.contentLengthLong - 44) * 1000 / byteRate).toInt()
    } catch (e: Exception) {
        -1
    }

    /** The path or URL that a media player's data source was set from. */
    private fun source(ds: DataSource) =
        DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(ds) as String

    /** Steps the main looper for a while (timers, replies from the server), following started activities. */
    private fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(25)
            shadowOf(app).nextStartedActivity?.let { if (it.component != null) open(it) }
            shadowOf(app).nextStartedService?.let { service(it.component!!.className).withIntent(it).startCommand(0, 0) }
        }
        screens.removeAll { it.get().isFinishing.also { gone -> if (gone) it.pause().stop().destroy() } }
        screens.lastOrNull()?.let { if (!it.get().hasWindowFocus()) it.resume() }
    }

    private fun show(activity: Activity) {
        println("\n== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).distinct().forEach { println("  $it") }
        val root = activity.window.decorView
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/${++shot}-${activity.javaClass.simpleName}.png")
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  (screenshot: $file)")
        }
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun tap(v: View, text: String): Boolean {
        if (!v.isShown) return false
        if (v is TextView) {
            val shown = v.text
            if (shown is Spanned) {
                shown.getSpans(0, shown.length, ClickableSpan::class.java).firstOrNull {
                    shown.subSequence(shown.getSpanStart(it), shown.getSpanEnd(it)).contains(text)
                }?.let { it.onClick(v); return true }
            }
            if (shown?.toString()?.contains(text) == true) {
                var target: View? = v
                while (target != null && !target.isClickable) target = target.parent as? View
                return (target ?: v).performClick().let { true }
            }
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) if (tap(v.getChildAt(i), text)) return true
        return false
    }
}
