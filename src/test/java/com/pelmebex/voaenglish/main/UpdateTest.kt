/*
 * Runs the home screen's version check on three starts. The first start must start DownAPKService,
 * which the test then runs by hand until the package file exists. The second start must start
 * DownloadDialogActivity, whose dialog offers install or later. After "later", the third start
 * must start nothing. Robolectric queues started services and activities, and started pops that
 * queue until a match, so each step sees only intents queued since the step before.
 */
package com.pelmebex.voaenglish.main

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.pelmebex.common.update.DownAPKService
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.voaenglish.Stub
import com.pelmebex.voaenglish.consented
import com.pelmebex.voaenglish.main.ui.activity.DownloadDialogActivity
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.pelmebex.voaenglish.open
import com.pelmebex.voaenglish.tearDown
import com.pelmebex.voaenglish.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The home screen's update check (api/v1/appVersionInfo): download, then the offer on a later start. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * Read on each use, so it always names the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        Stub.start()
        consented()
        // The file permissions are granted up front, so the download dialog never has to ask for
        // them.
        shadowOf(app).grantPermissions(*DownloadDialogActivity.FILE_PERMISSION)
    }

    @After
    fun stop() = tearDown()

    /** The first intent started since the last look whose class is type. */
    private fun started(type: Class<*>, next: () -> Intent?): Intent? =
        generateSequence(next).firstOrNull { it.component?.className == type.name }

    @Test
    fun aNewerVersionIsDownloadedThenOfferedOnTheNextStartUntilPutOff() {
        open(MainActivity::class.java)
        var download: Intent? = null
        // The intent is kept because the service is built with it below; any other intents popped
        // on the way are dropped.
        waitFor("the download") { started(DownAPKService::class.java) { shadowOf(app).nextStartedService }.also { download = it } != null }
        // The service is created and started by hand, since Robolectric only records started
        // services and does not run them.
        Robolectric.buildService(DownAPKService::class.java, download).create().startCommand(0, 1)
        // The expected file comes from the same "downUrl" extra the service received.
        val file = AppUtil.apkFile(app, download!!.getStringExtra("downUrl"))
        waitFor("the package") { file.isFile }
        // Drains the activities started so far, so the search for the offer only sees those of the
        // second start.
        while (shadowOf(app).nextStartedActivity != null) continue

        open(MainActivity::class.java)
        var offer: Intent? = null
        waitFor("the offer") { started(DownloadDialogActivity::class.java) { shadowOf(app).nextStartedActivity }.also { offer = it } != null }
        open(DownloadDialogActivity::class.java, offer)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button is expected to read "安装" and the negative one "以后再说".
        assertEquals("安装", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        // The negative button is the one that puts the update off.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // the third start: the version's answer comes and goes without an offer
        open(MainActivity::class.java)
        // There is no event to wait for, so 100 rounds of idling and 20 ms sleeps (about 2 s) give
        // the version's answer time to arrive and be handled.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // Null means no DownloadDialogActivity was among the activities this start launched.
        assertNull(started(DownloadDialogActivity::class.java) { shadowOf(app).nextStartedActivity })
    }
}
