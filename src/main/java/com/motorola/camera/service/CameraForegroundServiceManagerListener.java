/*
 * Ignores job transfers and acts only when the queue runs empty. It then hands McfTask 22,
 * carrying this listener, to CameraApp.postRunnable instead of doing the work inside the callback.
 */
package com.motorola.camera.service;

import com.motorola.camera.CameraApp;
import com.motorola.camera.jms.BgJobManager;
import com.motorola.camera.mcf.McfTask;

/**
 * Registered with BgJobManager while the last client has left but background jobs are still
 * queued; stops the JMS once the queue runs empty (McfTask 22 removes this listener and unbinds).
 */
public final class CameraForegroundServiceManagerListener implements BgJobManager.BgJobManagerListener {
    /**
     * Transfers need no action here, whether or not they succeeded.
     */
    @Override
    public void onJobTransferred(final int jobId, final boolean success) {}

    @Override
    public void onQueueEmpty() {
        //Handle the case where bgjobs went idle before listener timed out
        CameraApp.sInstance.postRunnable(new McfTask(this, 22));
    }
}
