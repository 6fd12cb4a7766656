package com.motorola.camera;

import android.util.Log;

import com.motorola.camera.settings.CameraType;
import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IqConfigManager$CaliValidation {
    public CameraType cameraType;
    public JSONArray expectedData;
    public int offset;

    /**
     * A missing key leaves the fields read after it at their defaults: null, or 0 for offset.
     */
    public IqConfigManager$CaliValidation(JSONObject jSONObject) {
        try {
            // An unknown camera-type name throws IllegalArgumentException, which is not caught
            // here.
            this.cameraType = CameraType.valueOf(jSONObject.getString("camera-type"));
            this.offset = jSONObject.getInt("offset");
            this.expectedData = jSONObject.getJSONArray("expected_data");
        } catch (JSONException e) {
            IqTuningLuxStdStore mIqTuningLuxStdStore = IqConfigManager.mIqTuningLuxStdStore;
            Log.e("IqConfigManager", "Error parsing cali_validation Setting: ", e);
        }
    }

    @Override
    public final String toString() {
        return "CaliValidation{CameraType=" + this.cameraType + " offset=" + this.offset + " expectedData=" + this.expectedData + "}";
    }
}
