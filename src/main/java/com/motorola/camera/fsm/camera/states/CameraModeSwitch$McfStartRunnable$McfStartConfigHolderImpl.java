/*
 * Captures the current camera setup once, at construction, into final fields that Mcf reads
 * through Mcf.StartConfigHolder. The constructor gathers values from SettingsManager,
 * SettingsHelper and JsonConfig, and no field changes afterwards.
 */
package com.motorola.camera.fsm.camera.states;

import android.hardware.camera2.CameraCharacteristics;

import com.motorola.camera.JsonConfig;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.Set;

public final class CameraModeSwitch$McfStartRunnable$McfStartConfigHolderImpl implements Mcf.StartConfigHolder {
    public final String mMcfSensorName;
    public final String[] mAllCameraIds;
    public final CameraCharacteristics[] mAllCameraCharacteristics;
    public final ChangeEvent mLogicalCameraInfo;
    public final String mCameraId;
    public final CameraCharacteristics mCameraCharacteristics;
    public final CameraCharacteristics mCameraCharacteristicsForCalibration;
    public final String mDualCalibrationDataVendor;
    public final boolean mIsMoonDetectSupported;

    public CameraModeSwitch$McfStartRunnable$McfStartConfigHolderImpl(boolean isVideoMcfSensor) {
        String mainCameraId = SettingsManager.getCurrentCameraId();
        final boolean isLogicalCamera;
        // For a dual logical camera, mCameraId holds the main physical id, but
        // mCameraCharacteristics below still comes from the current logical id.
        if (SettingsHelper.isDualLogicalCamera()) {
            mCameraId = SettingsHelper.getMainPhysicalCameraId();
            isLogicalCamera = true;
        } else {
            mCameraId = mainCameraId;
            isLogicalCamera = false;
        }
        mCameraCharacteristics = SettingsManager.getCharacteristics(mainCameraId);
        CameraType cameraType = SettingsManager.getCurrentCameraType();
        // For back logical depth types, the calibration type is looked up by the type's JSON index
        // in the device's calibration list. An index past the end falls back to LOGICAL_DEPTH; for
        // example, index 2 with a two-entry list gives LOGICAL_DEPTH.
        if (SettingsManager.isBackLogicalDepthCameraType(cameraType)) {
            int cameraIndex = JsonConfig.getJsonIndex(cameraType);
            CameraType[] cameraTypeArray =
                    JsonConfig.mDeviceConfigHolder.mDepthSystemCalibrationDevices;
            if (cameraIndex < cameraTypeArray.length) {
                cameraType = cameraTypeArray[cameraIndex];
            } else {
                cameraType = CameraType.LOGICAL_DEPTH;
            }
        }
        mCameraCharacteristicsForCalibration =
                SettingsManager.getCharacteristics(cameraType);
        // This reads the current camera type again, so it ignores the calibration substitution
        // made above.
        mMcfSensorName = SettingsManager.getMcfSensorName(SettingsManager.getCurrentCameraType(),
                isVideoMcfSensor);
        // If the current camera is not logical, all three strings stay empty. If it is logical but
        // not dual logical, only the main id is kept. Null physical ids become "".
        final boolean isLogicalCamera2 = SettingsHelper.isLogicalCamera(mainCameraId);
        String type = "";
        String id = "";
        if (isLogicalCamera2) {
            if (isLogicalCamera) {
                type = SettingsHelper.getMainPhysicalCameraId();
                if (type == null) {
                    type = "";
                }
                id = SettingsHelper.getAuxPhysicalCameraId();
                if (id == null) {
                    id = "";
                }
            }
        } else {
            type = "";
            mainCameraId = "";
        }
        mLogicalCameraInfo = new ChangeEvent(
                8, mainCameraId, type, id);

        // Both arrays are sized from the same key set, so index i of the id array matches index i
        // of the characteristics array, in the set's iteration order.
        Set<String> cameraIds = SettingsManager.LazyLoader.INSTANCE.mCameraCharacteristicsMap.keySet();
        mAllCameraCharacteristics = new CameraCharacteristics[cameraIds.size()];
        mAllCameraIds = new String[cameraIds.size()];
        cameraIds.toArray(mAllCameraIds);
        for (int i = 0; i < cameraIds.size(); i++) {
            mAllCameraCharacteristics[i] = SettingsManager.getCharacteristics(mAllCameraIds[i]);
        }
        mDualCalibrationDataVendor = JsonConfig.mDeviceConfigHolder.mDualCalibrationDataVendor;
        mIsMoonDetectSupported = SettingsHelper.isMoonDetectSupported(isVideoMcfSensor);
    }
}
