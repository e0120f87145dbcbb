/*
 * Checks WeChat login. A test observer on the WechatLoginObservable singleton keeps the last
 * WeChatInfo it delivers; it is added before each test and removed after, so it never outlives its
 * test. One test opens the home menu, delivers a successful SendAuth.Resp through WXEntryActivity,
 * and expects the user's name in the menu, the login row hidden, the entry screen finishing and a
 * success toast. The other delivers a cancelled response and expects no user.
 */
package com.pelmebex.voaenglish.wxapi

import android.view.View
import android.widget.TextView
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.consented
import com.pelmebex.voaenglish.fromWechat
import com.pelmebex.voaenglish.main.ui.activity.MainActivity
import com.pelmebex.voaenglish.Stub
import com.pelmebex.voaenglish.waitFor
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.Observer

@RunWith(RobolectricTestRunner::class)
class WechatLoginTest {
    private var info: WeChatInfo? = null
    /**
     * The argument is cast to WeChatInfo, so anything else passed to the observer fails the test.
     */
    private val observer = Observer { _, arg -> info = arg as WeChatInfo }

    @Before
    fun start() {
        Stub.start()
        WechatLoginObservable.getInstance().addObserver(observer)
    }

    @After
    fun stop() {
        WechatLoginObservable.getInstance().deleteObserver(observer)
        Stub.stop()
    }

    @Test
    fun authResponseSignsInTheServersUserAndTheMenuShowsIt() {
        consented()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tapping the top bar's left item opens the menu; the wait ends once its login row exists.
        home.findViewById<View>(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick()
        waitFor("the menu") { home.findViewById<View>(R.id.ll_login) != null }

        // ERR_OK with the code and the app's package name as state is what the entry screen
        // receives as a granted login.
        val resp = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "code-of-alice"; state = "com.pelmebex.voaenglish" }
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, fromWechat(WXEntryActivity::class.java, resp)).setup().get()
        // The menu's name field fills once the user has been fetched and stored.
        waitFor("the user in the menu") { home.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() }
        val user = info!!
        assertTrue(user.nickname!!.startsWith("微信用户"))
        // The avatar URL is built from the server's port and the user's openid.
        assertEquals("http://127.0.0.1:${Stub.port}/image/${user.openid}.png", user.headimgurl)
        assertEquals(user.nickname, home.findViewById<TextView>(R.id.tv_name).text)
        // With a user signed in, the login row is hidden.
        assertEquals(View.GONE, home.findViewById<View>(R.id.ll_login).visibility)
        assertTrue(entry.isFinishing)
        // The toast comes later than the name, so it is waited for on its own.
        waitFor("the privilege") { ShadowToast.getTextOfLatestToast() == "登陆成功" }
    }

    @Test
    fun cancelledAuthSignsNobodyIn() {
        // No home screen or consent is needed; only the entry screen handles the response.
        val resp = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, fromWechat(WXEntryActivity::class.java, resp)).setup().get()
        assertTrue(entry.isFinishing)
        // A null info means the observer was never notified.
        assertEquals(null, info)
    }
}
