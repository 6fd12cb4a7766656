package com.motorola.camera;

import android.util.Log;

import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;

import org.json.JSONArray;
import org.json.JSONException;

public final class IqConfigManager$TimeEstimates$TimeEstimateCoeff {
    public float crIntercept;
    public float crSlope;
    public int defaultCRTime;
    public int maxPreviewExp;
    public int mfnrProcessPerFrameTime;
    public int mfnrProcessStaticTime;

    public IqConfigManager$TimeEstimates$TimeEstimateCoeff() {
        this.maxPreviewExp = 0;
        this.defaultCRTime = 0;
        this.crSlope = 0.0f;
        this.crIntercept = 0.0f;
        this.mfnrProcessStaticTime = 0;
        this.mfnrProcessPerFrameTime = 0;
    }

    public final void parseJson(JSONArray jSONArray) {
        // Exactly six values are required, in this order: max preview exposure, default CR time,
        // CR slope, CR intercept, MFNR static time and MFNR per-frame time. On any other count
        // every field stays 0.
        if (jSONArray == null || jSONArray.length() != 6) {
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid number of coefficients: ");
            sb.append(jSONArray != null ? jSONArray.length() : 0);
            sb.append(" requires: ");
            sb.append(6);
            IqTuningLuxStdStore mIqTuningLuxStdStore = IqConfigManager.mIqTuningLuxStdStore;
            Log.e("IqConfigManager", sb.toString());
            return;
        }
        try {
            // Values are read as doubles and truncated toward zero for the int fields, so 33.9
            // becomes 33.
            this.maxPreviewExp = (int) jSONArray.getDouble(0);
            this.defaultCRTime = (int) jSONArray.getDouble(1);
            this.crSlope = (float) jSONArray.getDouble(2);
            this.crIntercept = (float) jSONArray.getDouble(3);
            this.mfnrProcessStaticTime = (int) jSONArray.getDouble(4);
            this.mfnrProcessPerFrameTime = (int) jSONArray.getDouble(5);
        } catch (JSONException e) {
            IqTuningLuxStdStore mIqTuningLuxStdStore = IqConfigManager.mIqTuningLuxStdStore;
            Log.e("IqConfigManager", "coefficients field has unknown value");
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("TimeEstimateCoeff{ maxPreviewExp=");
        sb.append(this.maxPreviewExp);
        sb.append(", defaultCRTime=");
        sb.append(this.defaultCRTime);
        sb.append(", crSlope=");
        sb.append(this.crSlope);
        sb.append(", crIntercept=");
        sb.append(this.crIntercept);
        sb.append(", mfnrProcessStaticTime=");
        sb.append(this.mfnrProcessStaticTime);
        sb.append(", mfnrProcessPerFrameTime=");
        sb.append(this.mfnrProcessPerFrameTime);
        sb.append("}");
        return sb.toString();
    }
}
