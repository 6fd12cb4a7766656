/*
 * Forwards each completed capture result to the registered debug listeners, but only when the
 * result belongs to the camera currently selected in settings. Progress callbacks and state reset
 * do nothing.
 */
package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.CaptureResult;

import com.motorola.camera.settings.SettingsManager;

import java.util.Objects;

public final class DebugStateMachine extends SubStateMachine {

    public interface DebugListener {
        void onDebug();
    }

    @Override
    public void onCaptureProgressed(CaptureResult captureResult,
            String cameraId) {}

    @Override
    public void onCaptureCompleted(CaptureResult captureResult,
            String cameraId) {
        // Objects.equals also handles a null current camera id, which simply fails to match
        // instead of throwing.
        if(!Objects.equals(SettingsManager.getCurrentCameraId(), cameraId)) return;
        // Each entry in the inherited listener list is cast to DebugListener, so registering any
        // other type makes this loop throw ClassCastException.
        for (Object listener : mStateListeners) {
            ((DebugListener) listener).onDebug();
        }
    }

    @Override
    public void resetState(){}
}
