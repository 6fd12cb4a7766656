package com.motorola.camera.ui.uicomponents;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * Similar to the OrientationEventListener: reports the device rotation from the
 * accelerometer, and -1 while the device lies too flat for the rotation to be known.
 */
public abstract class LevelerOrientationEventListener {
    public final SensorManager mSensorManager;
    public Sensor mSensor;
    public boolean mEnabled = false;
    /**
     * Starts at -1 so the first known angle always fires onOrientation.
     */
    public int mOrientation = -1;
    public SensorEventListenerImpl mSensorEventListener;
    public final int mRate;

    /**
     * Runs on the sensor thread that SensorManager delivers events on.
     */
    public final class SensorEventListenerImpl implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Values are negated so the vector points against gravity.
            float x = -event.values[0], y = -event.values[1], z = -event.values[2];
            int orientation = -1;
            float magnitude = x * x + y * y;
            // Only trust the angle when the horizontal component is not too small compared to z
            if (magnitude * 4 >= z * z) {
                // Angle of the (x, y) vector in degrees, shifted by 90 to have top as 0.
                orientation = 90 - Math.round((float) Math.atan2(-y, x) * 57.29577951f);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            // Only changes are reported, including the switch to and from -1.
            if (orientation != mOrientation) {
                mOrientation = orientation;
                onOrientation(orientation);
            }
        }
    }

    abstract protected void onOrientation(int orientation);

    public LevelerOrientationEventListener(Context context) {
        mRate = SensorManager.SENSOR_DELAY_GAME;
        mSensorManager = (SensorManager)context.getSystemService(
                Context.SENSOR_SERVICE);

        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer the listener stays null, and enable() and disable() only log.
        if (mSensor != null) {
            mSensorEventListener = new SensorEventListenerImpl();
        }
    }

    /**
     * Enables the {@link LevelerOrientationEventListener} so that it will begin
     * delivering {@link #onOrientation(int)} updates.
     */
    public final void enable() {
        if (mSensor == null) {
            Log.w("OrientationEventListener", "Cannot detect sensors. Not enabled");
            return;
        }
        // The guard prevents a second registration of the same listener.
        if (!mEnabled) {
            mSensorManager.registerListener(mSensorEventListener, mSensor, mRate);
            mEnabled = true;
        }
    }


    /**
     * Disables the {@link LevelerOrientationEventListener} so that it will stop
     * delivering {@link #onOrientation(int)} updates.
     */
    public final void disable() {
        if (mSensor == null) {
            Log.w("OrientationEventListener", "Cannot detect sensors. Invalid disable");
            return;
        }

        if (mEnabled == true) {
            mSensorManager.unregisterListener(mSensorEventListener);
            mEnabled = false;
        }
    }

}
