/*
 * Allows the transition only when SettingsHelper reports session keys as available for the current
 * camera id.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

public final class EarlyCaptureRequestGuardRunnable implements GuardedTransitionRunnable {
    @Override
    public boolean canTransition(Object ctx, Object event) {
        FsmContext context = (FsmContext) ctx;
        String cameraId = SettingsManager.getCurrentCameraId();
        return SettingsHelper.isAvailableSessionKeys(cameraId) == true;
    }
}
