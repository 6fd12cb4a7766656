/*
 * Runs a callback once a set time passes without being re-armed. reset arms or re-arms a single
 * TimerTask on this Timer's thread. cancel disarms it but keeps the timer usable, while
 * timerCancel stops the timer for good, after which reset only logs an error. All three methods
 * synchronize on the instance, so arming and disarming do not interleave.
 */
package com.motorola.camera.background.common;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.internal.Reflection;

public final class SimpleWatchDog extends Timer {
    public static final String TAG = Reflection.getOrCreateKotlinClass(SimpleWatchDog.class).getSimpleName();
    public boolean mIsRunning;
    public TimerTask mTimerTask;
    public final Runnable runnable;

    public boolean isTimerCancelled;
    public final long timeOutMs;

    public SimpleWatchDog(String name, long timeOutMs, Runnable runnable) {
        super(name);
        this.timeOutMs = timeOutMs;
        this.runnable = runnable;
    }

    /**
     * Cancels any pending task first, so at most one deadline stays pending. Each call therefore
     * moves the timeout to a full timeOutMs from now.
     */
    public final synchronized void reset() {
        if (this.mIsRunning) {
            TimerTask mTimerTask = this.mTimerTask;
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
        }
        // A Timer stopped by Timer.cancel throws IllegalStateException from schedule, so the flag
        // set in timerCancel is checked before scheduling.
        if (!this.isTimerCancelled) {
            // the scheduled task fires the watchdog's runnable after the timeout
            schedule(this.mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    SimpleWatchDog.this.runnable.run();
                }
            }, this.timeOutMs);
            this.mIsRunning = true;
        } else {
            Log.e(TAG, "WatchDog timer already cancelled");
        }
    }

    public final synchronized void timerCancel() {
        super.cancel();
        this.isTimerCancelled = true;
        this.mIsRunning = false;
    }

    /**
     * Overrides Timer.cancel so it disarms only the pending task. The timer thread stays alive, so
     * a later reset can re-arm it.
     */
    @Override // java.util.Timer
    public final synchronized void cancel() {
        if (this.mIsRunning) {
            TimerTask mTimerTask = this.mTimerTask;
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
            this.mIsRunning = false;
        }
    }
}
