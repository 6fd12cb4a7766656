/*
 * Writes a switch-hint system property through the camera service when a state transition runs,
 * but only if the current camera's metadata enables the early-popup key. A runnable built with
 * false clears the hint. One built with true sets it only for a camera-switch use case, with a
 * value chosen by which camera is current.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.SetSystemPropertyCallable;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.fsm.camera.UseCase;

public final class SetSwitchHintRunnable extends CameraRunnable {
    public final boolean mSet;

    public SetSwitchHintRunnable(boolean set) {
        mSet = set;
    }

    @Override
    public final void run(StateKey key, FsmContext f, Object arg) {
        super.run(key, f, arg);
        // Devices whose current camera lacks this metadata flag get no property write at all,
        // whether set or clear.
        if (!SettingsHelper.isMetaDataTrue(SettingsManager.getCurrentCameraId(),
                CustomKeyHelper.POPUP_EARLY_ENABLE_KEY)) {
            return;
        }

        String value;
        // Clearing needs no use-case check and always writes "0".
        if (!mSet) {
            value = "0";
        } else {
            UseCase usecase = CameraModeSwitch.getUseCase(f);
            // Only a camera switch writes a hint, "1" when the current camera is the back one and
            // "2" otherwise; any other use case returns without touching the property.
            if (usecase == UseCase.CAMERA_SWITCH) {
                value = SettingsHelper.isCurrentBackCamera() ? "1" : "2";
            } else {
                return;
            }
        }

        // The write is queued as a callable on the shared camera service instance rather than done
        // on this thread.
        CameraService.LazyLoader.INSTANCE.addCallable(new SetSystemPropertyCallable(value));
    }
}
