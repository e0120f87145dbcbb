/*
 * Shows a confirmation dialog that names a PDF by its title and, on confirm, passes the stored
 * path to AppUtil.openPdf. The layout lookups and click wiring happen in the initDialog override,
 * after BaseDialog's own setup has run.
 */
package com.pelmebex.voaenglish.dialog

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.pelmebex.common.ui.dialog.BaseDialog
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.voaenglish.R

class PdfOutDialog(context: Activity, val path: String, val title: String) : BaseDialog(context) {
    lateinit var dialog_content_tv: TextView
    lateinit var click_iv: ImageView
    lateinit var cancel_btn: Button
    lateinit var confirm_btn: Button

    override fun initDialog() {
        super.initDialog()
        setContentView(R.layout.dialog_pdf_out)
        dialog_content_tv = findViewById(R.id.dialog_content_tv)
        // The title fills the pdf_content format argument, and the text is set from the view's
        // queue on a later UI pass rather than during setup.
        dialog_content_tv.post {
            dialog_content_tv.text = mContext.getString(R.string.pdf_content,title)
        }
        click_iv = findViewById(R.id.click_iv)
        cancel_btn = findViewById(R.id.cancel_btn)
        confirm_btn = findViewById(R.id.confirm_btn)
        cancel_btn.setOnClickListener { dismiss() }
        click_iv.setOnClickListener { dismiss() }
        confirm_btn.setOnClickListener {
            dismiss()
            AppUtil.openPdf(mContext, path)
        }
    }
}
