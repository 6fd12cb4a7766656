package com.motorola.camera.device;

public abstract class CameraService$LazyLoader {
    /**
     * The instance is created when this class is first used; variant 0 starts the camera handler
     * thread.
     */
    public static final CameraService INSTANCE = new CameraService(0);
}
