package com.motorola.camera;

import android.util.Log;

import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IqConfigManager$AutoSlowCapture extends IqConfigManager$ZoomLuxSetting {
    public final ArrayList scenes;
    public int timeThreshold;

    public IqConfigManager$AutoSlowCapture(JSONObject jSONObject) {
        super(jSONObject);
        ArrayList arrayList = new ArrayList();
        this.scenes = arrayList;
        try {
            JSONArray jSONArray = jSONObject.getJSONArray("scenes");
            for (int i = 0; i < jSONArray.length(); i++) {
                // Each scene name must match a SceneMode constant exactly; valueOf throws
                // IllegalArgumentException on an unknown name, which the JSONException handler
                // below does not catch.
                arrayList.add(Mcf.SceneMode.valueOf(jSONArray.getString(i)));
            }
            // If "scenes" is missing, this line is skipped and timeThreshold stays 0.
            this.timeThreshold = jSONObject.getInt("time_estimate_threshold");
        } catch (JSONException e) {
            IqTuningLuxStdStore mIqTuningLuxStdStore = IqConfigManager.mIqTuningLuxStdStore;
            Log.e("IqConfigManager", "Error parsing auto slow capture configuration: ", e);
        }
    }

    @Override
    public final String toString() {
        return "AutoSlowCapture{scenes=" + this.scenes + "}";
    }
}
