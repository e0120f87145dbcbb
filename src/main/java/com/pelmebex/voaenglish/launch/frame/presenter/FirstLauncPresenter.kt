package com.pelmebex.voaenglish.launch.frame.presenter

import com.pelmebex.voaenglish.launch.frame.view.FirstLauncView
import com.pelmebex.voaenglish.main.frame.presenter.MainPresenter

/** The consent screen's presenter: MainPresenter's permission checks. */
typealias FirstLauncPresenter = MainPresenter<FirstLauncView>
