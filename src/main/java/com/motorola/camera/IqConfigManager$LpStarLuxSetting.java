package com.motorola.camera;

import android.util.Log;

import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class IqConfigManager$LpStarLuxSetting {
    public double luxIdx;
    public int iso;
    public double shutter;

    /**
     * Fields are read in order; the first missing key leaves it and every later field at 0.
     */
    public IqConfigManager$LpStarLuxSetting(JSONObject jSONObject) {
        try {
            this.luxIdx = jSONObject.getDouble("lux_idx");
            this.iso = jSONObject.getInt("iso");
            this.shutter = jSONObject.getDouble("shutter");
        } catch (JSONException e) {
            IqTuningLuxStdStore mIqTuningLuxStdStore = IqConfigManager.mIqTuningLuxStdStore;
            Log.e("IqConfigManager", "Error parsing LpStarLuxIdx Configuration: ", e);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LpStarLuxSetting{luxIdx=");
        sb.append(this.luxIdx);
        sb.append(", iso=");
        sb.append(this.iso);
        sb.append(", shutter=");
        sb.append(this.shutter);
        sb.append("}");
        return sb.toString();
    }
}
