package com.motorola.camera.cli;

/**
 * Callback for the CLI video timer.
 */
public interface VideoTimerCallback {
}
