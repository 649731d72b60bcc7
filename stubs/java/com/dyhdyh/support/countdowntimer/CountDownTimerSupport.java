/** Stand-in for the CountDownTimerSupport library's timer (not served by the registry): a countdown on the main looper's Handler that can be stopped, resumed and reset. */
package com.dyhdyh.support.countdowntimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class CountDownTimerSupport {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCountDownTimerListener listener;
    /** Time still to run while not running; the deadline (uptime) while running. */
    private long millisLeft;
    private long endTime;
    private boolean running;
    /** Set by stop() on a running countdown, so resume() can go on. */
    private boolean halted;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.uptimeMillis();
            if (left <= 0) {
                running = false;
                millisLeft = 0;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(left);
            }
            if (running) {
                handler.postDelayed(this, Math.min(countDownInterval, left));
            }
        }
    };

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.millisLeft = millisInFuture;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    /** Starts from the full time: a tick now, then one every interval, then onFinish. */
    public void start() {
        millisLeft = millisInFuture;
        run();
    }

    /** Halts the countdown, keeping the time left for resume(). */
    public void stop() {
        if (running) {
            handler.removeCallbacks(tick);
            running = false;
            halted = true;
            millisLeft = Math.max(endTime - SystemClock.uptimeMillis(), 0);
        }
    }

    /** Goes on from where stop() halted; does nothing otherwise. */
    public void resume() {
        if (halted) {
            run();
        }
    }

    /** Halts the countdown and sets the time back to the full time. */
    public void reset() {
        handler.removeCallbacks(tick);
        running = false;
        halted = false;
        millisLeft = millisInFuture;
    }

    private void run() {
        handler.removeCallbacks(tick);
        running = true;
        halted = false;
        endTime = SystemClock.uptimeMillis() + millisLeft;
        tick.run();
    }
}
