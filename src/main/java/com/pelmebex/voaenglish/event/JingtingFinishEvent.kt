package com.pelmebex.voaenglish.event

/** The repeats of the intensive-listening sentence are done. */
class JingtingFinishEvent
