package com.pelmebex.voaenglish.event

/** The sleep timer, in seconds (0 turns it off). */
class SetStopTimerEvent(val time: Long)
