/*
 * Builds, once at class load, a map from each portrait focal segment to the lens settings read
 * from parallel device-config arrays, and answers lookups with fixed fallbacks. When the config
 * disables portrait lens, the map stays empty, so every segment reports UNKNOWN camera, zoom 1.0
 * and not present. ZoomSegment values PO, PW, PS and PC are translated to and from FocalSegment so
 * zoom-bar positions can reach this map.
 */
package com.motorola.camera.utility;

import com.motorola.camera.JsonConfig;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.shared.Util;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;

public abstract class PortraitLensUtil {
    public static final EnumMap focalSegmentsMap;

    static {
        Reflection.getOrCreateKotlinClass(PortraitLensUtil.class).getSimpleName();
        focalSegmentsMap = new EnumMap(PortraitLensUtil.FocalSegment.class);
        Byte trueByte = SettingsHelper.TRUE_BYTE;
        JsonConfig.DeviceConfigHolder deviceConfigHolder = JsonConfig.mDeviceConfigHolder;
        // Only a device whose config enables portrait lens gets entries.
        if (deviceConfigHolder.mPortraitLens) {
            float[]          zoomValues  = deviceConfigHolder.mPortraitLensZoomValue;
            CameraType[]     cameraTypes = deviceConfigHolder.mPortraitLensCameraType;
            int[]            blurLevels  = deviceConfigHolder.mPortraitLensBlurLevel;

            // Pairs the i-th zoom with the i-th camera type, up to the shorter array. For example,
            // 3 zooms and 4 types fill ORIGINAL, WIDE and STANDARD and leave CLOSE_UP absent.
            // blurLevels must have at least that many entries, and more than four pairs would
            // overrun FocalSegment.values().
            int size = Math.min(zoomValues.length, cameraTypes.length);
            List<Integer> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                float zoomValue = zoomValues[i];
                CameraType cameraType = cameraTypes[i];
                PortraitLensUtil.FocalSegment segment = PortraitLensUtil.FocalSegment.values()[i];
                // A segment with an UNKNOWN camera is still stored, so hasSegment is false while
                // getZoomValue returns its configured zoom.
                boolean enabled = cameraType != CameraType.UNKNOWN;
                Integer blurLevel = blurLevels[i];
                focalSegmentsMap.put(segment, new PortraitLensUtil.PortraitLensConfig(
                                                enabled, cameraType, zoomValue, blurLevel));
                list.add(i);
            }

            List carrierValues = Util.INDIA_PROPERTY_CARRIER_VALUES;
        }
    }

    /**
     * Falls back to UNKNOWN when the segment has no entry or its type is null.
     */
    public static final CameraType getCameraType(PortraitLensUtil.FocalSegment focalSegment) {

        PortraitLensUtil.PortraitLensConfig config = (PortraitLensUtil.PortraitLensConfig) focalSegmentsMap.get(
            focalSegment);
        CameraType cameraType;
        if (config != null) {
            CameraType configType = config.cameraType;
            if (configType != null) {
                cameraType = configType;
                return cameraType;
            }
        }

        cameraType = CameraType.UNKNOWN;
        return cameraType;
    }

    public static final float getZoomValue(PortraitLensUtil.FocalSegment focalSegment) {
        PortraitLensUtil.PortraitLensConfig config
            = (PortraitLensUtil.PortraitLensConfig) focalSegmentsMap.get(focalSegment);
        // A segment with no entry reports 1.0.
        float value = config != null ? config.zoomValue : 1.0F;
        return value;
    }

    /**
     * False both for a segment with no entry and for one stored with an UNKNOWN camera.
     */
    public static final boolean hasSegment(PortraitLensUtil.FocalSegment focalSegment) {
        PortraitLensUtil.PortraitLensConfig config
            = (PortraitLensUtil.PortraitLensConfig) focalSegmentsMap.get(focalSegment);
        boolean enabled;
        if (config != null) {
            enabled = config.enabled;
        } else {
            enabled = false;
        }

        return enabled;
    }

    public static final PortraitLensUtil.FocalSegment mapZoomSegmentToFocalSegment(ZoomSegment segment) {

        PortraitLensUtil.FocalSegment result;
        // PC, PW and PO map one to one, and every other ZoomSegment, PS included, becomes
        // STANDARD. A null segment throws NullPointerException in the switch.
        switch (segment) {
            case PC:
                result = PortraitLensUtil.FocalSegment.CLOSE_UP;
                break;
            case PW:
                result = PortraitLensUtil.FocalSegment.WIDE;
                break;
            case PO:
                result = PortraitLensUtil.FocalSegment.ORIGINAL;
                break;
            default:
                result = PortraitLensUtil.FocalSegment.STANDARD;
        }

        return result;
    }

/**
 * Portrait lens focal segments, shortest focal length first (24, 35, 50 and 85 mm). The config
 * arrays and the persisted segment index follow this order.
 */
public enum FocalSegment {
    ORIGINAL,
    WIDE,
    STANDARD,
    CLOSE_UP;

    /** The portrait zoom segment of this focal segment; the inverse of mapZoomSegmentToFocalSegment. */
    public ZoomSegment getZoomSegment() {
        switch (this) {
            case ORIGINAL:
                return ZoomSegment.PO;
            case WIDE:
                return ZoomSegment.PW;
            case CLOSE_UP:
                return ZoomSegment.PC;
            default:
                return ZoomSegment.PS;
        }
    }
}

/**
 * Immutable settings for one segment. blurLevel is boxed and may be null, although the static
 * initializer always supplies a value.
 */
public static final class PortraitLensConfig {
    public final boolean enabled;
    public final CameraType cameraType;
    public final float zoomValue;
    public final Integer blurLevel;

    public PortraitLensConfig(boolean enabled, CameraType cameraType, float zoomLevel, Integer blurLevel) {
        super();
        this.enabled = enabled;
        this.cameraType = cameraType;
        this.zoomValue = zoomLevel;
        this.blurLevel = blurLevel;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PortraitLensConfig)) {
            return false;
        } else {
            PortraitLensConfig config = (PortraitLensConfig)other;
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
     * Uses the usual multiply-by-31 chain in field order, starting from 31 when enabled and 0 when
     * not. A null blurLevel adds 0, which matches areEqual treating two nulls as equal.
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
}
