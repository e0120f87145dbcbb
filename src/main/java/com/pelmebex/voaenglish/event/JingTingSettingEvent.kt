package com.pelmebex.voaenglish.event

/** The intensive-listening settings: difficulty label, speed label ("1.0x") and repeat mode. */
class JingTingSettingEvent(val diff: String, val speed: String, val circle: String)
