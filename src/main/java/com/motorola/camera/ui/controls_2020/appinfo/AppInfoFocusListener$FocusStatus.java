package com.motorola.camera.ui.controls_2020.appinfo;

/**
 * Immutable focus snapshot with value equality over both flags.
 */
public final class AppInfoFocusListener$FocusStatus {
    public final boolean isMoving;
    public final boolean isSuccess;

    public AppInfoFocusListener$FocusStatus(boolean isMoving, boolean isSuccess) {
        this.isMoving = isMoving;
        this.isSuccess = isSuccess;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AppInfoFocusListener$FocusStatus)) return false;

        AppInfoFocusListener$FocusStatus that = (AppInfoFocusListener$FocusStatus) other;

        if (this.isMoving != that.isMoving) return false;
        return this.isSuccess == that.isSuccess;
    }

    @Override
    public final int hashCode() {
        // Hash gives four distinct values for the four flag combinations: 0, 1, 31 and 32.
        int result = isMoving ? 1 : 0;
        result = 31 * result + (isSuccess ? 1 : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "FocusStatus(isMoving=" + isMoving + ", isSuccess=" + isSuccess + ")";
    }
}
