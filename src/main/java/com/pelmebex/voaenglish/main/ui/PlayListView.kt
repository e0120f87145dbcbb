/*
 * A bottom mini-player bar that shows the current audio's cover, title and play/pause icon, and
 * hides itself when there is no audio. setData wires the bar click to the caller's listener and
 * the list icon to a PlaylistDialog over the bound AudioPlayService. It also wires the play icon
 * to a debounced clickPlay. UI updates run in a posted block, which also refreshes the dialog if
 * it is open. Dismissing the dialog runs the caller's callback and clears the reference.
 */
package com.pelmebex.voaenglish.main.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pelmebex.common.utils.PixelsUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayInfo
import com.pelmebex.voaenglish.audio.ui.service.AudioPlayService
import com.pelmebex.voaenglish.audio.ui.service.CirclePercentView
import com.pelmebex.voaenglish.main.frame.dialog.PlaylistDialog

class PlayListView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var mPlaylistDialog: PlaylistDialog? = null

    var bottom_layout:LinearLayout
    var audio_iv:ImageView
    var title_tv: TextView
    var play_ff: FrameLayout
    var list_play_iv: ImageView
    var list_progressBar:CirclePercentView
    var list_iv: ImageView
    /**
     * Starts at construction time, so a play tap within one second of creating the view is ignored
     * too.
     */
    var clickTime = System.currentTimeMillis()
    init {
        //加载 需要 添加View 到 当前对象，所以加载布局 时，第二个参数需传 当前非空对象
        LayoutInflater.from(context).inflate(R.layout.layout_play_list, this)
        setOrientation(VERTICAL)
        bottom_layout = findViewById(R.id.bottom_layout)
        audio_iv = findViewById(R.id.audio_iv)
        title_tv = findViewById(R.id.title_tv)
        play_ff = findViewById(R.id.play_ff)
        list_play_iv = findViewById(R.id.list_play_iv)
        list_progressBar = findViewById(R.id.list_progressBar)
        list_iv = findViewById(R.id.list_iv)
        list_progressBar.setStrokeWidth(PixelsUtil.dp2px(3f))
        // The empty listener makes the bar clickable and swallows taps until setData installs the
        // real listener.
        bottom_layout.setOnClickListener {  }
    }

    fun setData(data: AudioPlayInfo?,mBindService: AudioPlayService?,clickListener: OnClickListener,cb:()->Unit){
        bottom_layout.setOnClickListener(clickListener)
        list_iv.setOnClickListener {
            // A new dialog is made on each tap; clearing it on dismiss limits freshUI below to a
            // dialog that is still showing.
            mPlaylistDialog = PlaylistDialog(context, mBindService)
            mPlaylistDialog?.setOnDismissListener {
                cb()
                mPlaylistDialog = null
            }
            mPlaylistDialog?.show()
        }
        list_play_iv.setOnClickListener {
            // Debounce: with clickTime 4500, a tap at 5200 is ignored, and a tap at 5600 toggles
            // playback and moves clickTime to 5600.
            if (System.currentTimeMillis()-clickTime>1000) {
                mBindService?.clickPlay(true)
                // With no bound service the icon falls back to the play image.
                setPlayIv(mBindService?.isMediaPlaying()?:false)
                clickTime = System.currentTimeMillis()
            }
        }

        // Deferred to the view's message queue, so updates run after the current layout pass and
        // on the UI thread.
        post {
            if (data != null) {
                try {
                    Glide.with(context).load(data.img).into(audio_iv)
                    title_tv.text = data.title
                    setPlayIv(mBindService?.isMediaPlaying()?:false)
                    visibility = View.VISIBLE
                    bottom_layout.visibility = View.VISIBLE
                }catch ( e:IllegalArgumentException){
                    e.printStackTrace()
                }
            } else {
                visibility = View.GONE
            }
            //更新 列表弹窗
            if (mPlaylistDialog!=null){
                mPlaylistDialog?.freshUI()
            }
        }
    }

    private fun setPlayIv(playing: Boolean) {
        if (playing) list_play_iv.setImageResource(R.mipmap.ic_pause)
        else list_play_iv.setImageResource(R.mipmap.ic_play)
    }
}
