package com.pelmebex.voaenglish.audio.ui.service;

/** Hears the sleep timer of AudioPlayService count down. */
public interface TimerDownListener {
    /** @param time the seconds left, 0 when the timer ran out */
    void onNewTime(long time);
}
