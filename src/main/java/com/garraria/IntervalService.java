package com.garraria;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls process() on the main thread every getTimeout() milliseconds between start and stop.
 * start() runs the first tick at once, startDelayed() and start(delay) after a delay.
 */
public abstract class IntervalService {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private volatile boolean started = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            try {
                process();
            } catch (Throwable t) {
                Logger.send("ErrorService", t, IntervalService.this.getClass().getName());
            }
            // process() may have stopped the service
            if (started) handler.postDelayed(this, Math.max(0, getTimeout()));
        }
    };

    public abstract void process();

    /** Milliseconds between two ticks. */
    public int getTimeout() {
        return 1000;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        start(0);
    }

    public void startDelayed() {
        start(getTimeout());
    }

    /** Starts with the first tick after delay ms; restarting reschedules it. */
    public void start(int delay) {
        handler.removeCallbacks(tick);
        started = true;
        handler.postDelayed(tick, Math.max(0, delay));
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }
}
