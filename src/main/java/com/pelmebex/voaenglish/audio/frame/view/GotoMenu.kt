package com.pelmebex.voaenglish.audio.frame.view

/** The home screen is to open its side menu. */
class GotoMenu
