package com.motorola.camera.service;

/**
 * Holder class that creates the shared manager on first use of INSTANCE.
 */
public abstract class CameraForegroundServiceManager$LazyLoader {
    public static final CameraForegroundServiceManager INSTANCE = new CameraForegroundServiceManager();
}
