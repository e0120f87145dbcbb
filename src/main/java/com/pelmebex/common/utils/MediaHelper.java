package com.pelmebex.common.utils;

import android.media.MediaPlayer;

/** Plays one short sound (a word's pronunciation) at a time. */
public class MediaHelper {
    /** The file format of the user's own recordings (the speech evaluator writes wav, which MediaPlayer plays). */
    public static final String AUDIO_FORMAT = "wav";

    private static MediaPlayer player;

    public static void playSound(String path) {
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
