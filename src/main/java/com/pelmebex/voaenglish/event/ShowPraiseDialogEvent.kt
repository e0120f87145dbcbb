package com.pelmebex.voaenglish.event

/** The rate-app prompt is due. */
class ShowPraiseDialogEvent
