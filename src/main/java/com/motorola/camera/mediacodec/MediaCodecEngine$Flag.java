package com.motorola.camera.mediacodec;

/**
 * Engine state bits held in MediaCodecEngine.mFlags; several can be set at once.
 */
public enum MediaCodecEngine$Flag {
    ERROR,
    LOADED,
    STARTED,
    RECORDING,
    PAUSED
}
