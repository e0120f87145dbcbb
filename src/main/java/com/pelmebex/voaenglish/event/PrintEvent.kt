package com.pelmebex.voaenglish.event

/** The article is to be exported as a PDF. */
class PrintEvent
