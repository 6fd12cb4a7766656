/*
 * Builds one labelled, scored result from a JSON object, with an optional rectangle, and prints it
 * back in short form.
 */
package com.motorola.camera.mcf;

import android.graphics.Rect;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the model results
 *
 */
public final class McfModelResult {

    public String mLabel = "";

    public Float mScore = 0f;

    public Boolean mBoundingBoxValid;

    public Rect mBoundingBox = null;

    /**
     * Returns null, after logging, when "label", "score" or "bounding-valid" is missing or of the
     * wrong type; the "bounding" array itself is optional.
     */
    public static McfModelResult parseJson(JSONObject jobj) {
        try {
            McfModelResult result = new McfModelResult();
            result.mLabel = jobj.getString("label");
            result.mScore = (float) jobj.getDouble("score");
            result.mBoundingBoxValid = jobj.getBoolean("bounding-valid");

            final JSONArray boundingBoxArray = jobj.optJSONArray("bounding");
            // Any other length leaves mBoundingBox null; entries that are not numbers become 0
            // through optInt, so [10,20,"x",40] gives Rect(10, 20, 0, 40).
            if (boundingBoxArray != null && boundingBoxArray.length() == 4) {
                final int left = boundingBoxArray.optInt(0);
                final int top = boundingBoxArray.optInt(1);
                final int right = boundingBoxArray.optInt(2);
                final int bottom = boundingBoxArray.optInt(3);
                result.mBoundingBox = new Rect(left, top, right, bottom);
            }

            return result;
        } catch (JSONException e) {
            Log.d("McfModelResult", "Exception parsing JSON: "+e);
        }
        return null;
    }

    @Override
    public final String toString() {
        StringBuilder str = new StringBuilder();
        // A result labelled cat with score 0.9 and no box prints as {"cat",0.9}.
        str.append("{\""+mLabel+"\"");
        str.append(","+mScore);
        // This checks mBoundingBox as well as mBoundingBoxValid, since a result with the flag set
        // may still lack a four-entry "bounding" array.
        if (mBoundingBoxValid && mBoundingBox != null) {
            str.append(","+mBoundingBox.toString());
        }
        str.append("}");
        return str.toString();
    }
}
