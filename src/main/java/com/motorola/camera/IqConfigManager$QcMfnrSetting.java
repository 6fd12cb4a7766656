package com.motorola.camera;

import android.util.Log;

import com.google.gson.stream.JsonToken$EnumUnboxingLocalUtility;
import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class IqConfigManager$QcMfnrSetting extends IqConfigManager$ZoomLuxSetting {
    public int anchorSelectionAlgo;
    public int anchorSelectionMode;
    public boolean mfnrBurstModeEnable;
    public byte numberOfFrames;
    public int shuttleThrottleTime;

    public IqConfigManager$QcMfnrSetting(JSONObject jSONObject) {
        super(jSONObject);
        try {
            // The cast keeps only the low 8 bits, so values above 127 wrap: 200 becomes -56.
            // toString widens it back to int for printing.
            this.numberOfFrames = (byte) jSONObject.getInt("number_of_frames");
            this.shuttleThrottleTime = jSONObject.getInt("shutter_throttle_time");
            // The two anchor strings are mapped through different valueOf variants, one for the
            // mode and one for the algorithm, and are stored as ints. toString converts them back
            // with the matching stringValueOf variants.
            this.anchorSelectionMode = JsonToken$EnumUnboxingLocalUtility.valueOf$1(jSONObject.getString("anchor_selection_mode"));
            this.anchorSelectionAlgo = JsonToken$EnumUnboxingLocalUtility.valueOf(jSONObject.getString("anchor_selection_algo"));
            // Keys are read in order; the first failure leaves every later field at its default.
            this.mfnrBurstModeEnable = jSONObject.getBoolean("mfnr_burst_mode_enable");
        } catch (JSONException e) {
            IqTuningLuxStdStore mIqTuningLuxStdStore = IqConfigManager.mIqTuningLuxStdStore;
            Log.e("IqConfigManager", "Error parsing Mfnr Setting: ", e);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MfnrSetting{minZoom=");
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
        sb.append(", numberOfFrames=");
        sb.append((int) this.numberOfFrames);
        sb.append(", anchorSelectionMode=");
        sb.append(JsonToken$EnumUnboxingLocalUtility.stringValueOf$5(this.anchorSelectionMode));
        sb.append(", anchorSelectionAlgo=");
        sb.append(JsonToken$EnumUnboxingLocalUtility.stringValueOf$4(this.anchorSelectionAlgo));
        sb.append(", shuttleThrottleTime=");
        sb.append(this.shuttleThrottleTime);
        sb.append(", mfnrBurstModeEnable=");
        sb.append(this.mfnrBurstModeEnable);
        sb.append("}");
        return sb.toString();
    }
}
