/*
 * Builds the share card shown by JingtingShareActivity. It loads the user's avatar, picks a random
 * background from bgs and fills in the sign-in totals and the word count from SignInManager. The
 * share button draws shareRoot to a bitmap and hands it to shareImg, which saves it to the
 * device's image store and opens a chooser. The button also stores a flag keyed by date, which
 * changes the button label when the screen is reopened under the same date, and it logs Firebase
 * events.
 */
package com.pelmebex.voaenglish.audio.frame.view

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.view.drawToBitmap
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.GlideUtils
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.common.utils.StringUtils
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.ui.activity.JingtingShareActivity
import com.pelmebex.voaenglish.manager.SignInManager
import com.valtalia.database.utils.DbUtil
import java.util.Calendar
import kotlin.random.Random

class JingtingShareView(val mActivity: JingtingShareActivity) : BaseMvpView {

    /**
     * Seven background drawable ids; each initView call shows one of them at random.
     */
    val bgs = arrayOf(R.mipmap.pic1, R.mipmap.pic2, R.mipmap.pic3, R.mipmap.pic4, R.mipmap.pic5, R.mipmap.pic6, R.mipmap.pic7)
    override fun initView() {
        StatusBarUtil.setStatus(MvpBaseActivity.isLight, mActivity, R.color.jsv_color)

        val userInfo = DbUtil.getUserInfo(mActivity)
        if (userInfo != null && !TextUtils.isEmpty(userInfo.userIconPath)) {
            GlideUtils.loadImage(mActivity, userInfo.userIconPath, mActivity.binding.sharePIv)
        }

        // nextInt(0, bgs.size) yields 0 to 6, one index per entry in bgs.
        GlideUtils.loadImage(mActivity, bgs[Random.nextInt(0, bgs.size)], mActivity.binding.shareTopIv)

        // When signData or its data is null, the two counters keep their layout text; the word
        // count is always written.
        val signResponse = SignInManager.getInstance().signData
        signResponse?.data?.let {
            mActivity.binding.leijiTv.text = it.totalSignInTimes.toString()
            mActivity.binding.lianxuTv.text = it.keepSignInTimes.toString()
        }
        mActivity.binding.danciTv.text = SignInManager.getInstance().readWordCount.toString()

        // A click on the root view or on the close icon finishes the activity.
        mActivity.binding.root.setOnClickListener { mActivity.finish() }
        mActivity.binding.shareCloseIv.setOnClickListener { mActivity.finish() }

        // The key is StringUtils.getDate() plus "JingtingShare", so an earlier share under the
        // same date value switches the button label.
        val isShare = SharedPreferencesHelper.getInstance(mActivity).getBoolean(StringUtils.getDate() + "JingtingShare", false)
        if (isShare) {
            mActivity.binding.shareBtn.text = "分享到朋友圈"
        }
        mActivity.binding.shareBtn.setOnClickListener {
            shareImg(getViewBitmap())
            // The flag is set after shareImg returns, even when the image could not be saved.
            SharedPreferencesHelper.getInstance(mActivity).setValue(StringUtils.getDate() + "JingtingShare", true)
            var bundle = Bundle()
            bundle.putString("value", "intensive_listening_click_share")
            FirebaseAnalytics.getInstance(mActivity).logEvent("intensive_listening_click_share", bundle)
        }

    }

    /**
     * drawToBitmap throws if shareRoot has not been laid out yet.
     */
    fun getViewBitmap(): Bitmap {
        return mActivity.binding.shareRoot.drawToBitmap()
    }

    fun shareImg(bit: Bitmap) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND //设置分享行为
        // insertImage saves the bitmap under the current time as its title and returns its content
        // URI string, or null on failure.
        val url = MediaStore.Images.Media.insertImage(mActivity.contentResolver, bit, "${Calendar.getInstance().time}", "分享图片")
        // On null, no chooser opens and no share_article event is logged.
        if (url != null) {
            val uri = Uri.parse(url)
            shareIntent.type = "image/*" //设置分享内容的类型
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            mActivity.runOnUiThread {
                //Intent.createChooser设置弹出的效果
                mActivity.startActivity(Intent.createChooser(shareIntent, "分享图片"))
            }
            var bundle = Bundle()
            bundle.putString("value", "share_article")
            FirebaseAnalytics.getInstance(mActivity).logEvent("share_article", bundle)
        }
    }

}
