package com.motorola.camera.shared

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import java.util.Locale

private const val LOG_TAG = "OrientationEventListener"

// camera-aligned sensor type used on MediaTek platforms
private const val MTK_CAM_ALIGNED_SENSOR_TYPE = 65604

/**
 * Orientation listener that uses the gravity sensor and falls back to the
 * accelerometer when no gravity sensor is available. It can also be switched
 * to a camera-aligned sensor with [switchSensor].
 */
abstract class MultiSensorOrientationEventListener(
    context: Context,
    val mDefaultSensorRate: Int,
    val mGravitySensorRate: Int
) {
    @JvmField
    var mEnabled = false
    @JvmField
    var mSensor: Sensor? = null
    val mSensorManager: SensorManager
    // Last raw sensor orientation; -1 means the orientation is unknown
    @JvmField
    var mSensorOrientation = -1
    var isCamAlignedSensor = false
    /**
     * The listener implementation is chosen once at construction. switchSensor changes only the
     * sensor it is registered with.
     */
    val mSensorEventListener: SensorEventListener?
    abstract fun onOrientationChanged(orientation: Int)
    open fun onPlanarPositionChanged(isRotated: Boolean) {
    }

    /**
     * Enables the OrientationListener so it will monitor the sensor and call
     * [onOrientationChanged] when the device orientation changes.
     */
    open fun enable() {
        // Without any sensor, enable only logs. Calling it again while enabled is a no-op, so the
        // listener is never registered twice.
        if (null == mSensor) {
            Log.w(LOG_TAG, "Cannot detect sensors. Not enabled")
        } else if (!mEnabled) {
            var sensorRate = mDefaultSensorRate
            // The gravity sensor is registered at its own rate, and every other sensor type uses
            // the default rate.
            if (mSensor!!.type == Sensor.TYPE_GRAVITY) {
                sensorRate = mGravitySensorRate
            }
            mSensorManager.registerListener(mSensorEventListener, mSensor, sensorRate)
            mEnabled = true
        }
    }

    /**
     * Disables the OrientationListener.
     */
    open fun disable() {
        if (null == mSensor) {
            Log.w(LOG_TAG, "Cannot detect sensors. Invalid disable")
        } else if (mEnabled) {
            mSensorManager.unregisterListener(mSensorEventListener)
            mEnabled = false
        }
    }

    fun switchSensor(isPortRawSensor: Boolean) {
        var sensor: Sensor?
        if (isPortRawSensor) {
            val hardware = Build.HARDWARE.lowercase(Locale.ROOT)
            val platform = when {
                TextUtils.isEmpty(hardware) -> null
                hardware.contains("qcom") -> "qcom"
                hardware.contains("exynos") -> "exynos"
                // This runs after the qcom and exynos checks, so hardware strings containing those
                // names are never treated as "mt".
                hardware.contains("mt") -> "mt"
                else -> hardware
            }
            val isMtkPlatform = platform != null && platform.contains("mt")
            sensor = if (isMtkPlatform) {
                Util.getCamAlignedSensor(mSensorManager, MTK_CAM_ALIGNED_SENSOR_TYPE)
            } else {
                Util.getCamAlignedSensor(mSensorManager, Sensor.TYPE_ACCELEROMETER)
            }
        } else {
            sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
            if (sensor == null) {
                sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            }
        }
        // Nothing changes if the lookup fails or returns the current sensor. Otherwise the
        // listener is unregistered, moved to the new sensor, and re-registered only if it was
        // enabled before.
        if (sensor != mSensor && sensor != null) {
            val isEnabled = mEnabled
            disable()
            mSensor = sensor
            isCamAlignedSensor = Util.isCamAlignedSensor(sensor)
            if (isEnabled) {
                enable()
            }
        }
    }

    init {
        mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // use the gravity sensor as our default
        if (null == mSensor) {
            // mSensor is always null at this point, so the gravity sensor is always tried first.
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
        }
        mSensorEventListener = if (null != mSensor) {
            `OrientationEventListener$GravitySensorEventListenerImpl`(this)
        } else {
            // no gravity sensor, fall back to the accelerometer
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            // When neither sensor exists, both mSensor and the listener stay null, and enable and
            // disable only log.
            if (null != mSensor) com.motorola.camera.ControllerSensorListener(this, 2) else null
        }
    }
}
