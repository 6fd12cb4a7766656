package com.motorola.camera.fsm;

/**
 * Kind of state change reported to listeners.
 */
public enum ChangeEvent$Type {
        EXITING,
        ENTERING,
        REENTERING}
