package com.motorola.camera.countdown;

/**
 * Interface needs to be registered to receive callbacks from TimerCountdownManager
 */
public interface TimerCountdownCallback {

    /**
     * Called repeatedly as the timer counts down.
     *
     * @param timer    time remaining in the timer
     * @param duration total duration of the timer
     */
    void onCountdown(int timer, int duration);

    /**
     * Called when the timer has finished counting down
     */
    void onCountDownFinish();

    /**
     * Called when the timer has been cancelled before finishing
     */
    void onCountDownCancel();
}
