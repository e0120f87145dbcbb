package com.pelmebex.voaenglish.event

import com.valtalia.net.model.VoaInfo

/** Playback is to stop unless it plays info. */
class StopPlayEvent(val info: VoaInfo)
