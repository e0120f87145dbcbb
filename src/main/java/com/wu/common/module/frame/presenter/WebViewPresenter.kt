package com.wu.common.module.frame.presenter

import com.pelmebex.common.base.BasePresenter
import com.wu.common.module.frame.view.WebViewView

/** The web page screen's presenter: the page is loaded by the view, so it holds the view only. */
class WebViewPresenter : BasePresenter<WebViewView>()
