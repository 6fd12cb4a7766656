/*
 * Guards the camera-switch control. Switching counts as available when a back and a front camera
 * both exist and the current mode does not hide the switch. mSwitch picks the polarity: true
 * passes when switching is available, false when it is not. When unavailable, it logs the camera
 * inventory and stores the external-camera flag in the MODE bundle.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.util.Log;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager.LazyLoader;

/**
 * Activate or deactivate switch button
 */
public final class SwitchGuardRunnable implements GuardedTransitionRunnable {

    public final boolean mSwitch;

    public SwitchGuardRunnable(boolean bool) {
        mSwitch = bool;
    }

    @Override
    public boolean canTransition(Object objContext, Object objEvent) {
        FsmContext context = (FsmContext)objContext;
        boolean twoCameraAvailable =
                SettingsManager.hasBackCamera() &&
                SettingsManager.hasFrontCamera() &&
                !ModeSettingsHelper.hideSwitch(SettingsHelper.getCurrentMode());

        if (!twoCameraAvailable) {
            SettingsManager settings = LazyLoader.INSTANCE;
            Log.e(TAG, String.format(
                  "canTransition: sensor missing, getNumberOfCameras: %d, hasBackCamera: %s, " +
                  "hasFrontCamera: %s, hasExternalCamera: %s",
                  SettingsManager.getNumberOfCameras(),
                  SettingsManager.hasBackCamera(),
                  SettingsManager.hasFrontCamera(),
                  settings.mHasExternalCamera
            ));
            // Written on each evaluation where switching is unavailable, whatever mSwitch is.
            context.getBundle(FsmContext.BundleType.MODE).putBoolean("IS_EXTERNAL_CAMERA", settings.mHasExternalCamera);
        }

        // Example: with mSwitch false and only a back camera, twoCameraAvailable is false, so the
        // guard passes.
        return mSwitch == twoCameraAvailable;
    }

    private static final String TAG = SwitchGuardRunnable.class.getSimpleName();
}
