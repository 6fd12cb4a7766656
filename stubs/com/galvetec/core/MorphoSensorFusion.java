// Stand-in for the panorama engine's sensor fusion SDK (com.galvetec.core, a vendor engine not served here):
// the sensor sample the engine is fed with.
package com.galvetec.core;

public class MorphoSensorFusion {
    private MorphoSensorFusion() {
    }

    /** One sensor reading: its time stamp in nanoseconds and its values. */
    public static class SensorData {
        public final long mTimeStamp;
        public final double[] mValues;

        public SensorData(long timeStamp, double[] values) {
            mTimeStamp = timeStamp;
            mValues = values;
        }
    }
}
