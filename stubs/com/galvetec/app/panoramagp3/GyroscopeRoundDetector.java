// Stand-in for the panorama engine's round detector (com.galvetec.app.panoramagp3, vendor code not served
// here): the round detector fed by the gyroscope, which adds up the turn about the axis the sweep turns
// round (the device's y axis when the output is rotated 90 or 270 degrees, its x axis otherwise).
package com.galvetec.app.panoramagp3;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class GyroscopeRoundDetector extends RoundDetector {
    private long mLastTimestamp;

    public GyroscopeRoundDetector() {
    }

    @Override
    public synchronized void setStartPosition(int outputRotation, int direction, float aovx,
            float aovy, boolean useAutoEnd) {
        super.setStartPosition(outputRotation, direction, aovx, aovy, useAutoEnd);
        mLastTimestamp = 0;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE || !mStarted) {
            return;
        }
        if (mLastTimestamp != 0) {
            float dt = (event.timestamp - mLastTimestamp) * 1.0e-9f;
            int axis = (mOutputRotation == 90 || mOutputRotation == 270) ? 1 : 0;
            addTurn((float) Math.toDegrees(event.values[axis] * dt));
        }
        mLastTimestamp = event.timestamp;
    }
}
