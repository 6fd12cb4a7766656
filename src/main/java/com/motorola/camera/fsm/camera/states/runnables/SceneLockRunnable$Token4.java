package com.motorola.camera.fsm.camera.states.runnables;

/**
 * Marker type; its only use is selecting rid 4.
 */
public abstract class SceneLockRunnable$Token4 {
}
