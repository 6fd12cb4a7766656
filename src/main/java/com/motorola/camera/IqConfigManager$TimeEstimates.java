package com.motorola.camera;

import android.util.Log;

import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class IqConfigManager$TimeEstimates extends IqConfigManager$ZoomLuxSetting {
    /**
     * Initialized before the constructor body runs, so it is never null, even when parsing fails.
     */
    public final IqConfigManager$TimeEstimates$TimeEstimateCoeff timeEstimateCoeff = new IqConfigManager$TimeEstimates$TimeEstimateCoeff();

    public IqConfigManager$TimeEstimates(JSONObject jSONObject) {
        super(jSONObject);
        try {
            this.timeEstimateCoeff.parseJson(jSONObject.getJSONArray("time_estimate_coeff"));
        } catch (JSONException e) {
            IqTuningLuxStdStore mIqTuningLuxStdStore = IqConfigManager.mIqTuningLuxStdStore;
            Log.e("IqConfigManager", "Error parsing Time Estimates Setting: ", e);
        }
    }

    @Override
    public final String toString() {
        return "TimeEstimates{timeEstimateCoeff=" + this.timeEstimateCoeff + "}";
    }
}
