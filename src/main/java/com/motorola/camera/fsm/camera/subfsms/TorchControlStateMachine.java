/*
 * Decides from each completed capture whether the scene is dark enough to switch on the torch, and
 * tells TorchControlListener objects to turn it on or off. Tuning constants are static, loaded by
 * slurpJson and shared by all instances. mIsTorchOn remembers the last command so listeners hear
 * only changes, and any change to the FLASH setting forces the torch off.
 */
package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.CaptureResult;
import android.util.Log;

import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class TorchControlStateMachine extends SubStateMachine {
    public static double evTorchEnvironmentRatioTurnOff = 0.0833333358168602;
    public static double evTorchEnvironmentRatioTurnOn = 1.0;
    public static boolean mEnable;
    public static double mExposureConstant = 0.0010000000474974513;
    public boolean mIsTorchOn;
    public boolean mRunning;

    public TorchControlStateMachine() {
        this.mRunning = true;
        this.mIsTorchOn = false;
        SettingsManager.registerChangeListener(SettingsManager.FLASH, setting -> turnOffTorch());
    }

    /**
     * A null object or any missing key leaves mEnable false, which disables control; keys read
     * before the failing one keep their new values.
     */
    public static void slurpJson(JSONObject json) {
        if (json != null) {
            try {
                mExposureConstant = json.getDouble("exposure-constant");
                evTorchEnvironmentRatioTurnOn = json.getDouble("ev-torch-env-ratio-on");
                evTorchEnvironmentRatioTurnOff = json.getDouble("ev-torch-env-ratio-off");
                mEnable = true;
                return;
            } catch (JSONException e) {
                Log.w("TorchControlStateMachine", "json exception " + e);
            }
        }
        mEnable = false;
    }

    public void onCaptureCompleted(CaptureResult captureResult, String cameraId) {
        // Work runs only when tuning has loaded, the machine is running, the current camera allows
        // torch control and the FLASH setting holds 2.
        if (!mEnable || !mRunning || !SettingsHelper.isTorchControlEnabledForCurrentCamera()
                || 2 != ((Integer) SettingsManager.get(SettingsManager.FLASH).mValue).intValue()) {
            return;
        }
        // Only act once auto exposure has converged or asks for flash.
        Integer aeState = captureResult.get(CaptureResult.CONTROL_AE_STATE);
        if (aeState == null || (aeState.intValue() != 2 && aeState.intValue() != 4)) {
            return;
        }
        Integer afState = captureResult.get(CaptureResult.CONTROL_AF_STATE);
        // AF must report state 2, unless pro-photo mode with manual focus is active, in which case
        // any non-null AF state passes.
        if (afState == null || (afState.intValue() != 2
                && !(SettingsHelper.isProPhotoMode() && SettingsHelper.isManualFocusEnabled()))) {
            return;
        }
        Long exposureTime = captureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        if (exposureTime == null) {
            return;
        }
        Integer sensitivity = captureResult.get(CaptureResult.SENSOR_SENSITIVITY);
        if (sensitivity == null) {
            return;
        }
        Integer sensitivityBoost = captureResult.get(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST);
        // The boost is a percentage: ISO 100 with boost 200 becomes 200.
        if (sensitivityBoost != null) {
            int baseSensitivity = sensitivity;
            sensitivity = sensitivityBoost.intValue() * baseSensitivity / 100;
        }
        Float aperture = captureResult.get(CaptureResult.LENS_APERTURE);
        if (aperture == null) {
            aperture = 1.8F;
        }
        float scaledAperture = aperture * 1E09F;
        float scaledApertureSquared = aperture * scaledAperture;
        long sensitivityValue = sensitivity.intValue();
        // Environment light is aperture squared divided by exposure time in seconds times ISO.
        // Example: f/1.8, 10,000,000 ns and ISO 100 give 3.24e9 / 1e9 = 3.24.
        float environmentLight = scaledApertureSquared / (exposureTime * sensitivityValue);
        Float focusDistance = captureResult.get(CaptureResult.LENS_FOCUS_DISTANCE);
        if (focusDistance == null) {
            focusDistance = 0.0F;
        }
        // A missing focus distance counts as zero, which gives zero torch light. With distance
        // 2.0, torch light is 0.001 * 4 = 0.004, and the ratio 0.004 / 3.24 is about 0.0012, so a
        // torch that is off stays off.
        double torchLight = mExposureConstant * focusDistance.floatValue() * focusDistance.floatValue();
        double ratio = torchLight / environmentLight;
        // With the default thresholds, the torch turns on above 1.0 and off below about 0.083; the
        // gap between them keeps small changes from toggling it.
        if (this.mIsTorchOn) {
            if (ratio < evTorchEnvironmentRatioTurnOff) {
                Iterator it = this.mStateListeners.iterator();
                while (it.hasNext()) {
                    ((TorchControlStateMachine.TorchControlListener) it.next()).onTorchControl(false);
                }
                this.mIsTorchOn = false;
            }
        } else if (ratio > evTorchEnvironmentRatioTurnOn) {
            Iterator it = this.mStateListeners.iterator();
            while (it.hasNext()) {
                ((TorchControlStateMachine.TorchControlListener) it.next()).onTorchControl(true);
            }
            this.mIsTorchOn = true;
        }
    }

    public void onCaptureProgressed(CaptureResult captureResult, String cameraId) {
    }

    public void resetState() {
        this.mRunning = true;
        turnOffTorch();
    }

    /**
     * Listeners are told only when the torch was on, but the flag is cleared in every case.
     */
    public final void turnOffTorch() {
        if (this.mIsTorchOn) {
            Iterator it = this.mStateListeners.iterator();
            while (it.hasNext()) {
                ((TorchControlStateMachine.TorchControlListener) it.next()).onTorchControl(false);
            }
        }
        this.mIsTorchOn = false;
    }

public interface TorchControlListener {
    void onTorchControl(boolean on);
}
}
