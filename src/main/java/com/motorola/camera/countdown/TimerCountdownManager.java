package com.motorola.camera.countdown;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.internal.base.zau;
import com.motorola.camera.CameraApp;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Manages a count down timer using a handler
 */
public abstract class TimerCountdownManager {
    public static final CopyOnWriteArrayList callbackList = new CopyOnWriteArrayList();
    public static TimerCountdownManager.CountdownFinishRunnable countdownFinishRunnable;
    public static zau handler;
    public static boolean isRunning;
    public static int timer;

    /**
     * Register to receive callbacks from the TimerCountdownManager
     */
    public static void registerCallback(TimerCountdownCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        CopyOnWriteArrayList copyOnWriteArrayList = callbackList;
        // A callback already in the list is not added again, so it is notified once per event.
        if (!copyOnWriteArrayList.contains(callback)) {
            copyOnWriteArrayList.add(callback);
        }
    }

    /**
     * Starts the countdown timer
     *
     * @param duration the total length of the timer
     */
    public static void start(int duration) {
        // A second start while running is ignored; the existing timer and handler keep going with
        // the first duration.
        if (!isRunning) {
            zau countdownHandler = new zau(Looper.getMainLooper(), TimerCountdownManager::tick);
            handler = countdownHandler;
            timer = duration;
            // Message 0 drives the countdown ticks; stop removes exactly this message id.
            countdownHandler.sendEmptyMessage(0);
            isRunning = true;
        }
    }

    /**
     * A tick of the countdown (message 0, arg1 the ticks gone): tells each callback the time left, then ticks again a
     * second later, or posts the finish runnable for when the time is up.
     */
    private static boolean tick(Message msg) {
        int left = timer - msg.arg1 * 1000;
        for (Object callback : callbackList) {
            ((TimerCountdownCallback) callback).onCountdown(left, timer);
        }
        if (left > 1000) {
            msg.getTarget().sendMessageDelayed(msg.getTarget().obtainMessage(0, msg.arg1 + 1, 0), 1000);
        } else {
            countdownFinishRunnable = new CountdownFinishRunnable(callbackList);
            CameraApp.sInstance.postDelayed(countdownFinishRunnable, left);
        }
        return true;
    }

    /**
     * Stops the countdown timer
     */
    public static void stop(boolean cancelled) {
        Handler currentHandler = handler;
        if (currentHandler != null) {
            currentHandler.removeMessages(0);
        }
        TimerCountdownManager.CountdownFinishRunnable finishRunnable = countdownFinishRunnable;
        if (finishRunnable != null) {
            if (cancelled) {
                // The flag is set under the runnable's lock before it is unposted, so a run
                // already in progress on another thread sees the cancel.
                synchronized (finishRunnable) {
                    finishRunnable.cancelled = true;
                }
            }
            CameraApp.sInstance.removeCallbacks(finishRunnable);
            // On a normal stop the finish runnable runs synchronously here, so finish callbacks
            // fire before the list is cleared below.
            if (!cancelled) {
                finishRunnable.run();
            }
        }
        // Every callback is removed after a stop, cancelled or not; listeners must register again
        // before the next start.
        Iterator it = callbackList.iterator();
        while (it.hasNext()) {
            TimerCountdownCallback next = (TimerCountdownCallback) it.next();
            if (cancelled) {
                next.onCountDownCancel();
            }
            callbackList.remove(next);
        }
        // All static state is reset so the next start creates a fresh handler and finish runnable.
        isRunning = false;
        timer = 0;
        handler = null;
        countdownFinishRunnable = null;
    }

/**
 * Runnable triggered when a countdown finishes
 */
public static final class CountdownFinishRunnable implements Runnable {

    public final List callbacks;
    public boolean cancelled;

    /**
     * Runnable triggered when a countdown finishes
     *
     * @param callbacks a list of {@link TimerCountdownCallback} to notify when the countdown is finished
     */
    public CountdownFinishRunnable(List callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void run() {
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
}
