/*
 * Runs a wrapped Runnable while holding a caller-supplied lock, so tasks sharing that lock object
 * never run at once.
 */
package com.motorola.camera.utility;

public final class SynchronizedRunnable implements Runnable {
    public void run() {
        synchronized (this.lock) {
            this.runnable.run();
        }
    }

    public final Object lock;
    public final Runnable runnable;

    public SynchronizedRunnable(Runnable runnable, Object lock) {

        this.lock = lock;
        this.runnable = runnable;
    }
}
