/*
 * Base dialog bound to an Activity; subclasses set up their content in initDialog.
 */
package com.pelmebex.common.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context

/**
 * Description: 对话框基类
 */
abstract class BaseDialog(context: Activity) : Dialog(context) {

    val mContext: Context = context

    init {
        // Runs before subclass properties are initialized.
        initDialog()
    }

    /** 初始化Dialog*/
    open fun initDialog() {

    }
}
