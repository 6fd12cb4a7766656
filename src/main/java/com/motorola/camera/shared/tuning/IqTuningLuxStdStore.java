package com.motorola.camera.shared.tuning;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class IqTuningLuxStdStore {
    public final HashMap mLuxIdxToStdCoefficients = new HashMap();

    /**
     * Builds the store from a device's iq config: "lux_std_coefficients" maps each sensor name to
     * its "a_coeff" and "b_coeff". A device without that entry, or with a malformed one, gets an
     * empty store, so getLuxStdForIdx answers null and the callers fall back to the HAL's value.
     */
    public static IqTuningLuxStdStore createFromJson(JSONObject jsonObject) {
        IqTuningLuxStdStore store = new IqTuningLuxStdStore();
        JSONObject coefficientsJson = jsonObject.optJSONObject("lux_std_coefficients");
        if (coefficientsJson == null) {
            return store;
        }
        Iterator keys = coefficientsJson.keys();
        while (keys.hasNext()) {
            String sensorName = (String) keys.next();
            try {
                JSONObject coeffJson = coefficientsJson.getJSONObject(sensorName);
                store.mLuxIdxToStdCoefficients.put(sensorName, new LuxIdxToStdCoefficients(
                        (float) coeffJson.getDouble("a_coeff"), (float) coeffJson.getDouble("b_coeff")));
            } catch (JSONException e) {
                Log.e("IqTuningLuxStdStore", "Error parsing lux std coefficients for " + sensorName, e);
            }
        }
        return store;
    }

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
