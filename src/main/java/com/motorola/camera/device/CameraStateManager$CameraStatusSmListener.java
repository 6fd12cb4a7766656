package com.motorola.camera.device;

/**
 * Receives a copy of a camera's status; a default holder means the camera's entry was cleared.
 */
public interface CameraStateManager$CameraStatusSmListener {
    void onStatus(String cameraId, CameraStateManager$CameraStatusHolder status);
}
