package com.pelmebex.voaenglish.event

/** The text size chosen in the player settings: 特大, 大, 中 or 小. */
class ChangeTextSizeEvent(val mode: String)
