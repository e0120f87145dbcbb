/*
 * Renders the VIP purchase screen and drives a WeChat payment round trip through the activity's
 * presenter. The buy button asks the presenter for a pre-order, and setData parses that reply,
 * keeps its order id on the activity and hands the signed fields to payWechat. paySucessFull
 * parses the payment status, shows a toast and asks for fresh user data. That data comes back
 * through setUserData, which writes it to the database and redraws the price views, so each
 * finished payment refreshes the screen. Every method reads the activity's binding, which must
 * already be an ActivityVipBinding.
 */
package com.pelmebex.voaenglish.mine.frame.view

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.AlertUtil
import com.pelmebex.common.utils.DateTimeUtil
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ActivityVipBinding
import com.pelmebex.voaenglish.mine.ui.activity.VipActivity
import com.qmuiteam.qmui.widget.QMUITopBar
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.valtalia.database.utils.DbUtil
import com.valtalia.net.BaseInfo
import com.valtalia.net.model.PayPreInfo
import com.valtalia.net.model.PaySuccessFullyInfo
import com.valtalia.net.model.VoaUserInfo
import java.util.Date

class VipView(var mActivity: VipActivity) : BaseMvpView {
    override fun initView() {
        StatusBarUtil.setStatus(MvpBaseActivity.isLight, mActivity, R.color.white)
        val mTopBar = (mActivity.binding as ActivityVipBinding).includeToolbar as QMUITopBar
        // Clears the stored "playtime" preference to 0 each time this screen is set up.
        SharedPreferencesHelper.getInstance(mActivity).setValue("playtime", 0L)
        mTopBar.setTitle("VIP")
            .setTextColor(mActivity.resources.getColor(R.color.color_s))
        mTopBar.setBackgroundColor(mActivity.resources.getColor(R.color.white))
        mTopBar.addLeftImageButton(R.drawable.back, R.id.qmui_topbar_item_left_back)
            .setOnClickListener {
            mActivity.finish()
        }
        (mActivity.binding as ActivityVipBinding).tvBuy.setOnClickListener {
            mActivity.presenter.getPreOrder(mActivity)
        }

    }

    fun showMessage(message: String) {
        // paySucessFull turns unknown statuses into an empty string, so they show no toast.
        if (TextUtils.isEmpty(message)) return

        AlertUtil.showDeftToast(mActivity, message)
    }

    fun setUserData(it: BaseInfo<String>?) {
        val gson = Gson()
        // A null response fails at once with a NullPointerException, and the data field holds a
        // JSON string that Gson parses here.
        val vipInfo = gson.fromJson<VoaUserInfo>(it!!.data, VoaUserInfo::class.java)
        if (vipInfo != null && vipInfo.data != null) {
            val binding = mActivity.binding as ActivityVipBinding
            // The VIP fields are saved to the database before any view changes, even if a later
            // view update fails.
            DbUtil.updateVipInfo(
                mActivity,
                vipInfo.data.userId,
                vipInfo.data.isIsFirstTime,
                vipInfo.data.serverTime,
                vipInfo.data.vipEndDate
            )
            binding.tvBuy.visibility = View.VISIBLE
            // First-time buyers see the struck-through original price beside the current price;
            // for example, origin_price 30 and price 20 put 10 in the discount label.
            if (vipInfo.data.isIsFirstTime) {
                binding.tvFirst.visibility = View.VISIBLE
                binding.tvDay.visibility = View.VISIBLE

                binding.tvPrices.text =
                    vipInfo.data.origin_price.toString()
                binding.tvPrice.text =
                    vipInfo.data.price.toString()
                // Setting flags replaces all of the paint's earlier flags instead of adding to
                // them.
                binding.tvPrices.paint.flags =
                    Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

                binding.tvFirst.text =
                    "新课立减" + (vipInfo.data.origin_price - vipInfo.data.price) + "元"
            } else {
                binding.tvDay.visibility = View.VISIBLE
                binding.tvFirst.visibility = View.GONE
                binding.tvPrices.visibility = View.GONE
                binding.tvPrice.text =
                    vipInfo.data.origin_price.toString()

                // vipEndDate is read as epoch milliseconds, and the day gap from now to that date
                // fills the remaining-days label.
                binding.tvDays.text = DateTimeUtil.getGapCount(
                    Date(System.currentTimeMillis()),
                    Date(vipInfo.data.vipEndDate)
                ).toString() + "天"

                binding.tvOver.text = DateTimeUtil.strMD(Date(vipInfo.data.vipEndDate)) + "到期"
            }
        }

    }

    fun payWechat(payPreInfo: PayPreInfo) {
        val msgApi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID")
        msgApi.registerApp("YOUR_WECHAT_APP_ID")
        val request = PayReq()
        request.appId = "YOUR_WECHAT_APP_ID"
        request.partnerId = payPreInfo.data.partnerid
        request.prepayId = payPreInfo.data.prepayid
        request.nonceStr = payPreInfo.data.noncestr
        request.timeStamp = payPreInfo.data.timestamp.toString()
        // The WeChat Pay app SDK expects this fixed package value, and the remaining fields come
        // from the server's signed pre-order.
        request.packageValue = "Sign=WXPay"
        request.sign = payPreInfo.data.sign
        request.extData = ""
        // Sending only starts the payment in WeChat, so the outcome never returns through this
        // method.
        msgApi.sendReq(request)
    }

    fun setData(it: BaseInfo<String>?) {
        val gson = Gson()
        val payPreInfo = gson.fromJson<PayPreInfo>(it!!.data, PayPreInfo::class.java)

        // The order id must be on the activity before payment starts, so it is still there after
        // the user comes back from WeChat.
        mActivity.payOrderId = payPreInfo.data.orderId
        payWechat(payPreInfo)
    }

    fun paySucessFull(it: BaseInfo<String>?) {
        val gson = Gson()
        val paySuccessFullyInfo = gson.fromJson<PaySuccessFullyInfo>(
            it!!.data, PaySuccessFullyInfo::class.java)
        // Only these three status values get a message.
        val msg: String? = when (paySuccessFullyInfo.data.status) {
            "FINISHED" -> "支付完成了"
            "CANCELLED" -> "支付取消了"
            "PROCESSING" -> "支付中"
            else -> ""
        }
        showMessage(msg.toString())
        // The user data is fetched again whatever the status, so setUserData redraws the VIP
        // state.
        mActivity.presenter.getUserData(mActivity)
    }
}
