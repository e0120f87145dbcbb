package com.pelmebex.voaenglish.event

/** The audio download started (isStart) or reached progress percent. */
class DownloadProgressEvent(val isStart: Boolean, val progress: Float)
