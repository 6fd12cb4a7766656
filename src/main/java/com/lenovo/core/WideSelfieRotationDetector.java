/*
 * Integrates gyroscope readings into running X, Y and Z rotation angles in degrees for the wide
 * selfie UI. The constructor picks sensors from the system SensorManager, optionally a
 * camera-aligned gyroscope. When registered as a listener, onSensorChanged adds each gyro sample's
 * angle change and pushes the three totals to mRotationDetectorListener. The public mCurOrientaion
 * decides whether X and Y are swapped, and each update runs while holding mSensorSyncObj.
 */
package com.lenovo.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ui.widgets.gl.WideSelfieUIComponent;

import java.util.Iterator;
import java.util.List;

public final class WideSelfieRotationDetector implements SensorEventListener {

    public interface RotationDetectorListener {

    }

    /**
     * Running rotation in degrees about each axis, summed from every gyro sample after the first.
     */
    public float mAccumulateX = 0;
    public float mAccumulateY = 0;
    public float mAccumulateZ = 0;
    /**
     * Orientation in degrees; the initial -1 matches neither 0/180 nor 90/270, so until it is set
     * only the Z total grows.
     */
    public int mCurOrientaion = -1;
    public final Object mSensorSyncObj = new Object();
    /**
     * Nonzero once a gyro event has arrived, so it acts as the first-sample flag.
     */
    public float mTimestamp;
    private long mLastTimestampNs;
    public SensorManager mSensorManager = (SensorManager) CameraApp.sInstance.getSystemService("sensor");
    public Sensor mGyroscope = null;
    public Sensor mLineraAccelerometer = null;
    public RotationDetectorListener mRotationDetectorListener = null;


    public WideSelfieRotationDetector(boolean isCamAlignedGyroAvailable) {
        // -1 is Sensor.TYPE_ALL, 4 is TYPE_GYROSCOPE and 10 is TYPE_LINEAR_ACCELERATION; the loop
        // only checks that such sensors exist, then takes the default or camera-aligned sensor
        // rather than the listed instance.
        List sensorList = mSensorManager.getSensorList(-1);
        Iterator it = sensorList.iterator();
        while (it.hasNext()) {
            Object next = it.next();

            if (((Sensor) next).getType() == 4) {
                this.mGyroscope = isCamAlignedGyroAvailable ?
                        getCamAlignedGyroSensor() : mSensorManager.getDefaultSensor(4);
            }

            if (((Sensor) next).getType() == 10) {
                this.mLineraAccelerometer = mSensorManager.getDefaultSensor(10);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private Sensor getCamAlignedGyroSensor() {
        Context context = CameraApp.sInstance;
        SensorManager sensorManager = context.getSystemService(SensorManager.class);
        return com.motorola.camera.shared.Util.getCamAlignedSensor(sensorManager, 4);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this.mSensorSyncObj) {
            if (event.sensor == this.mGyroscope) {
                if (this.mTimestamp != 0.0f) {
                    // Converts nanoseconds to seconds; rate times dT gives radians, and times
                    // 180/pi gives degrees, e.g. 0.5 rad/s over 20 ms adds 0.01 rad, about 0.57
                    // degrees.
                    final float dT = (event.timestamp - this.mLastTimestampNs) * 1.0E-9f;
                    final float axisX = event.values[0];
                    final float axisY = event.values[1];
                    final float axisZ = event.values[2];

                    int mCurRotationAngle;
                    mCurRotationAngle = mCurOrientaion;
                    // Integrate angular speed (rad/s) into degrees, swapping X/Y in landscape
                    if (mCurRotationAngle != 0 && mCurRotationAngle != 180) {
                        // Each rate keeps its sign in both 90 and 270.
                        if (mCurRotationAngle == 270 || mCurRotationAngle == 90) {
                            this.mAccumulateY = (float) (axisX * dT * 180.0 / 3.141592653589793d + this.mAccumulateY);
                            this.mAccumulateX = (float) (axisY * dT * 180.0 / 3.141592653589793d + this.mAccumulateX);
                        }
                    } else {
                        this.mAccumulateX = (float) (axisX * dT * 180.0 / 3.141592653589793d + this.mAccumulateX);
                        this.mAccumulateY = (float) (axisY * dT * 180.0 / 3.141592653589793d + this.mAccumulateY);
                    }
                    this.mAccumulateZ = (float) (axisZ * dT * 180.0 / 3.141592653589793d + this.mAccumulateZ);
                    RotationDetectorListener rotationDetectorListener = this.mRotationDetectorListener;
                    if (rotationDetectorListener != null) {
                        ((WideSelfieUIComponent) rotationDetectorListener).updateAngle(this.mAccumulateX, this.mAccumulateY, this.mAccumulateZ);
                    }
                }
                // Both fields are set on every gyro event, the first one included, so the next dT
                // spans exactly one sample gap.
                this.mTimestamp = event.timestamp;
                this.mLastTimestampNs = event.timestamp;
            }
        }
    }
}
