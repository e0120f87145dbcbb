/*
 * Shows a word translation popup for a TranslateInfo passed as a serializable extra. It is started
 * for a result with request code 1001 and custom enter and exit animations. onCreate closes it at
 * once when the extra is missing or of another type. Otherwise it wires clicks, builds the view
 * and plays the first symbol's ph_en_mp3 audio. Each way of closing passes through finish, which
 * sets RESULT_OK and plays the exit animation.
 */
package com.pelmebex.voaenglish.audio.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.utils.MediaHelper
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.frame.presenter.TranslatePresenter
import com.pelmebex.voaenglish.audio.frame.view.TranslateView
import com.pelmebex.voaenglish.databinding.ActivityTranslateBinding
import com.valtalia.net.model.TranslateInfo

class TranslateActivity : MvpBaseActivity<TranslateView, TranslatePresenter, ActivityTranslateBinding>(), View.OnClickListener {
    companion object {
        fun newInstance(context: Activity, info: TranslateInfo) {
            Intent().apply {
                setClass(context, TranslateActivity::class.java)
                putExtra("info", info)
                context.startActivityForResult(this, 1001)
                context.overridePendingTransition(R.anim.preview_activity_in, R.anim.preview_activity_out)
            }
        }
    }

    var info: TranslateInfo? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_translate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type check guards the cast, so a missing or wrong-typed extra leaves info null
        // instead of throwing.
        if (intent.getSerializableExtra("info") is TranslateInfo) {
            info = intent.getSerializableExtra("info") as TranslateInfo
        }
        if (info == null) {
            mvpView.showMessage("TActivity 数据异常")
            finish()
        } else {
            binding.onClick = this
            mvpView.initView()
            // Sound plays only when symbols is non-empty, its first entry is non-null and its
            // ph_en_mp3 is non-empty; the same test guards the iv_mp3 button.
            if (info!!.symbols != null && info!!.symbols.size > 0 && info!!.symbols[0] != null
                    && !TextUtils.isEmpty(info!!.symbols[0]!!.ph_en_mp3)) {
                MediaHelper.playSound(info!!.symbols[0]!!.ph_en_mp3)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_mp3 -> {
                if (info!!.symbols != null && info!!.symbols.size > 0 && info!!.symbols[0] != null
                        && !TextUtils.isEmpty(info!!.symbols[0]!!.ph_en_mp3)) {
                    MediaHelper.playSound(info!!.symbols[0]!!.ph_en_mp3)
                }
            }
            // Tapping v_top or tv_close both end in finish(), the same as leaving through the back
            // key.
            R.id.v_top -> {
                finish()
            }
            R.id.tv_add -> {
                mvpView.addWord()
            }
            R.id.tv_close -> {
                finish()
            }
        }
    }

    override fun finish() {
        // The result is set before the base finish, so the caller receives RESULT_OK for 1001
        // whichever path closed the popup.
        setResult(Activity.RESULT_OK)
        super.finish()
        overridePendingTransition(R.anim.preview_activity_in, R.anim.preview_activity_out)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The release runs after the base back handling, and only on the back key path.
        MediaHelper.release()
    }
}
