package com.pelmebex.voaenglish.main.frame.presenter

import com.pelmebex.common.base.BasePresenter
import com.pelmebex.voaenglish.main.frame.view.WordsView

/** The word book's presenter: its view reads and deletes the words in the database itself. */
class WordsPresenter : BasePresenter<WordsView>()
