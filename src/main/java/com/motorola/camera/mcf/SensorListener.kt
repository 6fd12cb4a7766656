/*
 * Forwards every sensor event to Mcf native code and caches derived values in Mcf's shared
 * statics: magnetometer readings are kept so each accelerometer event can yield orientation in
 * degrees, and light readings are stored. The rotation buffers live in the companion, so all
 * instances share them.
 */
package com.motorola.camera.mcf

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class SensorListener(val mcf: Mcf) : SensorEventListener {
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Timestamps are shifted by Mcf.sTimebaseDeltaNs before any use, including the native
        // call; a delta of zero means no shift.
        if (Mcf.sTimebaseDeltaNs != 0L) {
            event.timestamp -= Mcf.sTimebaseDeltaNs
        }
        // While Mcf is paused, nothing is forwarded or cached, though the timestamp has already
        // been adjusted.
        if (Mcf.isPaused()) {
            return
        }
        Mcf.native_sensor_event(event.sensor.type, event.timestamp, event.values)
        if (event.sensor.type == 2) {
            mMag_values = event.values
        }
        // Type 1 is Android's accelerometer and type 2 its magnetic field sensor, so orientation
        // is computed with the latest stored magnetometer values.
        if (event.sensor.type == 1) {
            Mcf.mAcc_values = event.values
            SensorManager.getRotationMatrix(rotationMatrix, null, Mcf.mAcc_values, mMag_values)
            SensorManager.getOrientation(rotationMatrix, mOri_radians)
            Mcf.mOri_degrees[0] = Math.toDegrees(mOri_radians[0].toDouble())
            Mcf.mOri_degrees[1] = Math.toDegrees(mOri_radians[1].toDouble())
            Mcf.mOri_degrees[2] = Math.toDegrees(mOri_radians[2].toDouble())
        }
        // Type 5 is Android's light sensor; only the first value of the reading is kept.
        if (event.sensor.type == 5) {
            Mcf.mLight_value = event.values[0]
        }
        if (event.sensor.type == 65578) {
            Mcf.mLight_value_alt = event.values[0]
        }
    }

    companion object {
        val rotationMatrix = FloatArray(9)
        val mOri_radians = FloatArray(3)
        var mMag_values = FloatArray(3)
    }
}
