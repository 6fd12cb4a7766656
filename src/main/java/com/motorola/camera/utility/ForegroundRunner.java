/*
 * Provides one Handler shared by all callers, bound to a foreground-priority thread named
 * AppFgRunner that is started only when getHandler() is first called.
 */
package com.motorola.camera.utility;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class ForegroundRunner {
    public static final HandlerThread thread = new HandlerThread("AppFgRunner",
                                                               Process.THREAD_PRIORITY_FOREGROUND);

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls start the thread once; a
     * second start() would throw IllegalThreadStateException.
     */
    public static final Lazy handler$delegate = LazyKt.lazy(() -> {
        thread.start();
        return new Handler(thread.getLooper());
    });

    public static final Handler getHandler() {
        return (Handler) handler$delegate.getValue();
    }
}
