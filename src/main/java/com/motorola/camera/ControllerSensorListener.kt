/*
 * Serves five sensor consumers through one SensorEventListener, with classId choosing how target
 * is cast on every event. The targets are hinge angle for a Controller, a rotation matrix for
 * StellarTrackParams, screen orientation from a gravity-like vector, ambient-light brightness
 * switching for UIManager, and shake detection for TouchRoiComponent. All running state lives in
 * fields of the target, so this listener holds only target and classId. Accuracy changes are
 * ignored.
 */
package com.motorola.camera

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.motorola.camera.arcsoft.StellarTrackParams
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.shared.MultiSensorOrientationEventListener
import com.motorola.camera.ui.UIManager
import com.motorola.camera.ui.widgets.gl.TouchRoiComponent

open class ControllerSensorListener(private val target: Any, private val classId: Int) : SensorEventListener {

    override fun onSensorChanged(event: SensorEvent?) {
        // Branches 0 to 3 assert that event is non-null with !!, so a null event throws there;
        // only the last branch checks for null.
        when (classId) {
            0 -> {
            val controller = target as Controller
            synchronized(controller.mWindowLock) {
                // The hinge angle is truncated to an Int, so 89.7 becomes 89. Holding mWindowLock
                // serializes this update with other code that takes the same lock.
                controller.hingeAngleChanged(event!!.values[0].toInt())
            }
        }
            1 -> {

            if (event!!.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                // SensorManager fills a 3×3 matrix, so nine entries are copied as doubles into
                // mRotationMatrix, which must hold at least nine elements.
                val rotationMatrix: FloatArray  = FloatArray(9)
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                for (i in 0 until 9) {
                    (target as StellarTrackParams).mRotationMatrix[i] = rotationMatrix[i].toDouble()
                }

            }
        }
            2 -> {
                val x: Float = -event!!.values[0]
                val y: Float = -event.values[1]
                val z: Float = -event.values[2]
                var orientation: Int = -1
                // The orientation stays unknown (-1) while the device lies nearly flat
                if ((y * y + x * x) * 4f >= z * z) {
                    // 57.29578 converts radians to degrees. Upright, values (0, 9.8, z) give x = 0
                    // and y = -9.8, so atan2(9.8, 0) is 90° and the orientation is 0. Values (9.8,
                    // 0, z) give atan2(0, -9.8), which is 180°, so 90 − 180 = −90 wraps to 270.
                    val angle: Int = Math.round(Math.atan2((-y).toDouble(), x.toDouble()).toFloat() * 57.29578f)
                    orientation = 90 - angle
                    // These loops wrap the result into the range 0..359.
                    while (orientation >= 360) {
                        orientation -= 360
                    }
                    while (orientation < 0) {
                        orientation += 360
                    }
                }
                (target as MultiSensorOrientationEventListener).run { ->
                if (orientation != mSensorOrientation) {
                    mSensorOrientation = orientation
                    onOrientationChanged(orientation)
                }

            }
        }
            3 -> {
                if (event!!.sensor.getType() == Sensor.TYPE_LIGHT) {
                    val lux: Float = event.values[0]
                    (target as UIManager).run {
                    // Brightness is adjusted only when the lux value crosses MAX_LUX in either
                    // direction. Going from 9000 to 12000 calls adjustScreenBrightness(false),
                    // while going from 12000 to 15000 calls nothing. The stored lux is updated
                    // every time.
                    if (mAmbientLux >= MAX_LUX && lux < MAX_LUX || mAmbientLux < MAX_LUX && lux >= MAX_LUX) {
                        adjustScreenBrightness(lux < MAX_LUX)
                    }
                    this.mAmbientLux = lux
                }
            }
        }
            else -> {
                if (event == null) {
                    return
                }
                (target as TouchRoiComponent).run {
                // Sensor data is ignored while the bar is being touched.
                if (mTouchingBar) {
                    return
                }
                val x: Float = event.values[0]
                val y: Float = event.values[1]
                val z: Float = event.values[2]
                var needReset: Boolean = false
                if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                    val cDt: Long = System.currentTimeMillis()
                    // The first linear-acceleration sample only records timestamps and integrates
                    // nothing.
                    if (mLastT != 0L) {
                        val dt: Float  = (cDt - mLastT).toFloat()
                        // Samples less than 40 ms after the last accepted one return before mLastT
                        // is updated, so dt keeps growing from the last accepted sample.
                        if (dt < 40f) {
                            return
                        }
                        // Velocity is integrated as acceleration times dt in milliseconds, so it
                        // is in acceleration × ms units.
                        mVelX += x * dt
                        mVelY += y * dt
                        mVelZ += z * dt
                        var outputVel: FloatArray?  = null
                        // A fit starts only once ten velocity samples are buffered.
                        if (mVelocityList.size >= 10) {
                            // Least-squares slope of each velocity axis over time
                            val size: Int = mVelocityList.size
                            var sumT2: Float = 0f
                            var sumT: Float = 0f
                            var sumVx: Float = 0f
                            var sumVy: Float = 0f
                            var sumVz: Float = 0f
                            var sumTVx: Float = 0f
                            var sumTVy: Float = 0f
                            var sumTVz: Float = 0f
                            for (i in 0 until size) {
                                val sample: TouchRoiComponent.SensorData = mVelocityList[i]
                                sumT += sample.mTime.toFloat()
                                sumVx += sample.mVelocities[0]
                                sumVy += sample.mVelocities[1]
                                sumVz += sample.mVelocities[2]
                                sumT2 = (Math.pow(sample.mTime.toDouble(), 2.0) + sumT2).toFloat()
                                sumTVx += sample.mTime * sample.mVelocities[0]
                                sumTVy = sample.mTime * sample.mVelocities[1] + sumTVy
                                sumTVz = sample.mTime * sample.mVelocities[2] + sumTVz
                            }
                            val count: Float = size.toFloat()
                            // This is the least-squares slope (nΣtv − ΣtΣv) / (nΣt² − (Σt)²). If
                            // every velocity equals 2t, each axis yields 2. The denominator is
                            // zero only when all times are equal, and outputVel then stays null.
                            val denominator: Float = sumT2 * count - sumT * sumT
                            if (denominator != 0f) {
                                outputVel = floatArrayOf(
                                    (sumTVx * count - sumVx * sumT) / denominator,
                                    (sumTVy * count - sumVy * sumT) / denominator,
                                    (count * sumTVz - sumT * sumVz) / denominator)
                            }
                        }
                        // The consecutive differences telescope, so each delta equals the last
                        // stored slope minus the first.
                        if (mAccList.size >= 10) {
                            var deltaX: Float  = 0f
                            var deltaY: Float  = 0f
                            var deltaZ: Float  = 0f
                            for (i in 1 until mAccList.size) {
                                deltaX += mAccList[i][0] - mAccList[i - 1][0]
                                deltaY += mAccList[i][1] - mAccList[i - 1][1]
                                deltaZ += mAccList[i][2] - mAccList[i - 1][2]
                            }
                            // The first delta computed becomes the baseline that later deltas are
                            // compared against.
                            if (mStartAcc == null) {
                                mStartAcc = floatArrayOf(deltaX, deltaY, deltaZ)
                            }
                            needReset = (isAcceleration(deltaX, mStartAcc!![0])
                            || isAcceleration(deltaY, mStartAcc!![1])
                            || isAcceleration(deltaZ, mStartAcc!![2]))
                        }
                        // The new slope is added after the check, so it affects only later events;
                        // both lists keep their newest ten entries.
                        if (outputVel != null) {
                            mAccList.add(outputVel)
                            if (mAccList.size > 10) {
                                mAccList.removeAt(0)
                            }
                        }
                        // Sample times are measured from mFirstT, which is set after the first
                        // sample.
                        val data: TouchRoiComponent.SensorData = TouchRoiComponent.SensorData(cDt - mFirstT, floatArrayOf(mVelX, mVelY, mVelZ))
                        mVelocityList.add(data)
                        if (mVelocityList.size > 10) {
                            mVelocityList.removeAt(0)
                        }
                    }
                    mLastT = cDt
                    if (mFirstT == 0L) {
                        mFirstT = cDt
                    }
                } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    var gDt: Float  = 0f
                    var degreeX: Float  = 0f
                    var degreeY: Float  = 0f
                    var degreeZ: Float  = 0f
                    // mGyroTimestamp is zero only before the first gyroscope sample. dt comes from
                    // the Long nanosecond timestamp, and 1e-9 converts it to seconds, so rate × dt
                    // accumulates angles in radians.
                    if (mGyroTimestamp != 0f) {
                        gDt = (event.timestamp - mGyroTimestampNs) * 1.0E-9f
                        mAngleX += x * gDt
                        mAngleY += y * gDt
                        mAngleZ += z * gDt
                        degreeX = Math.floor(Math.toDegrees(mAngleX.toDouble())).toFloat()
                        degreeY = Math.floor(Math.toDegrees(mAngleY.toDouble())).toFloat()
                        degreeZ = Math.floor(Math.toDegrees(mAngleZ.toDouble())).toFloat()
                    }
                    mGyroTimestamp = event.timestamp.toFloat()
                    mGyroTimestampNs = event.timestamp
                    // gyroAccel is the size of the current angular rate and is compared with 1.8.
                    // gyroDegree is the size of the accumulated floored degrees and is compared
                    // with 25. A turn of 20° on both x and y gives about 28.3, which triggers a
                    // reset.
                    val gyroAccel: Float  = Math.sqrt(Math.pow(x.toDouble(), 2.0) + Math.pow(y.toDouble(), 2.0) + Math.pow(z.toDouble(), 2.0)).toFloat()
                    val gyroDegree: Float  = Math.sqrt(Math.pow(degreeX.toDouble(), 2.0) + Math.pow(degreeY.toDouble(), 2.0) + Math.pow(degreeZ.toDouble(), 2.0)).toFloat()
                    if (gyroAccel > SHAKE_JITTER_THRESHOLD || gyroDegree > SHAKE_JITTER_THRESHOLD_HIGH) {
                        needReset = true
                    }
                }
                // On a reset, the sensors are unregistered. If the ROI is active, the reset is
                // dispatched and the ROI is animated to the center unless it must stay hidden.
                // Then the accumulated sensor values are cleared.
                if (needReset) {
                    registerSensor(false)
                    if (mRoiTex.mRoiActive) {
                        dispatchReset()
                        if (!mShouldKeepHidden) {
                            mRoiTex.applyCenterRoiAnimation(SettingsHelper.isShutterButtonMode())
                        }
                    }
                    resetSensorValues()
                }
                }
            }
        }
    }

    final override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    private companion object {
        /**
         * This is the lux level used as the brightness switching point.
         */
        const val MAX_LUX: Float = 10000f
        const val SHAKE_JITTER_THRESHOLD: Float = 1.8f
        const val SHAKE_JITTER_THRESHOLD_HIGH: Float = 25f
    }

}
