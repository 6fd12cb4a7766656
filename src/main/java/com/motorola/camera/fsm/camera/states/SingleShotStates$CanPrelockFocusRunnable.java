package com.motorola.camera.fsm.camera.states;

import android.util.Log;

import com.motorola.camera.AppFeatures$Feature;
import com.motorola.camera.AppFeatures$LazyLoader;
import com.motorola.camera.IqConfigManager;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.settings.SettingsHelper;

/**
 * Guard that allows pre-locking focus only outside service mode, when no flash is expected,
 * outside dual-capture photo mode, and when the low-light skip does not apply.
 */
public final class SingleShotStates$CanPrelockFocusRunnable implements GuardedTransitionRunnable {
    @Override // com.motorola.camera.fsm.GuardedTransitionRunnable
    public final boolean canTransition(Object context, Object arg) {
        FsmContext fsmContext = (FsmContext) context;
        Byte trueByte = SettingsHelper.TRUE_BYTE;
        // A threshold of 0 (the default) disables the low-light skip entirely.
        int luxThreshold = ((Integer) AppFeatures$LazyLoader.INSTANCE.getValue(AppFeatures$Feature.DISABLE_PRE_FOCUS_LOCK_FOR_NV_LUX, 0)).intValue();
        // Skips only when lux is at or below the threshold and the scene is auto night vision. For
        // example, with a threshold of 10 and a lux of 8 in an auto night scene, the lock is
        // skipped.
        boolean skipPreFocusLock = luxThreshold > 0 && IqConfigManager.getInstance().mLastLux <= luxThreshold && SceneModeManager.getCurrentScene().isAutoNV();
        if (skipPreFocusLock && Util.KPI_DEBUG) {
            StateKey stateKey = SingleShotStates.SINGLE_SHOT_KEY;
            Log.i("SingleShotStates", "Skipping pre focus lock for scene " + SceneModeManager.getCurrentScene() + " and lux " + IqConfigManager.getInstance().mLastLux);
        }
        return (SettingsHelper.isServiceMode() || SceneModeManager.isFlashExpected(fsmContext) || SettingsHelper.isDualCapturePhotoMode() || skipPreFocusLock) ? false : true;
    }
}
