package com.pelmebex.voaenglish.event

/** The intensive-listening difficulty label changed. */
class JingTingSettingDiffEvent(val diff: String)
