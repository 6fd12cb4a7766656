package com.motorola.camera;

import android.util.Log;

import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class IqConfigManager$UhdrSetting extends IqConfigManager$ZoomLuxSetting {
    public boolean frontCameraUseUhdr;
    public boolean useUhdr;

    public IqConfigManager$UhdrSetting(JSONObject jSONObject) {
        super(jSONObject);
        try {
            this.useUhdr = jSONObject.getBoolean("use_uhdr");
            // Unlike ZSL and scene override, a missing front-camera flag defaults to false rather
            // than copying the main flag.
            if (jSONObject.has("front_camera_use_uhdr")) {
                this.frontCameraUseUhdr = jSONObject.getBoolean("front_camera_use_uhdr");
            } else {
                this.frontCameraUseUhdr = false;
            }
        } catch (JSONException e) {
            IqTuningLuxStdStore mIqTuningLuxStdStore = IqConfigManager.mIqTuningLuxStdStore;
            Log.e("IqConfigManager", "Error parsing UHDR Setting: ", e);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("UHDR Setting{minZoom=");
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
        sb.append(", useUHDR=");
        sb.append(this.useUhdr);
        sb.append(", frontCameraUseUHDR=");
        sb.append(this.frontCameraUseUhdr);
        sb.append("}");
        return sb.toString();
    }
}
