package com.motorola.camera.panorama;

import android.os.Handler;

import com.motorola.camera.device.CameraService$$ExternalSyntheticLambda0;

/**
 * Runs panorama callables one after another on a single background looper thread.
 */
public final class PanoramaService
{
    public final Handler mServiceHandler;

    public PanoramaService()
    {
        final PanoramaService$PanoHandlerThread panoHandlerThread = new PanoramaService$PanoHandlerThread();
        panoHandlerThread.start();
        mServiceHandler = new Handler(panoHandlerThread.getLooper(),
                new CameraService$$ExternalSyntheticLambda0(2));
    }

    public final void addCallable(PanoCallable callable) {
        // Message code 1 carries the callable as its object, for the handler callback to process.
        mServiceHandler.sendMessage(mServiceHandler.obtainMessage(1, (Object) callable));
    }
}
