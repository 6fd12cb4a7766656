package com.motorola.camera.utility;

import com.motorola.camera.settings.CameraType;

import kotlin.jvm.internal.Intrinsics;

public final class PortraitLensUtil$PortraitLensConfig {
    public final boolean enabled;
    public final CameraType cameraType;
    public final float zoomValue;
    public final Integer blurLevel;

    public PortraitLensUtil$PortraitLensConfig(boolean enabled, CameraType cameraType, float zoomLevel, Integer blurLevel) {
        super();
        this.enabled = enabled;
        this.cameraType = cameraType;
        this.zoomValue = zoomLevel;
        this.blurLevel = blurLevel;
    }

    /**
     * Float.compare makes NaN equal to NaN and treats 0.0 and -0.0 as different, keeping equals in
     * line with Float.hashCode.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PortraitLensUtil$PortraitLensConfig)) {
            return false;
        } else {
            PortraitLensUtil$PortraitLensConfig config = (PortraitLensUtil$PortraitLensConfig)other;
            if (this.enabled != config.enabled) {
                return false;
            } else if (this.cameraType != config.cameraType) {
                return false;
            } else if (Float.compare(this.zoomValue, config.zoomValue) != 0) {
                return false;
            } else {
                return Intrinsics.areEqual(this.blurLevel, config.blurLevel);
            }
        }
    }

    /**
     * Standard 31-multiplier fold; cameraType must be non-null or this throws
     * NullPointerException, while blurLevel may be null and adds 0.
     */
    public int hashCode() {
        int i = (this.enabled ? 1 : 0) * 31;
        int withType = (this.cameraType.hashCode() + i) * 31;
        int withZoom = (Float.hashCode(this.zoomValue) + withType) * 31;
        int blurHash;
        if (this.blurLevel == null) {
            blurHash = 0;
        } else {
            blurHash = this.blurLevel.hashCode();
        }

        return withZoom + blurHash;
    }

    public String toString() {
        return "PortraitLensConfig(enabled=" + this.enabled + ", cameraType=" + this.cameraType +
                ", zoomValue=" + this.zoomValue + ", blurLevel=" + this.blurLevel + ')';
    }
}
