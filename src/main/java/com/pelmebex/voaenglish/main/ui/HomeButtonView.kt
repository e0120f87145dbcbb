/*
 * A vertical, horizontally centered button with an icon above a label, inflated from
 * layout_home_button. Selection recolors both the label and the icon tint: the green resource
 * colour when selected, grey otherwise. initView fills the lateinit views, so it must run before
 * any setter.
 */
package com.pelmebex.voaenglish.main.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelmebex.voaenglish.R

/**
 * @Description:    按钮
 */
class HomeButtonView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val selectColor = context.resources.getColor(R.color.color_00B31E)
    val unselectColor = Color.parseColor("#A2A2A2")
    lateinit var tv: TextView
    lateinit var iv: ImageView

    /**
     * Not called by the constructor; setText, setImg or setSelected before it throw
     * UninitializedPropertyAccessException on tv or iv.
     */
    fun initView() {
        //加载 需要 添加View 到 当前对象，所以加载布局 时，第二个参数需传 当前非空对象
        LayoutInflater.from(context).inflate(R.layout.layout_home_button, this, true)
        setOrientation(VERTICAL)
        gravity = Gravity.CENTER_HORIZONTAL
        tv = findViewById(R.id.home_txt_tv)
        iv = findViewById(R.id.home_icon_iv)
    }

    fun setText(txt: String) {
        tv.text = txt
    }

    fun setImg(resId: Int) {
        iv.setImageResource(resId)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            tv.setTextColor(selectColor)
            // The colour filter tints the whole icon with the same colour as the text, so one
            // drawable serves both states.
            iv.setColorFilter(selectColor)
        } else {
            tv.setTextColor(unselectColor)
            iv.setColorFilter(unselectColor)
        }
    }
}
