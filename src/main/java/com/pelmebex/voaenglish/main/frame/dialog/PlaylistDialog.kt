/*
 * Shows the audio service's shared queue in a full-screen dialog styled with BottomSheetDialog,
 * using PlayListAdapter on a RecyclerView and scrolling to the entry that matches the service's
 * current notify data. The header row cycles a play-mode string, hands it to the service through
 * updateMode, saves it under the "mode" preference key and redraws the header's icon and label.
 * Views are bound in onCreate, so freshUI and setTopUi need the dialog to have been created first.
 */
package com.pelmebex.voaenglish.main.frame.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayInfo
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService

/**
 * With a null service, mode changes are still saved to preferences but reach no player.
 */
class PlaylistDialog(val mContext: Context, val mBindService: AudioPlayService?) :
    Dialog(mContext, R.style.BottomSheetDialog) {

    lateinit var playlist: RelativeLayout
    lateinit var iv_mode: ImageView
    lateinit var circulation_tv: TextView
    lateinit var play_list_rcv: RecyclerView
    lateinit var close_btn: TextView
    lateinit var top_ll: View

    /**
     * An empty value means no mode was saved yet; it is drawn like the first mode, and the first
     * tap sets that mode.
     */
    private var mode: String = ""

    init {

        // Window features must be requested before content is set, so this runs in init, ahead of
        // setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // The attributes are changed and then assigned back so the dialog window fills the screen.
        val layoutParams = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT//设置宽度
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT//设置高度
        window?.attributes = layoutParams
        window?.setBackgroundDrawableResource(R.color.dialog_bg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_play_list)
        playlist = findViewById(R.id.playlist)
        iv_mode = findViewById(R.id.iv_mode)
        if (MvpBaseActivity.isLight) {
            iv_mode.setColorFilter(mContext.resources.getColor(R.color.color_333))
        } else {
            iv_mode.setColorFilter(mContext.resources.getColor(R.color.white))
        }
        circulation_tv = findViewById(R.id.circulation_tv)
        play_list_rcv = findViewById(R.id.play_list_rcv)
        close_btn = findViewById(R.id.close_btn)
        top_ll = findViewById(R.id.top_ll)

        playlist.setOnClickListener {
            dismiss()
        }

        close_btn.setOnClickListener {
            dismiss()
        }

        val listPopAdapter = PlayListAdapter(mContext, mBindService)
        // The adapter gets the service's list itself, so call freshUI when that list changes.
        listPopAdapter.itemList = AudioPlayService.voainfos
        play_list_rcv.adapter = listPopAdapter
        freshUI()
        // Scroll to the item that is currently playing
        listPopAdapter.itemList?.forEachIndexed { i, item ->
            if (AudioPlayInfo.equals(item, mBindService?.mCurNotifyData)) {
                play_list_rcv.smoothScrollToPosition(i)
            }
        }
        // A stored value outside the four cases matches no branch, so taps leave it as it is and
        // the header keeps its layout defaults.
        mode = SharedPreferencesHelper.getInstance(mContext).getValue("mode")
        setTopUi()
        top_ll.setOnClickListener {
            // Cycle through the play modes
            when (mode) {
                "" -> {
                    mode = "单篇"
                }

                "单篇" -> {
                    mode = "单句"

                }
                "单句" -> {
                    mode = "顺序"
                }
                "顺序" -> {
                    mode = "单篇"
                }
            }
            // The service is updated first, then the choice is saved, then the header is redrawn.
            mBindService?.updateMode(mode)
            SharedPreferencesHelper.getInstance(mContext).setValue("mode", mode)
            setTopUi()
        }

    }

    /**
     * Throws if called before onCreate, because play_list_rcv is bound there.
     */
    fun freshUI() {
        play_list_rcv.adapter?.notifyDataSetChanged()
    }

    private fun setTopUi() {
        when (mode) {
            "", "单篇" -> {
                iv_mode.setImageResource(R.drawable.ic_piece_24)
                circulation_tv.text = "单篇循环"
            }
            "单句" -> {
                iv_mode.setImageResource(R.drawable.ic_sentence_24)
                circulation_tv.text = "单句循环"
            }
            "顺序" -> {
                iv_mode.setImageResource(R.drawable.ic_ss_24)
                circulation_tv.text = "顺序播放"
            }
        }
    }
}
