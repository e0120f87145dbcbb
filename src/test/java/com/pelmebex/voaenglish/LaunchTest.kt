package com.pelmebex.voaenglish

import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.pelmebex.voaenglish.launch.ui.activity.FirstLaunchActivity
import com.pelmebex.voaenglish.launch.ui.activity.LaunchActivity
import com.pelmebex.voaenglish.launch.ui.activity.WebViewActivity
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun start() {
        Stub.start()
        hostPlayer()
    }

    @After
    fun stop() = Stub.stop()

    private fun splash(): LaunchActivity {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return launch
    }

    @Test
    fun firstStartAsksConsentThenHomeAndLaterStartsGoHome() {
        val consent = next(splash(), FirstLaunchActivity::class.java)
        consent.findViewById<TextView>(R.id.tv_OK).performClick()
        next(next(consent, LaunchActivity::class.java).also {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }, MainActivity::class.java)

        next(splash(), MainActivity::class.java)
    }

    @Test
    fun consentLinkOpensThePage() {
        val consent = next(splash(), FirstLaunchActivity::class.java)
        val desc = consent.findViewById<TextView>(R.id.tv_desc)
        val span = (desc.text as android.text.Spanned).getSpans(26, 32, android.text.style.ClickableSpan::class.java).single()
        span.onClick(desc)
        val web = next(consent, WebViewActivity::class.java)
        val page = web.binding.webRoot.all(WebView::class.java).single()
        assertEquals("https://app.example/voa_useragreement.html", shadowOf(page).lastLoadedUrl)
    }
}
