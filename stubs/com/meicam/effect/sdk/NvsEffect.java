// Stand-in for the Meishe effect SDK (com.meicam.effect.sdk, a vendor imaging engine not served here):
// one effect instance. It keeps the parameters the app sets and knows whether it was released.
package com.meicam.effect.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsEffect {
    private final NvsRational mAspectRatio;
    private final Map<String, Double> mFloatParams = new HashMap<>();
    private boolean mReleased;

    NvsEffect(NvsRational aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public NvsRational getAspectRatio() {
        return mAspectRatio;
    }

    public void setFloatVal(String fxParam, double val) {
        synchronized (mFloatParams) {
            mFloatParams.put(fxParam, val);
        }
    }

    /** The value last set for fxParam, 0 when none was set. */
    public double getFloatVal(String fxParam) {
        synchronized (mFloatParams) {
            Double value = mFloatParams.get(fxParam);
            return value == null ? 0 : value;
        }
    }

    public void release() {
        mReleased = true;
    }

    public boolean isReleased() {
        return mReleased;
    }
}
