/*
 * Runs panorama callables on their own background thread: the constructor starts a named
 * HandlerThread and binds a Handler to its looper. addCallable queues each callable as a message
 * with what 1 for the MessageTaskCallback on that thread to handle.
 */
package com.motorola.camera.panorama;

import android.os.Handler;

import com.motorola.camera.device.MessageTaskCallback;
import android.os.HandlerThread;

public final class PanoramaService
{
    public final Handler mServiceHandler;

    public PanoramaService()
    {
        final PanoramaService.PanoHandlerThread panoHandlerThread = new PanoramaService.PanoHandlerThread();
        // The thread must be started before getLooper, which waits until the looper exists.
        panoHandlerThread.start();
        mServiceHandler = new Handler(panoHandlerThread.getLooper(),
                new MessageTaskCallback(2));
    }

    public final void addCallable(PanoCallable callable) {
        mServiceHandler.sendMessage(mServiceHandler.obtainMessage(1, callable));
    }

public static final class PanoHandlerThread extends HandlerThread {
    
    public final Object mLock;
    
    public PanoHandlerThread() {
        super("PanoramaService");
        this.mLock = new Object();
    }
}

@SuppressWarnings("all")
public static abstract class LazyLoader {
    
    /**
     * Created in the static initializer when LazyLoader is first used; class initialization runs
     * once, so a single service and thread exist.
     */
    public static final PanoramaService INSTANCE;
    
    static {
        INSTANCE = new PanoramaService();
    }
}
}
