package com.motorola.camera.fsm.camera;

public enum Trigger$SwitchType {
    /**
     * Declaration order sets ordinal and compareTo results.
     */
    TOUCH,
    GESTURE,
    AOV
}
