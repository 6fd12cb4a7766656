/*
 * Passes device rotation changes to Mcf as orientation events. On each change it reads the lens
 * facing and sensor orientation of the current camera from SettingsManager. It corrects the
 * orientation relative to the sensor, taking mIsCliDisplay into account, and sends the result in a
 * new McfParameters.
 */
package com.motorola.camera

import android.hardware.camera2.CameraCharacteristics
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.mcf.McfParameters
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.OrientationEvent

class ControllerMcfOrientationListener(private val mIsCliDisplay: Boolean) : OrientationEvent.OnRotationChangeListener {

    override fun onRotationChanged(orientation: Int, sensorRotation: Int) {
        val lensFacing: Int?  = SettingsManager.getCameraCharacteristic(CameraCharacteristics.LENS_FACING) as Int?
        val sensorOrientation: Int?  = SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION) as Int?
        if (lensFacing == null || sensorOrientation == null) {
            // If either characteristic is unavailable, this rotation change is dropped and nothing
            // is sent to Mcf.
            return
        }
        val rotation: Int  = Util.correctOrientationRelativeToSensor(orientation, lensFacing, sensorOrientation, mIsCliDisplay)
        val parameters: McfParameters = McfParameters()
        parameters.setOrientation(rotation)
        Mcf.setEvents(parameters)
    }

}
