/*
 * Checks SignInManager against ApiServer, started on a free port and named to ApiRequest through
 * the ApiRequest.KEY_API system property. With nothing stored for today the manager must fetch
 * totals of 0 and 0 on start, and sign() must raise both to 1 and add today to signDayList.
 * Replies arrive through the main looper, so awaitTotals idles it while waiting.
 */
package com.pelmebex.voaenglish.manager

import android.os.Looper
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.valtalia.net.ApiRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

@RunWith(RobolectricTestRunner::class)
class SignInManagerTest {
    /**
     * Port 0 lets the server pick a free port; the one it returns is what the URL and stopServer
     * use.
     */
    private val port = ApiServer.start(0)

    @After
    fun stopServer() {
        ApiServer.stop(port)
        // Cleared so that later tests do not send requests to a stopped server.
        System.clearProperty(ApiRequest.KEY_API)
    }

    private fun awaitTotals(manager: SignInManager, keep: Int, total: Int) {
        // Waits at most 10 s, idling the main looper and sleeping 10 ms per round.
        val end = System.currentTimeMillis() + 10_000
        while (manager.signBean?.data != Data(keep, total) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Asserted again after the loop, so a timeout fails with the value last seen.
        assertEquals(Data(keep, total), manager.signBean?.data)
    }

    @Test
    fun startFetchesTotalsAndSigningRaisesThem() {
        // Set before getInstance, so the request made on start already goes to this server.
        System.setProperty(ApiRequest.KEY_API, "http://127.0.0.1:$port/")
        // with nothing stored for today, the manager asks the server on start
        val manager = SignInManager.getInstance()
        awaitTotals(manager, 0, 0)

        manager.sign()
        awaitTotals(manager, 1, 1)
        // Signing also marks today in the calendar's list of signed days.
        assertTrue(manager.signDayList.contains(CalendarDay.today()))
    }
}
