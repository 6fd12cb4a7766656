/*
 * Forwards each scene mode that the MCF state machine deduces to the framework, as a one-entry
 * parameter set whose SetDeductedSceneMode key holds the mode's toString form.
 */
package com.motorola.camera.mcfmanagers;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfParameters;

public final class McfStateListener extends McfStateMachine.McfStateAdapter {
    @Override
    public final void onDeducedSceneMode(Mcf.SceneMode sceneMode) {
        McfParameters mcfParameters = new McfParameters();
        mcfParameters.addJsonObject("SetDeductedSceneMode", sceneMode.toString());
        CameraService.mcfSetEvents(mcfParameters);
    }
}
