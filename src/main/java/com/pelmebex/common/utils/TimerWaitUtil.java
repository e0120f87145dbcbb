/*
 * Counts down against an uptime deadline on a main-looper Handler. start() sets the remaining time
 * from the total, resume() turns it into a deadline and posts the tick, and each tick reports the
 * time left and reposts itself until the deadline passes. pause() turns the deadline back into
 * remaining time. Set the total, interval and listener before start().
 */
package com.pelmebex.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/** A countdown on the main looper: onInterval(ms left) every interval, then onFinish(). */
public class TimerWaitUtil {
    public interface TimeListener {
        void onFinish();

        void onInterval(long time);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long totalTime, intervalTime = 1000, endAt, left;
    private boolean running;
    private TimeListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Measuring from the deadline keeps late ticks from adding drift: for 2500 ms at 1000
            // ms the ticks report 1500 and 500, then finish.
            long rest = endAt - SystemClock.uptimeMillis();
            if (rest <= 0) {
                running = false;
                left = 0;
                if (listener != null) listener.onFinish();
                return;
            }
            if (listener != null) listener.onInterval(rest);
            handler.postDelayed(this, Math.min(intervalTime, rest));
        }
    };

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setTimerListener(TimeListener listener) {
        this.listener = listener;
    }

    public void start() {
        left = totalTime;
        running = false;
        resume();
    }

    /** Goes on from a pause; does nothing while running or once finished. */
    public void resume() {
        if (running || left <= 0) return;
        running = true;
        endAt = SystemClock.uptimeMillis() + left;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, Math.min(intervalTime, left));
    }

    public void pause() {
        if (!running) return;
        running = false;
        handler.removeCallbacks(tick);
        // At least 1 ms is kept so that a pause right at the deadline can still be resumed and
        // reach onFinish.
        left = Math.max(1, endAt - SystemClock.uptimeMillis());
    }

    public void cancel() {
        running = false;
        left = 0;
        handler.removeCallbacks(tick);
    }

    public void release() {
        cancel();
        listener = null;
    }
}
