package com.pelmebex.voaenglish.event

/** The player screen is to be opened for the current article. */
class StartAudioActEvent
