package com.motorola.camera.fsm.camera.states;

/**
 * Empty abstract marker with no members.
 */
public abstract class SingleShotStates$ClosedGuardRunnable$Marker3 {
}
