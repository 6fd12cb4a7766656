/*
 * Turns gravity-sensor readings into an orientation in degrees, or -1 when the device lies flat,
 * and reports both to the owning MultiSensorOrientationEventListener. Each event updates that
 * listener's mSensorOrientation and calls onOrientationChanged or onPlanarPositionChanged only
 * when the value differs from the last one reported.
 */
package com.motorola.camera.shared;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class OrientationEventListener$GravitySensorEventListenerImpl implements SensorEventListener {
    /**
     * Last flat state reported; it is kept between events so that the flat state has hysteresis.
     */
    public boolean mPlanar = false;
    public final MultiSensorOrientationEventListener this$0;

    public OrientationEventListener$GravitySensorEventListenerImpl(MultiSensorOrientationEventListener listener) {
        this.this$0 = listener;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        int orientation;
        float[] values = event.values;
        float x = -values[0];
        float y = -values[1];
        float z = -values[2];
        float horizontalSq = (y * y) + (x * x);
        float verticalSq = z * z;
        boolean planar = this.mPlanar;
        // The device counts as tilted when the horizontal part is at least half the vertical one,
        // since 4h² ≥ v² means h ≥ v/2.
        if (horizontalSq * 4.0f >= verticalSq) {
            planar = false;
            // Converts radians to degrees, offset so that upright is 0: values (0, 9.8, 0) give
            // atan2(9.8, 0) = 90°, so 0; values (9.8, 0, 0) give 180°, so -90, which wraps to 270.
            orientation = 90 - Math.round(((float) Math.atan2(-y, x)) * 57.29578f);
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        } else {
            orientation = -1;
            // Enter the planar state only when the device lies clearly flat; stay in it otherwise
            if (6.0f * horizontalSq < verticalSq) {
                planar = true;
            }
        }
        MultiSensorOrientationEventListener listener = this.this$0;
        if (orientation != listener.mSensorOrientation) {
            listener.mSensorOrientation = orientation;
            listener.onOrientationChanged(orientation);
        }
        if (planar != this.mPlanar) {
            this.mPlanar = planar;
            listener.onPlanarPositionChanged(planar);
        }
    }
}
