package com.motorola.camera;

import android.util.Log;

import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class IqConfigManager$SceneOverrideSetting extends IqConfigManager$ZoomLuxSetting {
    public Mcf.SceneMode frontCameraSceneMode;
    public Mcf.SceneMode sceneMode;

    public IqConfigManager$SceneOverrideSetting(JSONObject jSONObject) {
        super(jSONObject);
        try {
            // An unknown scene name throws IllegalArgumentException, which the JSONException
            // handler does not catch.
            this.sceneMode = Mcf.SceneMode.valueOf(jSONObject.getString("override_scene"));
            // When no front-camera override is given, the front camera uses the same scene as the
            // main override.
            if (jSONObject.has("front_camera_override_scene")) {
                this.frontCameraSceneMode = Mcf.SceneMode.valueOf(jSONObject.getString("front_camera_override_scene"));
            } else {
                this.frontCameraSceneMode = this.sceneMode;
            }
        } catch (JSONException e) {
            IqTuningLuxStdStore mIqTuningLuxStdStore = IqConfigManager.mIqTuningLuxStdStore;
            Log.e("IqConfigManager", "Error parsing Scene Override Setting: ", e);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SceneOverrideSetting{minZoom=");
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
        sb.append(", sceneMode=");
        sb.append(this.sceneMode);
        sb.append(", frontCameraSceneMode=");
        sb.append(this.frontCameraSceneMode);
        sb.append(", supportVstabPzsV2=");
        sb.append(this.supportVstabPzsV2);
        sb.append("}");
        return sb.toString();
    }
}
