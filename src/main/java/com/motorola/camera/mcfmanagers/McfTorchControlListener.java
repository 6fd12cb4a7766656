/*
 * Keeps the framework's HDR mode in step with the torch while the HDR setting is 2, the value that
 * sendMcfParameters maps to AUTO. Turning the torch on sends HdrMode OFF, and turning it off sends
 * AUTO again; other HDR values send nothing.
 */
package com.motorola.camera.mcfmanagers;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.fsm.camera.subfsms.TorchControlStateMachine;
import com.motorola.camera.mcf.McfParameters;
import com.motorola.camera.settings.SettingsManager;

public final class McfTorchControlListener implements TorchControlStateMachine.TorchControlListener {
    @Override
    public final void onTorchControl(boolean turnOnTorch) {
        int hdrValue = (Integer) SettingsManager.get(SettingsManager.HDR).mValue;
        if (2 == hdrValue) {
            McfParameters.Modes hdrMode = turnOnTorch ? McfParameters.Modes.OFF : McfParameters.Modes.AUTO;
            McfParameters mcfParameters = new McfParameters();
            mcfParameters.addJsonObject("HdrMode", hdrMode.getJsonValue());
            CameraService.mcfSetEvents(mcfParameters);
        }
    }
}
