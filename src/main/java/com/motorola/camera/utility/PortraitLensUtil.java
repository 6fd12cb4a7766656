package com.motorola.camera.utility;

import com.motorola.camera.JsonConfig;
import com.motorola.camera.JsonConfig$DeviceConfigHolder;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.shared.Util;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import kotlin.jvm.internal.Reflection;

/**
 * Maps each focal segment to its lens config, built once from device config at class load.
 */
public abstract class PortraitLensUtil {
    public static final EnumMap focalSegmentsMap;

    static {
        Reflection.getOrCreateKotlinClass(PortraitLensUtil.class).getSimpleName();
        focalSegmentsMap = new EnumMap(PortraitLensUtil$FocalSegment.class);
        Byte trueByte = SettingsHelper.TRUE_BYTE;
        JsonConfig$DeviceConfigHolder deviceConfigHolder = JsonConfig.mDeviceConfigHolder;
        if (deviceConfigHolder.mPortraitLens) {
            float[]          zoomValues  = deviceConfigHolder.mPortraitLensZoomValue;
            CameraType[]     cameraTypes = deviceConfigHolder.mPortraitLensCameraType;
            Integer[]        blurLevels  = deviceConfigHolder.mPortraitLensBlurLevel;

            // Only indices present in both zoom and camera arrays are used; the blur array and the
            // FocalSegment enum must have at least that many entries, else
            // ArrayIndexOutOfBoundsException.
            int size = Math.min(zoomValues.length, cameraTypes.length);
            List<Integer> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                float zoomValue = zoomValues[i];
                CameraType cameraType = cameraTypes[i];
                // Segments are assigned by enum order, so config arrays must follow FocalSegment
                // declaration order.
                PortraitLensUtil$FocalSegment segment = PortraitLensUtil$FocalSegment.values()[i];
                // A segment whose camera type is UNKNOWN stays in the map but is reported as not
                // present by hasSegment.
                boolean enabled = cameraType != CameraType.UNKNOWN;
                Integer blurLevel = blurLevels[i];
                focalSegmentsMap.put(segment, new PortraitLensUtil$PortraitLensConfig(
                                                enabled, cameraType, zoomValue, blurLevel));
                list.add(i);
            }

            List carrierValues = Util.INDIA_PROPERTY_CARRIER_VALUES;
        }
    }

    /**
     * Returns UNKNOWN when the segment has no config, including when portrait lens is off and the
     * map is empty.
     */
    public static final CameraType getCameraType(PortraitLensUtil$FocalSegment focalSegment) {

        PortraitLensUtil$PortraitLensConfig config = (PortraitLensUtil$PortraitLensConfig) focalSegmentsMap.get(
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

    public static final float getZoomValue(PortraitLensUtil$FocalSegment focalSegment) {
        PortraitLensUtil$PortraitLensConfig config
            = (PortraitLensUtil$PortraitLensConfig) focalSegmentsMap.get(focalSegment);
        // Missing segments fall back to zoom 1.0.
        float value = config != null ? config.zoomValue : 1.0F;
        return value;
    }

    public static final boolean hasSegment(PortraitLensUtil$FocalSegment focalSegment) {
        PortraitLensUtil$PortraitLensConfig config
            = (PortraitLensUtil$PortraitLensConfig) focalSegmentsMap.get(focalSegment);
        boolean enabled;
        if (config != null) {
            enabled = config.enabled;
        } else {
            enabled = false;
        }

        return enabled;
    }

    public static final PortraitLensUtil$FocalSegment mapZoomSegmentToFocalSegment(ZoomSegment segment) {

        PortraitLensUtil$FocalSegment result;
        switch (segment) {
            case PC:
                result = PortraitLensUtil$FocalSegment.CLOSE_UP;
                break;
            case PW:
                result = PortraitLensUtil$FocalSegment.WIDE;
                break;
            case PO:
                result = PortraitLensUtil$FocalSegment.ORIGINAL;
                break;
            default:
                // Every other zoom segment maps to STANDARD; a null segment throws
                // NullPointerException in the switch.
                result = PortraitLensUtil$FocalSegment.STANDARD;
        }

        return result;
    }
}
