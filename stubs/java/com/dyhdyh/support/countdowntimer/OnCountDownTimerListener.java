/** Stand-in for the CountDownTimerSupport library's listener (not served by the registry): told of each tick and of the end. */
package com.dyhdyh.support.countdowntimer;

public interface OnCountDownTimerListener {

    void onTick(long millisUntilFinished);

    void onFinish();
}
