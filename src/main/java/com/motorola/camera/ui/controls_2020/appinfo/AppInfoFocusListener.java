/*
 * Maps autofocus and manual-focus callbacks to a moving/success pair and posts it to LiveData.
 * Scan and manual start post moving without success. AF success posts success without moving.
 * Fail, inactive and manual completion post both flags false. Focus-mode changes post nothing, so
 * the last value stays.
 */
package com.motorola.camera.ui.controls_2020.appinfo;

import android.hardware.camera2.CaptureResult;

import androidx.lifecycle.MutableLiveData;

import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine;

import kotlin.jvm.internal.Intrinsics;

public final class AppInfoFocusListener implements AutoFocusStateMachine.AutoFocusStateListener {
    /**
     * Replaced on every callback; the CaptureResult and the isFocusLocked flag are never read.
     */
    public final MutableLiveData<AppInfoFocusListener.FocusStatus> liveData;

    public AppInfoFocusListener(MutableLiveData<AppInfoFocusListener.FocusStatus> liveData) {
        Intrinsics.checkNotNullParameter(liveData, "liveData");
        this.liveData = liveData;
    }

    @Override
    public final void onAutoFocusScan(CaptureResult result) {
        updateFocusStatus(true, false);
    }

    @Override
    public final void onAutoFocusSuccess(CaptureResult result, boolean isFocusLocked) {
        updateFocusStatus(false, true);
    }

    @Override
    public final void onAutoFocusFail(CaptureResult result, boolean isFocusLocked) {
        updateFocusStatus(false, false);
    }

    @Override
    public final void onAutoFocusInactive(CaptureResult result) {
        updateFocusStatus(false, false);
    }

    /**
     * Posts nothing, so observers keep the previous status.
     */
    @Override
    public final void onFocusModeChanged(int focusMode) {

    }

    @Override
    public final void onManualFocusStarted() {
        updateFocusStatus(true, false);
    }

    @Override
    public final void onManualFocusCompleted() {
        updateFocusStatus(false, false);
    }

    /**
     * Builds a fresh status each time; postValue hands it to the main thread, and rapid calls may
     * reach observers only as the latest value.
     */
    public final void updateFocusStatus(boolean isMoving, boolean success) {
        AppInfoFocusListener.FocusStatus status = new AppInfoFocusListener.FocusStatus(isMoving, success);
        liveData.postValue(status);
    }

/**
 * Two statuses with the same flags are equal.
 */
public static final class FocusStatus {
    public final boolean isMoving;
    public final boolean isSuccess;

    public FocusStatus(boolean isMoving, boolean isSuccess) {
        this.isMoving = isMoving;
        this.isSuccess = isSuccess;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FocusStatus)) return false;

        FocusStatus that = (FocusStatus) other;

        if (this.isMoving != that.isMoving) return false;
        return this.isSuccess == that.isSuccess;
    }

    @Override
    public final int hashCode() {
        // Hashes are 0, 1, 31 or 32; for example moving true and success false gives 31*1+0 = 31.
        int result = isMoving ? 1 : 0;
        result = 31 * result + (isSuccess ? 1 : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "FocusStatus(isMoving=" + isMoving + ", isSuccess=" + isSuccess + ")";
    }
}
}
