package com.pelmebex.voaenglish

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.collect.CollectActivity
import com.pelmebex.voaenglish.launch.ui.colormode.ColorModeActivity
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.pelmebex.voaenglish.manager.FavoriteManager
import com.pelmebex.voaenglish.setting.SettingActivity
import com.valtalia.net.model.VoaInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    @Test
    fun theMenuShowsTheLoggedOutStateAndOpensTheFavourites() {
        Stub.start()
        try {
            consented()
            val article = Gson().fromJson("""{"data":{"title":"Bees","post":{"objectId":"a1-bees"}}}""", VoaInfo::class.java)
            FavoriteManager.instance.addFavorited(article)
            val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            home.findViewById<View>(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick()
            waitFor("the menu") { home.findViewById<View>(R.id.ll_login) != null }
            assertTrue(home.supportFragmentManager.findFragmentByTag("VoaSpecialEnglishFragment").let { (it as com.pelmebex.voaenglish.main.ui.fragment.VoaSpecialEnglishFragment).menu!!.isMenuShowing() })
            assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_login).visibility)
            assertEquals(View.GONE, home.findViewById<View>(R.id.ll_unlogin).visibility)

            home.findViewById<View>(R.id.menu_collect_tv).performClick()
            val collect = next(home, CollectActivity::class.java)
            waitFor("the favourites") { collect.binding.collectList.rvList.adapter!!.itemCount == 1 }
            assertEquals("Bees", collect.window.decorView.all(TextView::class.java).single { it.id == R.id.tv_title }.text)
        } finally {
            Stub.stop()
        }
    }

    @Test
    fun theColourModeKeepsItsChoice() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.dark_mode_ll).performClick()
        val mode = next(settings, ColorModeActivity::class.java)
        mode.findViewById<View>(R.id.dark_mode).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).getBoolean("isLight", true))
        assertTrue(mode.isFinishing) // the app starts afresh in its new colours

        val again = Robolectric.buildActivity(ColorModeActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, again.binding.niv.visibility)
        assertEquals(View.GONE, again.binding.liv.visibility)
    }
}
