package com.motorola.camera.adobe_scan

import android.hardware.camera2.CameraCharacteristics
import com.motorola.camera.settings.SettingsManager

/** The camera the scan mode captures with, as the frame code needs it. */
object ScanCamera {
    /**
     * The sensor orientation of the open camera, in degrees; 0 when the camera does not report
     * it.
     */
    fun getSensorOrientation(): Int =
        SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
}
