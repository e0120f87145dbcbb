/*
 * Checks the side menu on the home screen and the colour-mode screen reached from settings. The
 * menu test stores consent, adds one favourite, opens the menu from the top bar's left button,
 * then follows the favourites entry to CollectActivity. The colour test picks dark mode, checks
 * the stored flag, and reopens the screen to see the choice shown.
 */
package com.pelmebex.voaenglish

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelmebex.common.ui.widget.menu.SlidingMenu
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.collect.CollectActivity
import com.pelmebex.voaenglish.launch.ui.colormode.ColorModeActivity
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.pelmebex.voaenglish.main.ui.fragment.VoaSpecialEnglishFragment
import com.pelmebex.voaenglish.manager.FavoriteManager
import com.pelmebex.voaenglish.setting.SettingActivity
import com.valtalia.net.model.VoaInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    @After
    fun stop() = tearDown()

    @Test
    fun theMenuShowsTheLoggedOutStateAndOpensTheFavourites() {
        Stub.start()
        consented()
        val article = Gson().fromJson("""{"data":{"title":"Bees","post":{"objectId":"a1-bees"}}}""", VoaInfo::class.java)
        // The favourite is added before home opens, so CollectActivity must later list exactly
        // this one entry.
        FavoriteManager.instance.addFavorited(article)
        val home = open(MainActivity::class.java).get()
        home.findViewById<View>(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick()
        // ll_login exists only once the menu view has been added.
        waitFor("the menu") { home.findViewById<View>(R.id.ll_login) != null }
        assertTrue((home.supportFragmentManager.findFragmentByTag("VoaSpecialEnglishFragment") as VoaSpecialEnglishFragment).menu!!.isMenuShowing())
        // One second on the main looper lets the slide finish before the content's position is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val at = IntArray(2).also { home.findViewById<View>(R.id.fragment).getLocationOnScreen(it) }
        assertTrue(at[0] > 0) // the home screen slid aside
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_login).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.ll_unlogin).visibility)
        // a second tap shows the same menu again, not one more around it
        home.findViewById<View>(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Counting SlidingMenu views in the whole window catches a second menu wrapped around the
        // first.
        assertEquals(1, home.window.decorView.all(SlidingMenu::class.java).size)

        home.findViewById<View>(R.id.menu_collect_tv).performClick()
        val collect = next(home, CollectActivity::class.java)
        waitFor("the favourites") { collect.binding.collectList.rvList.adapter!!.itemCount == 1 }
        assertEquals("Bees", collect.window.decorView.all(TextView::class.java).single { it.id == R.id.tv_title }.text)
        // Removed at the end so this favourite does not stay in the shared FavoriteManager
        // instance for other tests.
        FavoriteManager.instance.removeFavorited(article)
    }

    @Test
    fun theColourModeKeepsItsChoice() {
        val settings = open(SettingActivity::class.java).get()
        settings.findViewById<View>(R.id.dark_mode_ll).performClick()
        val mode = next(settings, ColorModeActivity::class.java)
        mode.findViewById<View>(R.id.dark_mode).performClick()
        // Two seconds on the looper let the choice be stored and the screen finish before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).getBoolean("isLight", true))
        assertTrue(mode.isFinishing) // the app starts afresh in its new colours

        // A fresh ColorModeActivity reads the stored choice, so niv shows and liv stays hidden.
        val again = open(ColorModeActivity::class.java).get()
        assertEquals(View.VISIBLE, again.binding.niv.visibility)
        assertEquals(View.GONE, again.binding.liv.visibility)
    }
}
