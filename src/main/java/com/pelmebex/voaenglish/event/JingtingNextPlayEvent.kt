package com.pelmebex.voaenglish.event

/** The player moved on to the next intensive-listening sentence. */
class JingtingNextPlayEvent
