package com.motorola.camera.fsm.camera.states.modes;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.settings.SettingsManager;

/**
 * Reconfigures the microphone setting after an external microphone is plugged in, passing whether
 * video is being captured.
 */
public final class VideoStates$VideoExtMicPlugMicSettingRunnable extends CameraRunnable {
    public final boolean mIsVideoCapturing;

    @Override
    public final void run(StateKey key, FsmContext fsmContext, Object arg) {
        super.run(key, fsmContext, arg);
        SettingsManager.setupMicSetting(true, mIsVideoCapturing);
    }

    public VideoStates$VideoExtMicPlugMicSettingRunnable(boolean isVideoCapturing) {
        this.mIsVideoCapturing = isVideoCapturing;
    }
}
