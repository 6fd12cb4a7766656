package com.motorola.camera.fsm.camera.states;

import android.media.MediaActionSound;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.modes.PanoramaMode;
import com.motorola.camera.panorama.lenovo.WideSelfieEngine;
import com.motorola.camera.settings.SettingsManager;

/**
 * Plays the capture tone, and at the start of a capture also resets the engine counters.
 */
public final class WideSelfieShotStates$PlayCaptureSoundRunnable extends CameraRunnable {
    // 0 starts a wide selfie capture, 1 ends it
    public final int mSoundType;

    @Override
    public final void run(StateKey state, FsmContext context, Object input) {
        super.run(state, context, input);
        PanoramaMode pMode = (PanoramaMode) this.mFsmContext.getModeSetup();
        MediaActionSound shutter = pMode.mCaptureTone;
        // The counters are reset even when the shutter tone setting is off, so the three frame
        // limit always counts from zero.
        if (this.mSoundType == 0) {
            WideSelfieEngine wse = WideSelfieEngine.getInstance();
            wse.mIsCapturing = true;
            wse.mRequestNum = 0;
            wse.mProcessedNum = 0;
            if (((Boolean) SettingsManager.get(SettingsManager.SHUTTER_TONE).mValue).booleanValue()) {
                shutter.play(2);
            }
        } else if (1 == this.mSoundType && ((Boolean) SettingsManager.get(SettingsManager.SHUTTER_TONE).mValue).booleanValue()) {
            shutter.play(3);
        }
    }

    public WideSelfieShotStates$PlayCaptureSoundRunnable(int soundType) {
        this.mSoundType = soundType;
    }
}
