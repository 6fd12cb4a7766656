package com.motorola.camera.shared.tuning;

import java.util.HashMap;

public final class IqTuningLuxStdStore {
    public final HashMap mLuxIdxToStdCoefficients = new HashMap();

    public final Float getLuxStdForIdx(String luxIdx, Float value) {
        LuxIdxToStdCoefficients luxIdxToStdCoefficients;
        if (luxIdx != null) {
            luxIdxToStdCoefficients = (LuxIdxToStdCoefficients) this.mLuxIdxToStdCoefficients.get(luxIdx);
        } else {
            luxIdxToStdCoefficients = null;
        }
        // Returns null for a missing index, a missing value, or aCoeff of 0, which would otherwise
        // divide by zero.
        if (value == null || luxIdxToStdCoefficients == null || luxIdxToStdCoefficients.aCoeff == 0.0f) {
            return null;
        }
        float floatValue = value.floatValue();
        float aCoeff = luxIdxToStdCoefficients.aCoeff;
        // Inverts value = a*ln(std) + b; e.g. a=2, b=1, value=3 gives exp(1) ≈ 2.718.
        return Float.valueOf((float) Math.exp((floatValue - luxIdxToStdCoefficients.bCoeff) / aCoeff));
    }
}
