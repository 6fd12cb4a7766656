package com.motorola.camera.ui.controls_2020.appinfo;

import android.hardware.camera2.CaptureResult;

import androidx.lifecycle.MutableLiveData;

import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine$AutoFocusStateListener;

import kotlin.io.ByteStreamsKt;

/**
 * Maps autofocus and manual focus callbacks onto a two-flag FocusStatus posted to the LiveData.
 */
public final class AppInfoFocusListener implements AutoFocusStateMachine$AutoFocusStateListener {
    public final MutableLiveData<AppInfoFocusListener$FocusStatus> liveData;

    public AppInfoFocusListener(MutableLiveData<AppInfoFocusListener$FocusStatus> liveData) {
        ByteStreamsKt.checkNotNullParameter(liveData, "liveData");
        this.liveData = liveData;
    }

    @Override
    public final void onAutoFocusScan(CaptureResult result) {
        // Scanning means the lens is moving and no result is known yet.
        updateFocusStatus(true, false);
    }

    @Override
    public final void onAutoFocusSuccess(CaptureResult result, boolean isFocusLocked) {
        updateFocusStatus(false, true);
    }

    @Override
    public final void onAutoFocusFail(CaptureResult result, boolean isFocusLocked) {
        // Failure, inactive and completed manual focus all post not moving and not successful, so
        // observers cannot tell them apart.
        updateFocusStatus(false, false);
    }

    @Override
    public final void onAutoFocusInactive(CaptureResult result) {
        updateFocusStatus(false, false);
    }

    /**
     * Focus mode changes publish nothing.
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

    public final void updateFocusStatus(boolean isMoving, boolean success) {
        AppInfoFocusListener$FocusStatus status = new AppInfoFocusListener$FocusStatus(isMoving, success);
        // postValue may merge quick updates, so an intermediate scan status can be skipped.
        liveData.postValue(status);
    }
}
