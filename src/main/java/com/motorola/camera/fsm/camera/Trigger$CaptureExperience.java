package com.motorola.camera.fsm.camera;

/**
 * Trailing comma after the last constant is legal Java.
 */
public enum Trigger$CaptureExperience {
    FAST_CAPTURE,
    SLOW_CAPTURE,
}
