package com.motorola.camera.device;

/**
 * Enum that represents the camera state machine's states.
 */
public enum CameraStateManager$Status {OPEN, CLOSE, CLOSING, UNUSED}
