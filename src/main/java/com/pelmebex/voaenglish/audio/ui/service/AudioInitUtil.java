package com.pelmebex.voaenglish.audio.ui.service;

/**
 * Playback state shared by the player screens and AudioPlayService. Times are in ms; -1 means none.
 */
public class AudioInitUtil {
    /** The position last reported by the player (-1 after an article ended). */
    public static long curPosition = 0L;
    /** curPosition saved while intensive listening runs. */
    public static long oldPosition = 0L;
    /** The bounds of the sentence being played. */
    public static long singleSentenceStartTime = -1L;
    public static long singleSentenceEndTime = -1L;
    /** The audio the service has loaded. */
    public static String curPlayPath = "";
    public static boolean isAudioPlay = false;
}
