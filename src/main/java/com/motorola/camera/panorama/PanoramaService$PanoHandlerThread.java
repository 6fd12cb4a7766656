package com.motorola.camera.panorama;

import android.os.HandlerThread;

/**
 * A named looper thread for panorama work; mLock gives a shared object to synchronize on.
 */
public final class PanoramaService$PanoHandlerThread extends HandlerThread {
    
    public final Object mLock;
    
    public PanoramaService$PanoHandlerThread() {
        super("PanoramaService");
        this.mLock = new Object();
    }
}
