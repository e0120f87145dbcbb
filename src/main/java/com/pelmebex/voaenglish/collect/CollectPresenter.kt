package com.pelmebex.voaenglish.collect

import com.pelmebex.common.base.BasePresenter

/** The favourites screen's presenter: its list view loads the favourites itself. */
class CollectPresenter : BasePresenter<CollectView>()
