package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.modes.PhotoMode;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsManager;

import java.io.Serializable;

/**
 * On a high res auto switch, chooses the physical back camera from the starting camera type and
 * records it in the settings.
 */
public final class HighResAutoSwitchCheckRunnable extends CameraRunnable {
    @Override
    public void run(StateKey state, FsmContext context, Object data) {
        super.run(state, context, data);

        // The mode bundle must exist; without the flag it reads false and nothing changes.
        Bundle bundle = context.getBundle(FsmContext.BundleType.MODE);
        boolean isHighResAutoSwitch = bundle.getBoolean("IS_HIGH_RES_AUTO_SWITCH");

        if (isHighResAutoSwitch) {
            Serializable startingCameraType = bundle.getSerializable("CAMERA_TYPE");

            //VALUE TO USE IF HIGH RES BACK PHYSICAL CAMERA SHOULD BE ENABLED
            boolean highResEnabled = startingCameraType == CameraType.BACK_MAIN;

            //Set BACK_PHYSICAL_TYPE key with the physical camera to be used
            SettingsManager.set(SettingsManager.BACK_PHYSICAL_TYPE,
                    highResEnabled ? CameraType.BACK_MAIN : CameraType.ZOOM_BLENDING);

            //Set HIGH_RES_IN_PHOTO_MODE_ENABLED with true or false depending on the physical camera to be used
            SettingsManager.set(SettingsManager.HIGH_RES_IN_PHOTO_MODE_ENABLED, Boolean.valueOf(highResEnabled));

            // The toast comes after both settings are written and reports the chosen state.
            PhotoMode.showHighResAutoSwitchToast(highResEnabled);
        }
    }
}
