package com.motorola.camera;

import android.util.Log;

import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class IqConfigManager$MtkMfnrSetting extends IqConfigManager$ZoomLuxSetting {
    public int estimate;

    public IqConfigManager$MtkMfnrSetting(JSONObject jSONObject) {
        super(jSONObject);
        try {
            // A missing "estimate" leaves it at 0 while the zoom and lux bounds stay parsed.
            this.estimate = jSONObject.getInt("estimate");
        } catch (JSONException e) {
            IqTuningLuxStdStore mIqTuningLuxStdStore = IqConfigManager.mIqTuningLuxStdStore;
            Log.e("IqConfigManager", "Error parsing Mtk Mfnr Setting: ", e);
        }
    }
}
