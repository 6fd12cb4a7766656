package com.motorola.camera;

import android.util.Log;

import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common zoom, lux and ISO bounds for IQ settings, with matching against the current zoom, lux and
 * ISO values. An upper bound of -1 means the range has no upper limit.
 */
public abstract class IqConfigManager$ZoomLuxSetting {
    public float maxLux;
    public float maxZoom;
    public float minLux;
    public float minZoom;
    /**
     * By default the ISO range is 0 with no upper bound, so any ISO of 0 or more matches when
     * "iso_range" is absent.
     */
    public float minIso = 0.0f;
    public float maxIso = -1.0f;
    /**
     * -1 means the setting does not depend on VSTAB PZS v2 support.
     */
    public int supportVstabPzsV2 = -1;

    public IqConfigManager$ZoomLuxSetting(JSONObject jSONObject) {
        readJson("lux_range", jSONObject);
    }

    // Reads the lux bounds from "lux_idx_range" instead of "lux_range"
    public IqConfigManager$ZoomLuxSetting(JSONObject jSONObject, int i) {
        readJson("lux_idx_range", jSONObject);
    }

    public boolean fitsParameters(float f, float f2, float f3) {
        boolean z = true;
        boolean z2 = isWithinThreshold(f, this.minZoom, this.maxZoom) && isWithinThreshold(f2, this.minLux, this.maxLux) && isWithinThreshold(f3, this.minIso, this.maxIso);
        int i = this.supportVstabPzsV2;
        // With 1, the device must report support for VSTAB PZS v2. With any other value of 0 or
        // more, the setting never matches.
        if (z2 && i >= 0) {
            if (i != 1) {
                z = false;
            } else {
                Byte trueByte = SettingsHelper.TRUE_BYTE;
                Integer vstabPzsV2Support = (Integer) SettingsManager.getCameraCharacteristic(CustomKeyHelper.MOT_SUPPORT_VSTAB_PZS_V2_KEY);
                if (vstabPzsV2Support == null || vstabPzsV2Support.intValue() != 1) {
                    z = false;
                }
            }
        }
        return z2 && z;
    }

    public final void readJson(String str, JSONObject jSONObject) {
        try {
            // zoom_range and the lux range are required; if either is missing, parsing stops and
            // the later bounds keep their defaults. Zoom and lux then stay 0, so only zoom 0 and
            // lux 0 match.
            JSONArray jSONArray = jSONObject.getJSONArray("zoom_range");
            this.minZoom = (float) jSONArray.getDouble(0);
            this.maxZoom = (float) jSONArray.getDouble(1);
            JSONArray jSONArray2 = jSONObject.getJSONArray(str);
            this.minLux = (float) jSONArray2.getDouble(0);
            this.maxLux = (float) jSONArray2.getDouble(1);
            if (jSONObject.has("iso_range")) {
                JSONArray jSONArray3 = jSONObject.getJSONArray("iso_range");
                this.minIso = (float) jSONArray3.getDouble(0);
                this.maxIso = (float) jSONArray3.getDouble(1);
            }
            if (jSONObject.has("use_vstab_pzs_v2")) {
                this.supportVstabPzsV2 = jSONObject.getInt("use_vstab_pzs_v2");
            }
        } catch (JSONException e) {
            IqTuningLuxStdStore mIqTuningLuxStdStore = IqConfigManager.mIqTuningLuxStdStore;
            Log.e("IqConfigManager", "Error parsing Zoom/Lux Configuration: ", e);
        }
    }

    // An upper bound of -1 means the range has no upper limit
    public static boolean isWithinThreshold(float r2, float r3, float r4) {
        // Both bounds are inclusive; for example, a value of 2 lies within [1, 2] and within [1,
        // -1].
        return r2 >= r3 && (r2 <= r4 || r4 == -1.0f);
    }
}
