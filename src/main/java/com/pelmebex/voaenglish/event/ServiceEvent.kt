package com.pelmebex.voaenglish.event

/**
 * A command from the intensive-listening screen to the player: type 0 replays the sentence,
 * 1 goes to the next one and answers through cb, 2 goes back to normal play, 3 pauses, 4 resumes.
 */
class ServiceEvent(val type: Int, val data: Any? = null, val mode: Int = 0, val cb: ((String?) -> Unit)? = null)
