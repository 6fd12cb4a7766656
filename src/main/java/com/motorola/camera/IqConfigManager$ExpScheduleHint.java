package com.motorola.camera;

import android.util.Log;

import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class IqConfigManager$ExpScheduleHint extends IqConfigManager$ZoomLuxSetting {
    public boolean codeOverride;
    public float exposureTime;

    public IqConfigManager$ExpScheduleHint(JSONObject jSONObject) {
        // The two-argument constructor reads lux bounds from "lux_idx_range" instead of
        // "lux_range".
        super(jSONObject, 0);
        try {
            // If exposure_time is missing, codeOverride is also left unparsed and stays false.
            this.exposureTime = (float) jSONObject.getDouble("exposure_time");
            this.codeOverride = jSONObject.getBoolean("code_override");
        } catch (JSONException e) {
            IqTuningLuxStdStore mIqTuningLuxStdStore = IqConfigManager.mIqTuningLuxStdStore;
            Log.e("IqConfigManager", "Error parsing exposure schedule hints configuration: ", e);
        }
    }

    /**
     * Unlike the base check, the lower lux bound is exclusive, and the VSTAB PZS v2 condition is
     * not applied. For example, with minLux 5 and lux 5 the base check passes but this one fails.
     */
    @Override
    public final boolean fitsParameters(float f, float f2, float f3) {
        boolean z = f2 > this.minLux;
        float f4 = this.maxLux;
        return z && (f2 <= f4 || f4 == -1.0f) && IqConfigManager$ZoomLuxSetting.isWithinThreshold(f3, this.minIso, this.maxIso) && IqConfigManager$ZoomLuxSetting.isWithinThreshold(f, this.minZoom, this.maxZoom);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ExpScheduleHint{minLuxIdx=");
        sb.append(this.minLux);
        sb.append(", maxLuxIdx=");
        sb.append(this.maxLux);
        sb.append(", minZoom=");
        sb.append(this.minZoom);
        sb.append(", maxZoom=");
        sb.append(this.maxZoom);
        sb.append(", minIso=");
        sb.append(this.minIso);
        sb.append(", maxIso=");
        sb.append(this.maxIso);
        sb.append(", exposureTime=");
        sb.append(this.exposureTime);
        sb.append(", codeOverride=");
        sb.append(this.codeOverride);
        sb.append("}");
        return sb.toString();
    }
}
