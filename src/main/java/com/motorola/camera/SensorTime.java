package com.motorola.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;

import com.motorola.camera.settings.SettingsManager;

public abstract class SensorTime {
    public static long sTimebaseDelta;

    /**
     * Converts a time in milliseconds to nanoseconds, adding the timebase delta
     * when the sensor reports realtime timestamps.
     * @param time Time in milliseconds
     * @return Converted time in nanoseconds
     */
    public static long convertTime(long time) {
        // A null characteristic is treated as an unknown source, so the delta is skipped and only
        // the unit conversion applies.
        Integer timestampSource = (Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE);
        if (timestampSource == null) {
            timestampSource = CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN;
            Log.e("SensorTime", "timestamp source characteristic value is null");
        }
        // Only realtime-based sensor timestamps get the timebase delta, added in milliseconds
        // before scaling; e.g. time 5 with delta 2 gives 7000000.
        if (CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME == timestampSource) {
            return (time + sTimebaseDelta) * 1000000; // Convert milliseconds to nanoseconds.
        }

        return time * 1000000; // Convert milliseconds to nanoseconds.
    }
}
