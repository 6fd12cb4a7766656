package com.motorola.camera.device.callables;

/**
 * Kinds of media status: completion, error or informational.
 */
public enum MediaStatusListener$Status$TYPE {
    COMPLETION,
    ERROR,
    INFO;

    private MediaStatusListener$Status$TYPE() {
    }
}
