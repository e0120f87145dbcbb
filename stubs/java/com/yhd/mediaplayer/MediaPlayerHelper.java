// A STAND-IN for com.yhd.mediaplayer.MediaPlayerHelper, which is not served: one shared player of
// local files, handed on to android.media.MediaPlayer. While a file plays its progress (percent,
// in args[0]) goes to the callback every interval ms; then COMPLETE, or ERROR / EXCEPTION.
package com.yhd.mediaplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

public class MediaPlayerHelper {
    public enum CallBackState { PROGRESS, COMPLETE, ERROR, EXCEPTION }

    public interface MediaPlayerHelperCallBack {
        void onCallBack(CallBackState state, MediaPlayerHelper helper, Object... args);
    }

    private static MediaPlayerHelper instance;
    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval = 1000;
    private MediaPlayerHelperCallBack callBack;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (!player.isPlaying()) return;
            int duration = player.getDuration();
            report(CallBackState.PROGRESS, duration > 0 ? player.getCurrentPosition() * 100 / duration : 0);
            handler.postDelayed(this, interval);
        }
    };

    public static synchronized MediaPlayerHelper getInstance() {
        if (instance == null) instance = new MediaPlayerHelper();
        return instance;
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    public void setProgressInterval(int ms) {
        interval = ms;
    }

    public void setMediaPlayerHelperCallBack(MediaPlayerHelperCallBack callBack) {
        this.callBack = callBack;
    }

    /** Plays the file at path from its start. */
    public void playLocal(String path) {
        handler.removeCallbacks(progress);
        try {
            player.reset();
            player.setOnCompletionListener(mp -> {
                handler.removeCallbacks(progress);
                report(CallBackState.COMPLETE);
            });
            player.setOnErrorListener((mp, what, extra) -> {
                handler.removeCallbacks(progress);
                report(CallBackState.ERROR, what, extra);
                return true;
            });
            player.setDataSource(path);
            player.prepare();
            player.start();
            handler.post(progress);
        } catch (Exception e) {
            // reported once the caller has set its callback
            handler.post(() -> report(CallBackState.EXCEPTION, e));
        }
    }

    private void report(CallBackState state, Object... args) {
        if (callBack != null) callBack.onCallBack(state, this, args);
    }
}
