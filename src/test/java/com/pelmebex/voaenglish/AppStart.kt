package com.pelmebex.voaenglish

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelmebex.voaenglish.wxapi.WXEntryActivity
import com.pelmebex.voaenglish.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import com.valtalia.net.ApiRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import stubserver.ApiServer
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * The start command (README), not a test: it runs the app in Robolectric from the launcher
 * activity of the manifest, with the stand-in server on this machine and the app's API setting
 * pointed at it. It plays the host's part only: it steps the main looper at the pace of real time,
 * follows the activities that the app starts and finishes through their lifecycle as Android does
 * (results included), creates the services it starts or binds, tells the media player how long
 * each sound is, reports a mobile network, grants the install-time permissions and reports free
 * storage, prints what the screen shows and writes a screenshot of each screen to target/screens/.
 * Steps, given as -Dsteps="tap 同意并继续;back" (surefire's JVM has no standard input), are listed
 * in the README.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private val app get() = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<Screen>()
    private var shot = 0
    private val services = HashMap<String, ServiceController<out Service>>()
    private val answered = HashSet<ShadowActivity.PermissionsRequest>()
    /** Normal permissions: Android grants those of the manifest at install (Robolectric knows no protection levels); the app asks for the others. */
    private val installTime = setOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WAKE_LOCK, Manifest.permission.FOREGROUND_SERVICE)

    /** Robolectric keeps one list of started activities for the app; any activity's shadow reads it. */
    private lateinit var starts: ShadowActivity

    /** An activity of the app and its lifecycle state; caller asked for its result. */
    private class Screen(val c: ActivityController<out Activity>, val intent: Intent, val caller: Activity?) {
        val a: Activity get() = c.get()
        var resumed = true
        var stopped = false
        fun pause() { if (resumed) c.pause(); resumed = false }
        fun stop() { pause(); if (!stopped) c.stop(); stopped = true }
        fun resume() { if (stopped) c.restart(); stopped = false; if (!resumed) c.resume(); resumed = true }
    }

    @Test
    fun run() {
        androidHttp()
        val port = ApiServer.start(Integer.getInteger("port", 0))
        System.setProperty(ApiRequest.KEY_API, "http://127.0.0.1:$port/")
        onNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE")
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        shadowOf(app).grantPermissions(*requested.filter { it in installTime }.toTypedArray())
        ShadowStatFs.registerStats("/", 4_000_000, 4_000_000, 4_000_000) // 16 GB free, where Robolectric reports none (Aria checks)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(millis(source(it)), 0) }
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services?.forEach {
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, it.name), service(it.name).get().onBind(null))
        }
        open(launcher())
        starts = shadowOf(screens[0].a)
        val steps = System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }.iterator()
        while (true) {
            settle()
            val top = screens.lastOrNull()
            if (top != null) show(top.a) else println("\n== (no screen of the app is open)")
            val line = if (steps.hasNext()) steps.next() else break
            println("> $line")
            val arg = line.substringAfter(' ', "")
            when {
                line == "back" -> top?.a?.let { dialogs(it).lastOrNull()?.onBackPressed() ?: it.onBackPressed() }
                line.startsWith("tap ") && prompt() != null -> println("the permission prompt covers the screen: allow or deny first")
                line.startsWith("tap ") -> if (top == null || !tap(window(top.a), arg)) println("nothing shows \"$arg\"")
                line == "allow" || line == "deny" -> answer(line == "allow")
                line == "launch" -> if (top == null) open(launcher()) else println("the app is open already")
                line == "wechat pay" -> open(fromWechat(WXPayEntryActivity::class.java, PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }))
                line.startsWith("wechat ") -> open(fromWechat(WXEntryActivity::class.java,
                        SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = arg; state = app.packageName }))
                else -> println("unknown step")
            }
        }
        ApiServer.stop(port)
    }

    private fun launcher() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** Opens the app's activity of intent over the top one, which is paused, and stopped unless the new one is translucent. */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent, requestCode: Int = -1) {
        if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) return // the prompt, shown with the screen
        val cls = intent.component?.takeIf { it.packageName == app.packageName }?.let { runCatching { Class.forName(it.className) }.getOrNull() }
        if (cls == null) return println("  (outside the app: ${intent.component?.flattenToShortString() ?: intent.action})")
        val below = screens.lastOrNull()
        below?.pause()
        val c = Robolectric.buildActivity(cls as Class<Activity>, intent).setup()
        screens.add(Screen(c, intent, below?.a?.takeIf { requestCode >= 0 }))
        val translucent = c.get().theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent))
        if (!translucent.getBoolean(0, false)) below?.stop()
        translucent.recycle()
    }

    /** Closes a finishing screen; the one below, when it is on top again, gets the result asked for and is restarted and resumed. */
    private fun close(s: Screen) {
        val wasTop = screens.last() === s
        s.pause()
        screens.remove(s)
        s.caller?.takeIf { !it.isDestroyed }?.let { shadowOf(it).receiveResult(s.intent, shadowOf(s.a).resultCode, shadowOf(s.a).resultIntent) }
        if (wasTop) screens.lastOrNull { !it.a.isFinishing }?.resume()
        s.stop()
        s.c.destroy()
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

    /**
     * Steps the main looper for 1.5 s, its clock moving by the real time that passed (the app's
     * timers run in real time), following what the app starts and finishes. The clock stands
     * between steps, so two steps come 1.5 s apart for the app (back twice quits the home screen).
     */
    private fun settle() {
        val end = System.nanoTime() + 1_500_000_000L
        var last = System.nanoTime()
        while (System.nanoTime() < end) {
            Thread.sleep(25)
            val now = System.nanoTime()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last))
            last = now
            while (true) starts.nextStartedActivityForResult?.let { open(it.intent, it.requestCode) } ?: break
            while (true) shadowOf(app).nextStartedService?.let { service(it.component!!.className).withIntent(it).startCommand(0, 0) } ?: break
            screens.filter { it.a.isFinishing }.asReversed().forEach { close(it) }
        }
    }

    /**
     * The dialogs that activity shows, the top one last. As on a device, a dialog belongs to its owner
     * activity, else to the activity its context wraps, else to the top screen.
     */
    private fun dialogs(activity: Activity): List<Dialog> =
        ShadowDialog.getShownDialogs().filter { it.isShowing && (it.ownerActivity ?: activityOf(it.context) ?: screens.lastOrNull()?.a) === activity }

    /** The activity a context is or wraps (QMUI's dialogs wrap it in a themed context), if any. */
    private fun activityOf(context: Context): Activity? =
        generateSequence(context) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity } as Activity?

    /** The top window of the screen, the one a finger reaches: its top dialog, else the activity's. */
    private fun window(activity: Activity): View = dialogs(activity).lastOrNull()?.window?.decorView ?: activity.window.decorView

    /** The last permission prompt of a screen that the user has not answered. */
    private fun prompt() = screens.asReversed().firstNotNullOfOrNull { s ->
        shadowOf(s.a).lastRequestedPermission?.takeIf { it !in answered }?.let { s.a to it }
    }

    /** Answers the prompt as the user does: the permissions are granted or denied and the screen gets the result. */
    private fun answer(allow: Boolean) {
        val (activity, request) = prompt() ?: return println("no permission prompt shows")
        answered.add(request)
        val asked = request.requestedPermissions
        if (allow) shadowOf(app).grantPermissions(*asked) else shadowOf(app).denyPermissions(*asked)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false) // the prompt is closed: the screen may ask again
        activity.onRequestPermissionsResult(request.requestCode, asked, IntArray(asked.size) { result })
    }

    private fun show(activity: Activity) {
        println("\n== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("  $it") }
        dialogs(activity).forEach { d ->
            println("  -- ${d.javaClass.simpleName}")
            texts(d.window!!.decorView).forEach { println("    $it") }
        }
        prompt()?.let { println("  -- asks for ${it.second.requestedPermissions.joinToString()} (allow / deny)") }
        val root = activity.window.decorView
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            dialogs(activity).map { it.window!! }.forEach { w ->
                val at = Rect()
                Gravity.apply(w.attributes.gravity.takeIf { it != 0 } ?: Gravity.CENTER, w.decorView.width, w.decorView.height, Rect(0, 0, root.width, root.height), at)
                canvas.drawColor(0x66000000)
                canvas.save()
                canvas.translate(at.left.toFloat(), at.top.toFloat())
                w.decorView.draw(canvas)
                canvas.restore()
            }
            val file = File("target/screens/${++shot}-${activity.javaClass.simpleName}.png")
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  (screenshot: $file)")
        }
    }

    /** The texts that show on the screen (not those of pages scrolled off it). */
    private fun texts(v: View): List<String> = when {
        !v.isShown || !v.getGlobalVisibleRect(Rect()) -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The first shown view under v that match accepts. */
    private fun find(v: View, match: (View) -> Boolean): View? = when {
        !v.isShown -> null
        match(v) -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), match) }
        else -> null
    }

    /**
     * Taps the view with the id name @what, or the view showing what (one showing just that
     * first), or the link showing it; on part of a longer text it touches the screen there.
     */
    private fun tap(root: View, what: String): Boolean {
        if (what.startsWith("@")) {
            val v = find(root) { it.id > 0xFFFFFF && runCatching { it.resources.getResourceEntryName(it.id) }.getOrNull() == what.substring(1) }
            return v?.let { click(it) } != null
        }
        val v = (find(root) { it is TextView && it.text?.toString()?.trim() == what }
            ?: find(root) { it is TextView && it.text?.contains(what) == true }) as TextView? ?: return false
        val shown = v.text
        if (shown is Spanned) {
            shown.getSpans(0, shown.length, ClickableSpan::class.java).firstOrNull {
                shown.subSequence(shown.getSpanStart(it), shown.getSpanEnd(it)).contains(what)
            }?.let { it.onClick(v); return true }
        }
        val at = shown.indexOf(what)
        if (shown.toString().trim() == what) click(v) else touch(v, at, at + what.length)
        return true
    }

    /** Clicks v, or the clickable view that holds it. */
    private fun click(v: View) {
        var target: View? = v
        while (target != null && !target.isClickable) target = target.parent as? View
        (target ?: v).performClick()
    }

    /** Touches the screen where v draws its text from start to end, as a finger does: down and up there. */
    private fun touch(v: TextView, start: Int, end: Int) {
        val layout = v.layout ?: return
        val line = layout.getLineForOffset(start)
        val last = minOf(end, layout.getLineEnd(line)) - 1
        val x = (layout.getPrimaryHorizontal(start) + layout.getPrimaryHorizontal(last)) / 2 + 1 + v.totalPaddingLeft - v.scrollX
        val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + v.totalPaddingTop - v.scrollY
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0)
            v.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
    }
}
