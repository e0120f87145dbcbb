/*
 * Loading dialog that shows the dialog_loading layout and closes when the user taps outside it.
 */
package com.pelmebex.common.ui.dialog

import android.app.Activity

import com.pelmebex.voaenglish.R

/**
 * Description: 加载对话框
 */
class LoadingDialog(context: Activity) : BaseDialog(context) {

    override fun initDialog() {
        super.initDialog()
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(true)
    }

}
