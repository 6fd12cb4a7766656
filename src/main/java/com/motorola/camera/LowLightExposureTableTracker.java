/*
 * Tracks whether the active physical camera is in its low-light lux region and gives an expected
 * exposure time. updateEnvironmentInfo reads the lux index, exposure time and master sensor name
 * from a Bundle, then updates the region flag with the camera's hysteresis pair.
 * getExpectedExposureTime then reads the decoded lux table in that region, or else returns the
 * last reported exposure. Sensor-name lookups, support flags and decoded tables are cached per
 * camera id. Before the first update, lookups use the current camera id and return 0.
 */
package com.motorola.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;

import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public final class LowLightExposureTableTracker {
    /**
     * Decoded lux-to-exposure tables per camera id; a null value is stored for a camera with no
     * table, and containsKey still stops the buffer being read again.
     */
    public final HashMap<String, TreeMap<Float, Long>> mPerCameraExposureHints = new HashMap<>();
    /**
     * Filled only when a physical id whose sensor name matches is found.
     */
    public final HashMap<String, String> mSensorNameToCameraIdMap = new HashMap<>();
    public final HashMap<String, Boolean> mLLSTableSupportPerCameraId = new HashMap<>();
    public String mCurrentMasterSensorName = null;
    public float mCurrentLuxIdx = 0;
    /**
     * Kept in milliseconds; returned whenever the table is not used.
     */
    public float mLastExposureTime = 0;
    /**
     * Hysteresis state: together with the lux index, it decides whether the entry or the exit
     * threshold applies.
     */
    public boolean mIsOnLLSTableRegion = false;

    /**
     * With no sensor name, or no physical id whose sensor name matches, this falls back to the
     * current camera id; that fallback is not cached, so the scan runs again on the next call.
     */
    public final String getSATCurrentMasterCameraId() {
        String currentCameraId = SettingsManager.getCurrentCameraId();
        if (mCurrentMasterSensorName == null) {
            return currentCameraId;
        }
        if (mSensorNameToCameraIdMap.containsKey(mCurrentMasterSensorName)) {
            return mSensorNameToCameraIdMap.get(mCurrentMasterSensorName);
        }
        CameraCharacteristics chars = SettingsManager.getCharacteristics(currentCameraId);
        HashSet<String> uniqueCamIdSet = new HashSet<>();
        if (chars != null) {
            uniqueCamIdSet.addAll(chars.getPhysicalCameraIds());
        }

        // Update backing map if we find a new cam ID
        for (String camId : uniqueCamIdSet) {
            String newSensorName = SettingsManager.getCameraSensorName(camId);
            if (newSensorName.equals(mCurrentMasterSensorName)) {
                mSensorNameToCameraIdMap.put(mCurrentMasterSensorName, camId);
                return camId;
            }
        }
        return currentCameraId;
    }

    /**
     * Cached per resolved camera id; false unless both the lux table key and the hysteresis key
     * are supported.
     */
    public final boolean supportsCharacteristicsExposureHints() {
        String llsCurrentMasterCameraId = getSATCurrentMasterCameraId();
        if (!mLLSTableSupportPerCameraId.containsKey(llsCurrentMasterCameraId)) {
            CameraCharacteristics characteristics =
                    SettingsManager.getCharacteristics(llsCurrentMasterCameraId);
            // Both the lux table key and the hysteresis key are required
            boolean supportPerCamId =
                    CustomKeyHelper.MOT_LLS_LUX_TABLE_KEY.isKeySupported(characteristics,
                            llsCurrentMasterCameraId)
                    && CustomKeyHelper.MOT_LLS_LUX_HYSTERESIS_KEY
                            .isKeySupported(characteristics, llsCurrentMasterCameraId);
            mLLSTableSupportPerCameraId.put(llsCurrentMasterCameraId, supportPerCamId);
        }
        Boolean result = mLLSTableSupportPerCameraId.get(llsCurrentMasterCameraId);
        return (result != null) ? result : false;
    }

    public final float getExpectedExposureTime() {
        String llsCurrentMasterCameraId = getSATCurrentMasterCameraId();
        if (!mPerCameraExposureHints.containsKey(llsCurrentMasterCameraId)) {
            byte[] exposureHintsbuffer =
                    (byte[]) SettingsManager.getCameraCharacteristic(llsCurrentMasterCameraId,
                            CustomKeyHelper.MOT_LLS_LUX_TABLE_KEY);
            TreeMap<Float, Long> luxToExpMap = null;
            if (exposureHintsbuffer != null) {
                luxToExpMap = new TreeMap<>();

                // decode the exposure hints such that we have <lux> -> <exposure time> hints
                ByteBuffer wrapper =
                        ByteBuffer.wrap(exposureHintsbuffer).order(ByteOrder.LITTLE_ENDIAN);
                // Each entry is eight bytes: a little-endian float lux followed by a 32-bit signed
                // int exposure, widened to long; a repeated lux key keeps the later exposure.
                while (wrapper.hasRemaining()) {
                    Float lux = wrapper.getFloat();
                    Long exposure_time = (long) wrapper.getInt();
                    luxToExpMap.put(lux, exposure_time);
                }
            }
            mPerCameraExposureHints.put(llsCurrentMasterCameraId, luxToExpMap);
        }

        Long valueFromTable = null;
        TreeMap<Float, Long> LLSscaleTable = mPerCameraExposureHints.get(llsCurrentMasterCameraId);
        // The table is null when the camera has no lux table characteristic
        if (LLSscaleTable != null && mIsOnLLSTableRegion && !LLSscaleTable.isEmpty()) {
            // The match is the highest key at or below the lux index. With a table of {10:100,
            // 50:33, 200:16} and lux 60, key 200 fails and 50 gives 33; with lux 5 no key matches,
            // so the lowest-lux entry, 100, is used.
            for (Float oneLuxIdx : LLSscaleTable.descendingKeySet()) {
                if (mCurrentLuxIdx >= oneLuxIdx) {
                    valueFromTable = LLSscaleTable.get(oneLuxIdx);
                    break;
                }
            }
            if (valueFromTable == null) {
                valueFromTable = LLSscaleTable.firstEntry().getValue();
            }
            return valueFromTable;
        }

        return mLastExposureTime;
    }

    public final void updateEnvironmentInfo(Bundle data) {
        // A missing key reads as 0, and a missing sensor name as null, which sends the camera id
        // back to the current camera.
        mCurrentLuxIdx = data.getFloat(CustomKeyHelper.LUX_IDX_KEY.mName);
        long currentExpTime =
                data.getLong(CaptureResult.SENSOR_EXPOSURE_TIME.getName());
        // Truncates, so 33,333,333 ns becomes 33 ms.
        mLastExposureTime = TimeUnit.MILLISECONDS.convert(currentExpTime, TimeUnit.NANOSECONDS);
        mCurrentMasterSensorName =
                data.getString(CustomKeyHelper.MASTER_SENSOR_NAME.mName);
        // When the camera lacks either key, the region flag keeps its previous value.
        if (supportsCharacteristicsExposureHints()) {
            boolean newLLSRegionState = false;
            float[] llsHysteresis = (float[]) SettingsManager.getCameraCharacteristic(
                    getSATCurrentMasterCameraId(), CustomKeyHelper.MOT_LLS_LUX_HYSTERESIS_KEY);
            // Index 1 is the entry threshold and index 0 the exit threshold. With [20, 40], lux
            // must pass 40 to enter and stays in until it is 20 or less; at lux 30 the flag keeps
            // whatever it was.
            if (llsHysteresis != null && (mCurrentLuxIdx > llsHysteresis[1] ||
                    (mCurrentLuxIdx > llsHysteresis[0] && mIsOnLLSTableRegion))) {
                newLLSRegionState = true;
            }
            mIsOnLLSTableRegion = newLLSRegionState;
        }
    }
}
