/*
 * Builds a state by passing a CameraStateBuilder's fields unchanged to the State constructor;
 * builder() returns a fresh builder, whose build() creates the state.
 */
package com.motorola.camera.fsm.camera;

import com.motorola.camera.fsm.State;

public final class CameraState extends State {
    public CameraState(CameraStateBuilder cameraStateBuilder) {
        super(cameraStateBuilder.mStateKey, cameraStateBuilder.mEntryCode, cameraStateBuilder.mExitCode, cameraStateBuilder.mExitAfterFireChange, cameraStateBuilder.mAlwaysRunCode, cameraStateBuilder.mParent, cameraStateBuilder.mTransitions, cameraStateBuilder.mAutoTransitionState);
    }

    public static CameraStateBuilder builder() {
        return new CameraStateBuilder();
    }
}
