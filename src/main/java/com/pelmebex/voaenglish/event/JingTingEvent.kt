package com.pelmebex.voaenglish.event

/** Intensive listening was asked for. */
class JingTingEvent
