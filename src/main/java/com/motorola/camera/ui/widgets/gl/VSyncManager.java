package com.motorola.camera.ui.widgets.gl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class VSyncManager
{
    public final Handler mHandler;
    
    public VSyncManager() {
        // The priority of -4 is a raised, display-level thread priority for frame-timed work.
        final HandlerThread thread = new HandlerThread("VSyncManager", -4);
        thread.start();
        final Looper looper = thread.getLooper();
        mHandler = new Handler(looper);
    }

    public static VSyncManager getInstance() {
        return LazyLoader.INSTANCE;
    }

    /**
     * Starts the renderer's vsync callback on this manager's thread; doFrame reposts it on every
     * vsync from then on.
     */
    public final void acquire(final SurfaceTextureRenderer renderer) {
        mHandler.post(new FrameCallbackTask(renderer, 1));
    }

    /** Removes the renderer's pending vsync callback on this manager's thread. */
    public final void release(final SurfaceTextureRenderer renderer) {
        mHandler.post(new FrameCallbackTask(renderer, 0));
    }

public static abstract class LazyLoader
{
    /**
     * Created on first access to this holder class, so there is one VSync thread per process.
     */
    public static final VSyncManager INSTANCE;
    
    static {
        INSTANCE = new VSyncManager();
    }
}
}
