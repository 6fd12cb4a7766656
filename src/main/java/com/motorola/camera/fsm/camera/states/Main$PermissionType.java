package com.motorola.camera.fsm.camera.states;

/**
 * Permission state passed to the guard base class; ReInit uses GRANTED.
 */
public enum Main$PermissionType {
    REQUIRED,
    GRANTED
}
