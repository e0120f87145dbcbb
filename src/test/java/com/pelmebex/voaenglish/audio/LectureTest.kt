/*
 * Robolectric tests of LectureActivity, which either downloads a lecture PDF from the Stub server
 * and shows it, or shows a VipDialog. setUp registers free space for the external files directory,
 * grants the storage and internet permissions, sets needShowVip and inserts the user uid1. Each
 * test then gives or withholds a VIP period for uid1 and opens the screen through newInstance from
 * a bare host activity. The checks cover the finished file's path and progress, that one lecture's
 * download does not complete a screen that is waiting on another, and the dialog shown to users
 * without VIP.
 */
package com.pelmebex.voaenglish.audio

import android.app.Activity
import android.net.ConnectivityManager
import android.view.View
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.Stub
import com.pelmebex.voaenglish.consented
import com.pelmebex.voaenglish.onNetwork
import com.pelmebex.voaenglish.next
import com.pelmebex.voaenglish.open
import com.pelmebex.voaenglish.audio.ui.activity.LectureActivity
import com.pelmebex.voaenglish.dialog.VipDialog
import com.pelmebex.voaenglish.util.MangoUtils
import com.pelmebex.voaenglish.util.Util
import com.pelmebex.voaenglish.waitFor
import com.valtalia.database.utils.DbUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LectureTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Stub.start()
        consented()
        onNetwork()
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100, 100, 100) // Aria checks the free space
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.INTERNET, android.Manifest.permission.READ_EXTERNAL_STORAGE) // Aria checks them
        // With needShowVip set, a user without VIP is shown the dialog.
        SharedPreferencesHelper.getInstance(app).setValue("needShowVip", true)
        // uid1 is the user whose VIP period the tests change.
        DbUtil.insertUser(app, "reader", "", "token", "uid1")
    }

    @After
    fun tearDown() = com.pelmebex.voaenglish.tearDown()

    private fun openLecture(url: String): LectureActivity {
        val host = open(Activity::class.java).get()
        LectureActivity.newInstance(host, url, "Bees")
        return next(host, LectureActivity::class.java)
    }

    @Test
    fun vipDownloadsAndShowsTheLecture() {
        val now = System.currentTimeMillis()
        // A VIP period from now until one day later (86,400,000 ms = 24 h).
        DbUtil.updateVipInfo(app, "uid1", true, now, now + 86_400_000)
        val url = "http://127.0.0.1:${Stub.port}/lecture/a1-bees.pdf"
        val activity = openLecture(url)
        assertFalse(ShadowDialog.getLatestDialog() is VipDialog)
        // The lecture is saved as Bees.pdf under the PDF root for the MD5 of its URL; the !! fails
        // if md5 returns null.
        val file = File(Util.getPdfRootPath(app, MangoUtils.md5(url)!!) + "Bees.pdf")
        // The share button becoming visible marks a finished download.
        waitFor("the lecture") { activity.binding.shareBtn.visibility == View.VISIBLE }
        assertEquals("100%", activity.binding.progressTv.text.toString())
        assertTrue(file.length() > 10)
        assertEquals(file.path, activity.mvpView.lecturePath)
    }

    @Test
    fun anotherLecturesDownloadIsNotShownAsThisOne() {
        val now = System.currentTimeMillis()
        DbUtil.updateVipInfo(app, "uid1", true, now, now + 86_400_000)
        onNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE") // the first lecture waits for consent
        val waiting = openLecture("http://127.0.0.1:${Stub.port}/lecture/a1-bees.pdf")
        // Back on the default network, the second lecture starts downloading straight away.
        onNetwork()
        val other = openLecture("http://127.0.0.1:${Stub.port}/lecture/a4-music.pdf")
        waitFor("the other lecture") { other.binding.shareBtn.visibility == View.VISIBLE }
        // The waiting screen's share button stays GONE even though a different lecture finished.
        assertEquals(View.GONE, waiting.binding.shareBtn.visibility)
    }

    @Test
    fun othersGetTheVipDialog() {
        // uid1 has no VIP period in this test.
        openLecture("http://127.0.0.1:${Stub.port}/lecture/a1-bees.pdf")
        assertTrue(ShadowDialog.getLatestDialog() is VipDialog)
    }
}
