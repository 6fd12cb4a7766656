// Stand-in for the panorama engine's sensor helper (com.galvetec.app.panoramagp3, vendor code not served
// here): listens to the motion sensors, keeps one rotation matrix per sensor and, while stocking, every
// sample for the engine. Slots: 0 gyroscope, 1 accelerometer, 2 magnetic field, 3 game rotation vector.
package com.galvetec.app.panoramagp3;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.galvetec.core.MorphoSensorFusion;

import java.util.ArrayList;

public class SensorFusion implements SensorEventListener {
    public static final int ERROR_PARAM = 0x80000001;

    private static final int SLOT_GYROSCOPE = 0;
    private static final int SLOT_ACCELEROMETER = 1;
    private static final int SLOT_MAGNETIC = 2;
    private static final int SLOT_ROTATION_VECTOR = 3;

    /** The latest rotation matrix (3x3, row major) of each sensor slot. */
    public final double[][] mSensorMatrix = new double[4][9];
    /** Samples of each slot gathered since the last clearStockData, while stocking is on. */
    public final ArrayList<ArrayList<MorphoSensorFusion.SensorData>> mAllValueList = new ArrayList<>();
    /** True while the samples are stocked for the engine (app state 1, capturing). */
    public boolean mStock;

    private int mMode = -1;
    private int mOffsetMode;
    private int mRotation;
    private final float[][] mLatestValues = new float[4][];
    private final float[] mGyroRotation = identity();
    private long mLastGyroTimestamp;
    private boolean mUpdated;

    public SensorFusion() {
        for (int i = 0; i < 4; i++) {
            mAllValueList.add(new ArrayList<>());
            setIdentity(mSensorMatrix[i]);
        }
    }

    public synchronized int setMode(int mode) {
        mMode = mode;
        return 0;
    }

    public synchronized int setOffsetMode(int offsetMode) {
        mOffsetMode = offsetMode;
        return 0;
    }

    /** State 1 (capturing) stocks every sample for the engine; any other state stops stocking. */
    public synchronized int setAppState(int state) {
        mStock = state == 1;
        return 0;
    }

    /** The display rotation in quarter turns, 0 to 3; the matrices are given in that frame. */
    public synchronized int setRotation(int rotation) {
        if (rotation < 0 || rotation > 3) {
            return ERROR_PARAM;
        }
        mRotation = rotation;
        mUpdated = true;
        return 0;
    }

    /** True when samples arrived since the matrices were last updated. */
    public synchronized boolean isUpdateSensorMatrix() {
        return mUpdated;
    }

    /** Recomputes the matrices from the latest samples; 0 on success. */
    public synchronized int updateSensorMatrix() {
        float[] rotation = new float[9];
        if (mLatestValues[SLOT_ROTATION_VECTOR] != null) {
            SensorManager.getRotationMatrixFromVector(rotation, mLatestValues[SLOT_ROTATION_VECTOR]);
            store(SLOT_ROTATION_VECTOR, rotation);
        }
        if (mLatestValues[SLOT_ACCELEROMETER] != null) {
            float[] gravity = mLatestValues[SLOT_ACCELEROMETER];
            // Without a compass reading the heading is unknown: the matrix holds the tilt only.
            float[] geomagnetic = mLatestValues[SLOT_MAGNETIC] != null
                    ? mLatestValues[SLOT_MAGNETIC] : tiltReference(gravity);
            if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
                store(SLOT_ACCELEROMETER, rotation);
            }
        }
        store(SLOT_GYROSCOPE, mGyroRotation);
        mUpdated = false;
        return 0;
    }

    /** A copy of the stocked samples of each slot. */
    public synchronized ArrayList<ArrayList<MorphoSensorFusion.SensorData>> getStockData() {
        ArrayList<ArrayList<MorphoSensorFusion.SensorData>> copy = new ArrayList<>();
        for (ArrayList<MorphoSensorFusion.SensorData> values : mAllValueList) {
            copy.add(new ArrayList<>(values));
        }
        return copy;
    }

    public synchronized void clearStockData() {
        for (ArrayList<MorphoSensorFusion.SensorData> values : mAllValueList) {
            values.clear();
        }
    }

    public synchronized void finish() {
        mStock = false;
        clearStockData();
        mLastGyroTimestamp = 0;
        System.arraycopy(identity(), 0, mGyroRotation, 0, 9);
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        int slot;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_GYROSCOPE:
                slot = SLOT_GYROSCOPE;
                integrateGyroscope(event);
                break;
            case Sensor.TYPE_ACCELEROMETER:
                slot = SLOT_ACCELEROMETER;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                slot = SLOT_MAGNETIC;
                break;
            case Sensor.TYPE_GAME_ROTATION_VECTOR:
            case Sensor.TYPE_ROTATION_VECTOR:
                slot = SLOT_ROTATION_VECTOR;
                break;
            default:
                return;
        }
        mLatestValues[slot] = event.values.clone();
        mUpdated = true;
        if (mStock) {
            double[] values = new double[event.values.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = event.values[i];
            }
            mAllValueList.get(slot).add(new MorphoSensorFusion.SensorData(event.timestamp, values));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Turns the gyroscope's rotation by rate x elapsed time into the accumulated rotation. */
    private void integrateGyroscope(SensorEvent event) {
        if (mLastGyroTimestamp != 0) {
            float dt = (event.timestamp - mLastGyroTimestamp) * 1.0e-9f;
            float wx = event.values[0];
            float wy = event.values[1];
            float wz = event.values[2];
            float omega = (float) Math.sqrt(wx * wx + wy * wy + wz * wz);
            if (omega > 1.0e-9f) {
                float halfAngle = omega * dt / 2.0f;
                float sin = (float) Math.sin(halfAngle) / omega;
                float[] delta = new float[9];
                SensorManager.getRotationMatrixFromVector(delta,
                        new float[] {sin * wx, sin * wy, sin * wz, (float) Math.cos(halfAngle)});
                float[] result = new float[9];
                multiply(mGyroRotation, delta, result);
                System.arraycopy(result, 0, mGyroRotation, 0, 9);
            }
        }
        mLastGyroTimestamp = event.timestamp;
    }

    /** Stores the matrix in the slot, turned into the display frame given by setRotation. */
    private void store(int slot, float[] matrix) {
        float[] remapped = new float[9];
        switch (mRotation) {
            case 1:
                SensorManager.remapCoordinateSystem(matrix, SensorManager.AXIS_Y,
                        SensorManager.AXIS_MINUS_X, remapped);
                break;
            case 2:
                SensorManager.remapCoordinateSystem(matrix, SensorManager.AXIS_MINUS_X,
                        SensorManager.AXIS_MINUS_Y, remapped);
                break;
            case 3:
                SensorManager.remapCoordinateSystem(matrix, SensorManager.AXIS_MINUS_Y,
                        SensorManager.AXIS_X, remapped);
                break;
            default:
                System.arraycopy(matrix, 0, remapped, 0, 9);
                break;
        }
        for (int i = 0; i < 9; i++) {
            mSensorMatrix[slot][i] = remapped[i];
        }
    }

    /** A field reference level with the horizon and at right angles to gravity. */
    private static float[] tiltReference(float[] gravity) {
        float gx = gravity[0];
        float gy = gravity[1];
        float gz = gravity[2];
        // Any vector not parallel to gravity gives a valid east axis; y is used unless the device
        // lies almost flat on it.
        if (Math.abs(gy) < 0.9f * (float) Math.sqrt(gx * gx + gy * gy + gz * gz)) {
            return new float[] {0f, 1f, 0f};
        }
        return new float[] {0f, 0f, 1f};
    }

    private static void multiply(float[] a, float[] b, float[] out) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                out[r * 3 + c] = a[r * 3] * b[c] + a[r * 3 + 1] * b[3 + c] + a[r * 3 + 2] * b[6 + c];
            }
        }
    }

    private static float[] identity() {
        return new float[] {1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
    }

    private static void setIdentity(double[] matrix) {
        for (int i = 0; i < 9; i++) {
            matrix[i] = (i % 4 == 0) ? 1.0 : 0.0;
        }
    }
}
