/*
 * Maps result codes from the Lens activity to named outcomes. RESULT_OK is -1, matching
 * Activity.RESULT_OK, and the other outcomes use non-negative codes.
 */
package com.motorola.camera.utility.lens;

public enum LensApiV2$Companion$LaunchResult {
    RESULT_OK(-1),
    RESULT_CANCELLED(0),
    RESULT_UNKNOWN_ERROR(1),
    RESULT_MISSING_PACKAGE(3),
    RESULT_UNKNOWN_PACKAGE(5),
    RESULT_UNSUPPORTED_LOCALE(6),
    RESULT_INCOMPATIBLE_DEVICE(7),
    RESULT_DEVICE_LOCKED(8);

    public final int value;

    LensApiV2$Companion$LaunchResult(int i) {
        this.value = i;
    }
}
