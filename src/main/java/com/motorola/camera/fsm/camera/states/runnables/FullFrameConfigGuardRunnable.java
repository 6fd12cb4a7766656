/*
 * Guard that allows a transition when the current mode needs full-frame handling for the main
 * camera, or for the secondary camera on dual-camera devices.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

/**
 * Checks for full frame operations configured by the current mode setup.
 */
public final class FullFrameConfigGuardRunnable implements GuardedTransitionRunnable {
    @Override
    public boolean canTransition(Object fsmContext, Object data) {
        boolean requiresFullFrame;
        final FsmContext context = (FsmContext) fsmContext;
        final AbstractMode modeSetup = context.getModeSetup();

        // The skip count is looked up by camera type but the compensation by camera id, so both
        // are resolved for each camera.
        final CameraType mainCameraType = SettingsManager.getCurrentCameraType();
        final String mainCameraId = SettingsManager.getCameraId(mainCameraType);

        // Either a nonzero preview skip count or a nonzero exposure compensation marks a camera as
        // needing full frame; for example, skip count 0 and compensation 2 yield true.
        requiresFullFrame = modeSetup.getPreviewFullFrameSkipCount(mainCameraType) != 0;
        requiresFullFrame |= modeSetup.getFullFrameExposureCompensation(mainCameraId) != 0;

        // Results are OR-ed, so on a dual-camera device the secondary camera alone can pass the
        // guard even when the main camera needs nothing.
        if (SettingsHelper.isDualCamera()) {
            final CameraType secondaryCameraType = SettingsManager.getCurrentSlaveCameraType();
            final String secondaryCameraId = SettingsManager.getCameraId(secondaryCameraType);

            requiresFullFrame |= modeSetup.getPreviewFullFrameSkipCount(
                secondaryCameraType) != 0;
            requiresFullFrame |= modeSetup.getFullFrameExposureCompensation(
                secondaryCameraId) != 0;
        }

        return requiresFullFrame;
    }
}
