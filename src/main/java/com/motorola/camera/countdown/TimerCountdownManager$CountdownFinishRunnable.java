package com.motorola.camera.countdown;

import com.motorola.camera.shared.Util;

import java.util.Iterator;
import java.util.List;

/**
 * Runnable triggered when a countdown finishes
 */
public final class TimerCountdownManager$CountdownFinishRunnable implements Runnable {

    public final List callbacks;
    public boolean cancelled;

    /**
     * Runnable triggered when a countdown finishes
     *
     * @param callbacks a list of {@link TimerCountdownCallback} to notify when the countdown is finished
     */
    public TimerCountdownManager$CountdownFinishRunnable(List callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void run() {
        List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
        // Once cancelled, this runnable never notifies and leaves the manager's reference for stop
        // to clear.
        if (!this.cancelled) {
            Iterator it = this.callbacks.iterator();
            while (it.hasNext()) {
                ((TimerCountdownCallback) it.next()).onCountDownFinish();
            }
            // Clearing the reference after notifying stops a later stop from running the finish
            // callbacks a second time.
            TimerCountdownManager.countdownFinishRunnable = null;
        }
    }
}
