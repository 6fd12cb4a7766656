package com.motorola.camera;

import android.util.Log;

import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class IqConfigManager$EarlyShutter extends IqConfigManager$ZoomLuxSetting {
    public boolean useEarlyShutter;

    public IqConfigManager$EarlyShutter(JSONObject jSONObject) {
        super(jSONObject);
        try {
            // The superclass constructor has already parsed the zoom, lux and ISO bounds; a
            // missing flag leaves early shutter false.
            this.useEarlyShutter = jSONObject.getBoolean("use_early_shutter");
        } catch (JSONException e) {
            IqTuningLuxStdStore mIqTuningLuxStdStore = IqConfigManager.mIqTuningLuxStdStore;
            Log.e("IqConfigManager", "Error parsing Early Shutter Setting: ", e);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("EarlyShutter{minZoom=");
        sb.append(this.minZoom);
        sb.append(", maxZoom=");
        sb.append(this.maxZoom);
        sb.append(", minLux=");
        sb.append(this.minLux);
        sb.append(", maxLux=");
        sb.append(this.maxLux);
        sb.append(", minIso=");
        sb.append(this.minIso);
        sb.append(", maxIso=");
        sb.append(this.maxIso);
        sb.append(", useEarlyShutter=");
        sb.append(this.useEarlyShutter);
        sb.append("}");
        return sb.toString();
    }
}
