package com.motorola.camera;

import android.util.Log;

import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class IqConfigManager$ZslSetting extends IqConfigManager$ZoomLuxSetting {
    public boolean frontCameraUseZsl;
    public boolean useZsl;

    public IqConfigManager$ZslSetting(JSONObject jSONObject) {
        super(jSONObject);
        try {
            boolean z = jSONObject.getBoolean("use_zsl");
            this.useZsl = z;
            if (jSONObject.has("front_camera_use_zsl")) {
                this.frontCameraUseZsl = jSONObject.getBoolean("front_camera_use_zsl");
            } else {
                // A missing front-camera flag copies use_zsl.
                this.frontCameraUseZsl = z;
            }
        } catch (JSONException e) {
            IqTuningLuxStdStore mIqTuningLuxStdStore = IqConfigManager.mIqTuningLuxStdStore;
            Log.e("IqConfigManager", "Error parsing ZSL Setting: ", e);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ZslSetting{minZoom=");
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
        sb.append(", useZsl=");
        sb.append(this.useZsl);
        sb.append(", frontCameraUseZsl=");
        sb.append(this.frontCameraUseZsl);
        sb.append("}");
        return sb.toString();
    }
}
