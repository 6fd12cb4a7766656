package com.motorola.camera.fsm.camera.states.runnables;

/**
 * Marker type; its only use is selecting rid 5.
 */
public abstract class SceneLockRunnable$Token3 {
}
