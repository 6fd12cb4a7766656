/*
 * Pair of float coefficients that IqTuningLuxStdStore stores per sensor name and uses to compute
 * exp((value - b) / a).
 */
package com.motorola.camera.shared.tuning;

public final class LuxIdxToStdCoefficients {
    public final float aCoeff;
    public final float bCoeff;

    public LuxIdxToStdCoefficients(float aCoeff, float bCoeff) {
        this.aCoeff = aCoeff;
        this.bCoeff = bCoeff;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LuxIdxToStdCoefficients)) {
            return false;
        }
        LuxIdxToStdCoefficients luxIdxToStdCoefficients = (LuxIdxToStdCoefficients) obj;
        // Float.compare makes NaN equal to NaN and tells 0.0 apart from -0.0, which matches
        // Float.hashCode.
        return Float.compare(this.aCoeff, luxIdxToStdCoefficients.aCoeff) == 0 && Float.compare(this.bCoeff, luxIdxToStdCoefficients.bCoeff) == 0;
    }

    @Override
    public final int hashCode() {
        // Multiplies a's hash by 31 and adds b's hash, so swapping a and b usually changes the
        // result.
        return Float.hashCode(this.bCoeff) + (Float.hashCode(this.aCoeff) * 31);
    }

    @Override
    public final String toString() {
        return "LuxIdxToStdCoefficients(aCoeff=" + this.aCoeff + ", bCoeff=" + this.bCoeff + ")";
    }
}
