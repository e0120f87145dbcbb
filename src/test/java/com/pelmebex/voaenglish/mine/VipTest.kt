/*
 * Walks the VIP purchase. A user stored through DbUtil opens VipActivity, which must show the
 * price, the first-purchase line and a struck-through original price. Buying must create an order,
 * and a PayResp then arrives through WXPayEntryActivity built by fromWechat. The order's state
 * comes from the server: the toast must read "支付中", and afterwards the user must have
 * userVipFirstPay set while MangoUtils.isVip stays false.
 */
package com.pelmebex.voaenglish.mine

import android.graphics.Paint
import android.view.View
import com.pelmebex.voaenglish.Stub
import com.pelmebex.voaenglish.fromWechat
import com.pelmebex.voaenglish.mine.ui.activity.VipActivity
import com.pelmebex.voaenglish.util.MangoUtils
import com.pelmebex.voaenglish.waitFor
import com.pelmebex.voaenglish.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import com.valtalia.database.utils.DbUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VipTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() = Stub.start()

    @After
    fun stop() = Stub.stop()

    @Test
    fun buyingCreatesAnOrderWhosePaymentIsQueriedAndTheUserStaysUnpaid() {
        // A stored user with a token is in place before the screen opens.
        DbUtil.insertUser(ctx, "alice", "", "token", "alice-id")
        val vip = Robolectric.buildActivity(VipActivity::class.java).setup().get()
        val binding = vip.binding
        // tvBuy becomes visible once the price has been loaded.
        waitFor("the price") { binding.tvBuy.visibility == View.VISIBLE }
        assertEquals("新课立减10元", binding.tvFirst.text.toString())
        // the price to pay is the large figure, the original price the one struck through
        assertEquals("20", binding.tvPrice.text.toString())
        assertEquals("30", binding.tvPrices.text.toString())
        // The bitwise and is non-zero only when the strike-through flag is set on the text's
        // paint.
        assertTrue(binding.tvPrices.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG != 0)

        binding.tvBuy.performClick()
        // A non-empty payOrderId means the order was created.
        waitFor("the order") { vip.payOrderId.isNotEmpty() }

        // errCode 0 reports success from the payment side; whether the order counts as paid still
        // rests on the order state checked below.
        val paid = PayResp().apply { errCode = 0; prepayId = "p" }
        Robolectric.buildActivity(WXPayEntryActivity::class.java, fromWechat(WXPayEntryActivity::class.java, paid)).setup()
        waitFor("the order's state") { ShadowToast.getTextOfLatestToast() == "支付中" }

        val user = DbUtil.getUserInfo(ctx)
        assertTrue(user.userVipFirstPay)
        // The user is still not a VIP.
        assertFalse(MangoUtils.isVip(user))
    }
}
