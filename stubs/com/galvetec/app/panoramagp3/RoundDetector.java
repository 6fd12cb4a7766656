// Stand-in for the panorama engine's round detector (com.galvetec.app.panoramagp3, vendor code not served
// here): follows the heading from the accelerometer and the compass while the user sweeps, and tells when
// the sweep has gone a full round. A detector that gets no sensor events never ends a round.
package com.galvetec.app.panoramagp3;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class RoundDetector implements SensorEventListener {
    /** Degrees the sweep must turn before its direction counts as known. */
    private static final float DIRECTION_THRESHOLD_DEGREES = 10.0f;

    /** 0 while the sweep turns the heading up (or is not known yet), 1 when it turns it down. */
    public int mDirection;

    protected int mOutputRotation;
    protected int mPanoramaDirection;
    protected float mAov;
    protected boolean mUseAutoEnd;
    protected boolean mStarted;
    /** Degrees turned since the start, with sign: positive when the heading goes up. */
    protected float mTurnedDegrees;

    private float[] mGravity;
    private float[] mGeomagnetic;
    private float mLastHeading = Float.NaN;

    public RoundDetector() {
    }

    /**
     * Starts measuring from the current heading. aovx and aovy are the camera's angles of view in
     * degrees; the one across the sweep is subtracted from the full round, since the last frame
     * already covers it.
     */
    public synchronized void setStartPosition(int outputRotation, int direction, float aovx,
            float aovy, boolean useAutoEnd) {
        mOutputRotation = outputRotation;
        mPanoramaDirection = direction;
        mAov = (outputRotation == 90 || outputRotation == 270) ? aovy : aovx;
        mUseAutoEnd = useAutoEnd;
        mTurnedDegrees = 0f;
        mDirection = 0;
        mLastHeading = Float.NaN;
        mStarted = true;
    }

    /** True once auto end is on and the sweep has turned a full round less the angle of view. */
    public synchronized boolean detect() {
        return mStarted && mUseAutoEnd && Math.abs(mTurnedDegrees) >= 360.0f - mAov;
    }

    /** Degrees turned since the start, 0 to 359, counted in the heading's upward sense. */
    public synchronized int currentDegree() {
        int degree = Math.round(mTurnedDegrees) % 360;
        return degree < 0 ? degree + 360 : degree;
    }

    /** Adds a heading change, unwrapped across 0/360 degrees. */
    protected void addHeading(float heading) {
        if (!mStarted) {
            return;
        }
        if (!Float.isNaN(mLastHeading)) {
            float delta = heading - mLastHeading;
            if (delta > 180f) {
                delta -= 360f;
            } else if (delta < -180f) {
                delta += 360f;
            }
            addTurn(delta);
        }
        mLastHeading = heading;
    }

    /** Adds degrees turned; the sign of the first clear turn gives the direction. */
    protected void addTurn(float degrees) {
        mTurnedDegrees += degrees;
        if (Math.abs(mTurnedDegrees) >= DIRECTION_THRESHOLD_DEGREES) {
            mDirection = mTurnedDegrees < 0 ? 1 : 0;
        }
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = event.values.clone();
        } else {
            return;
        }
        if (mGravity == null || mGeomagnetic == null) {
            return;
        }
        float[] rotation = new float[9];
        if (!SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        addHeading((float) Math.toDegrees(orientation[0]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
