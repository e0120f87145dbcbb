package com.pelmebex.voaenglish.launch.frame.presenter

import com.pelmebex.voaenglish.launch.frame.view.FirstLaunchView
import com.pelmebex.voaenglish.main.frame.presenter.MainPresenter

/** The consent screen's presenter: MainPresenter's permission checks. */
typealias FirstLaunchPresenter = MainPresenter<FirstLaunchView>
