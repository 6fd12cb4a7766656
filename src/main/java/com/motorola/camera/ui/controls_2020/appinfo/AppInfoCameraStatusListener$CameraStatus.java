package com.motorola.camera.ui.controls_2020.appinfo;

import kotlin.io.ByteStreamsKt;

/**
 * Value type for one open camera; equality covers both fields so LiveData observers can compare
 * lists.
 */
public final class AppInfoCameraStatusListener$CameraStatus {
    public final String cameraId;
    public final boolean isNotStopped;

    public AppInfoCameraStatusListener$CameraStatus(String cameraId, boolean isNotStopped) {
        this.cameraId = cameraId;
        this.isNotStopped = isNotStopped;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AppInfoCameraStatusListener$CameraStatus)) return false;

        AppInfoCameraStatusListener$CameraStatus that = (AppInfoCameraStatusListener$CameraStatus) other;

        if (!ByteStreamsKt.areEqual(cameraId, that.cameraId)) return false;
        return isNotStopped == that.isNotStopped;
    }

    @Override
    public final int hashCode() {
        // A null cameraId hashes as 0, matching equals, which treats two null ids as equal.
        int result = cameraId != null ? cameraId.hashCode() : 0;
        result = 31 * result + (isNotStopped ? 1 : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "CameraStatus(cameraId=" + cameraId + ", isNotStopped=" + isNotStopped + ")";
    }
}
