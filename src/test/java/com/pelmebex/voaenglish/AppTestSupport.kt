package com.pelmebex.voaenglish

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.application.VoaApplication
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService
import com.valtalia.net.ApiRequest
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

/** The stand-in server on a free port, with the app's API setting pointed at it. */
object Stub {
    var port = 0

    fun start(dataDir: String = "stubs/data") {
        System.setProperty("stub.data", dataDir)
        port = ApiServer.start(0)
        System.setProperty(ApiRequest.KEY_API, "http://127.0.0.1:$port/")
    }

    fun stop() = ApiServer.stop(port)
}

/** The state after the user agreed to the terms on an earlier start. */
fun consented() {
    val app = RuntimeEnvironment.getApplication() as VoaApplication
    SharedPreferencesHelper.getInstance(app).setValue("isFirst", true)
    app.reinit()
    hostPlayer()
}

/** The host's part: binding the player service (as the home screen's play bar does) gets its binder. */
fun hostPlayer() {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(AudioPlayService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, AudioPlayService::class.java), service.onBind(Intent(app, AudioPlayService::class.java)))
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

/** The activity that from started last, created and resumed. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent?.component?.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Every view of type under root. */
fun <T : View> View.all(type: Class<T>): List<T> =
    (if (type.isInstance(this)) listOf(type.cast(this)!!) else listOf()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } } ?: listOf())
