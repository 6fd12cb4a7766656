package com.motorola.camera.fsm.camera;

/**
 * Headset Plug Action.
 */
public enum Trigger$HeadsetPlugStatus {
    /**
     * UNKNOWN is declared first, so it has the lowest ordinal.
     */
    UNKNOWN,
    PLUG,
    UNPLUG
}
