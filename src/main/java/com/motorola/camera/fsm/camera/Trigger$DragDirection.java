package com.motorola.camera.fsm.camera;

public enum Trigger$DragDirection{
    /**
     * UNKNOWN is declared first, so it has the lowest ordinal.
     */
    UNKNOWN,
    LEFT,
    RIGHT,
    UP,
    DOWN
}
