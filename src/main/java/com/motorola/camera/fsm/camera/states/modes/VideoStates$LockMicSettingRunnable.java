package com.motorola.camera.fsm.camera.states.modes;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager$Key;

/**
 * Locks the microphone setting to its current value while recording, or unlocks it, then brings
 * the external microphone setting in line.
 */
public final class VideoStates$LockMicSettingRunnable extends CameraRunnable {
    public final boolean mLock;

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        super.run(stateKey, fsmContext, data);
        boolean unlocked = !mLock;
        SettingsManager$Key micKey = SettingsManager.MICROPHONE;
        if (mLock) {
            // Locking pins the current value, so the setting cannot change while it stays locked.
            SettingsManager.setPermanentLocked(micKey, (Integer) SettingsManager.get(micKey).mValue, true);
        } else {
            SettingsManager.setPermanentUnlocked(micKey);
        }
        Setting extMicSetting = SettingsManager.get(SettingsManager.EXTERNAL_MICROPHONE);
        Setting micSetting = SettingsManager.get(SettingsManager.MICROPHONE);
        // Unlocking reloads the external microphone setting from its persisted value;
        // locking resets it when the microphone is set to 0 or 2
        if (unlocked) {
            extMicSetting.mPersistBehavior.performRead(extMicSetting);
        } else {
            int micValue = (Integer) micSetting.mValue;
            if (micValue == 0 || micValue == 2) {
                extMicSetting.setValueFromPersist(0, false);
            }
        }
    }

    public VideoStates$LockMicSettingRunnable(boolean lock) {
        this.mLock = lock;
    }
}
