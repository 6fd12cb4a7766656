/*
 * Stores the data delivered with a camera callback and turns its JSON payload into typed result
 * objects on request. Values sit in a map under Key objects, and since every Key equals every
 * other Key the map holds at most one entry, normally the JSON string given to setJson.
 * getCallbackType reads the payload's "type" field and maps it through CallbackType.toEnum.
 * getCallbackObject reads the "data" object and builds the result class for the type the caller
 * passes. The JSON must be set before either method is called, or they log and return UNDEFINED or
 * null.
 */
package com.motorola.camera.mcf;

import android.util.Log;

import androidx.annotation.Keep;

import com.motorola.camera.shared.ai.model.McfMlModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container for callback information.
 */
@Keep
public class McfCallback {
    /**
     * Package-private so that the nested CallbackType enum can log under the same tag.
     */
    static final String TAG = "McfCallback";

    /*
     * Key under which the JSON callback data is stored.
     */
    public static final McfCallback.Key JSON = new McfCallback.Key();

    /**
     * Each value sits in a mutable Value holder. Keys compare equal whatever instance is used, so
     * any Key reaches the same single entry.
     */
    private final Map<McfCallback.Key, McfCallback.Value> mCallbackMap = new HashMap<McfCallback.Key,
            McfCallback.Value>();

    /**
     * Private, so no other class can call new on McfCallback; instances have to come from outside
     * ordinary Java construction.
     */
    private McfCallback() {}

    /**
     * Specifies the type of callback data.
     */
    public McfCallback.CallbackType getCallbackType() {
        // Stays UNDEFINED when the JSON is missing, is not valid JSON, or has no string "type"
        // field, so callers get a value rather than an exception.
        McfCallback.CallbackType type = McfCallback.CallbackType.UNDEFINED;

        // Obtain the JSON string.
        String json = get(JSON);
        if (json == null) {
            Log.e(TAG, "Undefined JSON string.");
        } else {
            // getString throws JSONException when "type" is absent. Any unknown name is mapped to
            // UNDEFINED, and logged, inside toEnum rather than here.
            try {
                // Obtain the JSON object.
                JSONObject jsonObj = new JSONObject(json);

                // Obtain the enum from the type.
                type = McfCallback.CallbackType.toEnum(jsonObj.getString(JSON_CALLBACK_TYPE));
            } catch (JSONException ex) {
                Log.e(TAG, "Exception obtaining type from JSON: " + ex);
            }
        }
        // No JSON or parse failure escapes this method; every failure path ends here with
        // UNDEFINED.
        return type;
    }

    /**
     * Obtains callback information about the specified type of callback data.
     */
    public Object getCallbackObject(McfCallback.CallbackType type) {
        // Obtain the JSON string.
        String json = (String) get(JSON);
        // Null until setJson or set(JSON, ...) has stored a string.
        if (json == null) {
            Log.e(TAG, "Undefined JSON string.");
            return null;
        }

        // Obtain the JSON object.
        JSONObject jsonObjWrapper;
        // The wrapper has the form
        // {"type":"AI_SCENE","data":{"aisd-result":{"ai-scene":...,"candidateScenes":...}}}. Only
        // "data" is read here, and each case below reads one named sub-object from it.
        try {
            jsonObjWrapper = new JSONObject(json);
        } catch (JSONException ex) {
            Log.e(TAG, "Exception obtaining JSON object: " + ex);
            return null;
        }

        // Obtain the JSON data object.
        JSONObject jsonObj;
        // getJSONObject throws if "data" is absent or is not an object, so every callback type,
        // including one with a tiny payload, needs this wrapper.
        try {
            jsonObj = jsonObjWrapper.getJSONObject(JSON_CALLBACK_DATA);
        } catch (JSONException ex) {
            Log.e(TAG, "Exception obtaining JSON data object: " + ex);
            return null;
        }

        // The type comes from the caller and is not checked against the JSON's own "type" field. A
        // mismatched type looks for the wrong sub-object, logs, and returns null. A null type
        // throws NullPointerException, because Java switches on enums dereference their argument.
        switch (type) {
            // Every constant except UNDEFINED has its own case, so only UNDEFINED lands here. A
            // newly added constant with no case would also fall into this branch.
            default:
                Log.e(TAG, "Callback type is UNDEFINED");
                return null;

            // Model results need a list of entries, so their parsing is kept in a separate method
            // that also handles its own JSON errors.
            case MODEL_RESULTS:
                return parseCallbackModelResults(jsonObj);

            case MODEL_LOAD_COMPLETE:
                try {
                    // Any missing required field (model, version or status) throws, and the whole
                    // partly filled object is dropped in favour of null.
                    McfCallbackModelLoadComplete complete = new McfCallbackModelLoadComplete();
                    JSONObject completeObj = jsonObj.getJSONObject("model-load-complete");
                    String modelString = completeObj.getString("model");
                    McfMlModel model = McfMlModel.UNDEFINED;
                    // valueOf needs an exact, case-sensitive constant name. A blank or unknown
                    // name leaves the model as UNDEFINED instead of failing the whole callback.
                    if (modelString != null && !StringsKt.isBlank(modelString)) {
                        try {
                            model = McfMlModel.valueOf(modelString);
                        } catch (IllegalArgumentException ignored) {
                            // Unknown model name; stays UNDEFINED.
                        }
                    }
                    complete.mModel = model;
                    complete.mVersion = completeObj.getString("version");
                    complete.mStatus = completeObj.getInt("status");
                    return complete;
                } catch (JSONException ex) {
                    Log.d("McfCallbackModelLoadComplete", "Exception parsing JSON: " + ex);
                    return null;
                }

            case BEST_SHOT_VIDEO_TRIGGER:
                // All three fields are required. The two timestamps are read as longs and jobId as
                // an int.
                try {
                    McfCallbackBestShotVideo video = new McfCallbackBestShotVideo();
                    JSONObject videoObj = jsonObj.getJSONObject("best-shot-video-trigger");
                    video.videoStartTs = videoObj.getLong("videoStartTs");
                    video.videoStopTs = videoObj.getLong("videoStopTs");
                    video.jobId = videoObj.getInt("jobId");
                    return video;
                } catch (JSONException ex) {
                    Log.d("McfCallbackBestShotVideo", "Exception parsing JSON: " + ex);
                    return null;
                }

            case REAL_TIME_DEPTH_STATUS:
                try {
                    McfRtDepthStatus status = new McfRtDepthStatus();
                    // The payload has a single "status" integer nested in
                    // "real-time-depth-status".
                    status.status = jsonObj.getJSONObject("real-time-depth-status").getInt("status");
                    return status;
                } catch (JSONException ex) {
                    Log.d("McfRtDepthStatus", "Exception parsing JSON: " + ex);
                    return null;
                }

            case AUTO_CAPTURE:
                try {
                    McfCallbackAutoCapture capture = new McfCallbackAutoCapture();
                    JSONObject captureObj = jsonObj.getJSONObject("auto-capture");
                    // type and action are ints, and refTimestampNs is read as a long so that
                    // nanosecond values fit.
                    capture.mType = captureObj.getInt("type");
                    capture.mAction = captureObj.getInt("action");
                    capture.mRefTimestampNs = captureObj.getLong("refTimestampNs");
                    return capture;
                } catch (JSONException ex) {
                    Log.d("McfCallbackAutoCapture", "Exception parsing JSON: " + ex);
                    return null;
                }

            case AI_SCENE:
                try {
                    McfCallbackAIScene scene = new McfCallbackAIScene();
                    JSONObject sceneObj = jsonObj.getJSONObject("aisd-result");
                    // Both fields are read as plain strings. If either is missing, null is
                    // returned rather than the class's "NONE" defaults.
                    scene.mScene = sceneObj.getString("ai-scene");
                    scene.mCandidateScenes = sceneObj.getString("candidateScenes");
                    return scene;
                } catch (JSONException ex) {
                    Log.d("McfCallbackAutoCapture", "Exception parsing JSON: " + ex);
                    return null;
                }

            // hdr-mode, count-hist and count-hist-thresh are required. ev-bracket,
            // need-enhanced-nr and motion-level are optional and keep whatever values the result
            // object starts with when absent. The fields are written into the result object that
            // the new instance already holds.
            case ARCSOFT_DRSD:
                try {
                    McfCallbackArcsoftDrsd drsd = new McfCallbackArcsoftDrsd();
                    McfCallbackArcsoftDrsd.DRSDResult result = drsd.result;
                    JSONObject drsdObj = jsonObj.getJSONObject("arcsoft-drsd-result");
                    result.hdrMode = drsdObj.getInt("hdr-mode");
                    result.countHist = drsdObj.getInt("count-hist");
                    result.countHistThresh = drsdObj.getInt("count-hist-thresh");
                    if (drsdObj.has("ev-bracket")) {
                        JSONArray evBracketArray = drsdObj.getJSONArray("ev-bracket");
                        // The array is sized to the JSON array. For example, [-2, 0, 2] becomes a
                        // length-3 double array holding -2.0, 0.0 and 2.0. A non-numeric element
                        // throws in getDouble and discards the whole result.
                        result.evBracket = new double[evBracketArray.length()];
                        for (int i = 0; i < evBracketArray.length(); i++) {
                            result.evBracket[i] = evBracketArray.getDouble(i);
                        }
                    }
                    if (drsdObj.has("need-enhanced-nr")) {
                        result.needEnhancedNR = drsdObj.getInt("need-enhanced-nr");
                    }
                    if (drsdObj.has("motion-level")) {
                        result.motionLevel = drsdObj.getInt("motion-level");
                    }
                    return drsd;
                } catch (JSONException ex) {
                    Log.d("McfCallbackArcsoftDrsd", "Exception parsing JSON: " + ex);
                    return null;
                }

            case MOT_DRSDV2:
                try {
                    McfCallbackMotDrsdv2 drsdv2 = new McfCallbackMotDrsdv2();
                    McfCallbackMotDrsdv2.MotDRSDv2Result result = drsdv2.result;
                    JSONObject drsdObj = jsonObj.getJSONObject("mot-drsdv2-confidence");
                    // Here hdr-detected stays the raw int, whereas the BST and JG cases below turn
                    // the same key into a boolean.
                    result.isHdrDetected = drsdObj.getInt("hdr-detected");
                    result.hdrConfidence_dre_nn = drsdObj.getDouble("hdr-confidence-dre-nn");
                    result.hdrConfidence_gmd = drsdObj.getDouble("hdr-confidence-gmd");
                    result.hdrConfidence_lmd = drsdObj.getDouble("hdr-confidence-lmd");
                    return drsdv2;
                } catch (JSONException ex) {
                    Log.d("McfCallbackMotDrsdv2", "Exception parsing JSON: " + ex);
                    return null;
                }

            case BST_DRSD:
                try {
                    McfCallbackBSTDrsd drsd = new McfCallbackBSTDrsd();
                    McfCallbackBSTDrsd.DRSDResult result = drsd.result;
                    JSONObject drsdObj = jsonObj.getJSONObject("bst-drsd-result");
                    // Each flag is true only for a positive int. For example, 1 gives true, while
                    // 0 or -1 gives false.
                    result.hdrDetected = drsdObj.getInt("hdr-detected") > 0;
                    result.isOverexposed = drsdObj.getInt("is-overexposed") > 0;
                    result.isUnderexposed = drsdObj.getInt("is-underexposed") > 0;
                    if (drsdObj.has("ev-bracket")) {
                        JSONArray evBracketArray = drsdObj.getJSONArray("ev-bracket");
                        result.evBracket = new double[evBracketArray.length()];
                        for (int i = 0; i < evBracketArray.length(); i++) {
                            result.evBracket[i] = evBracketArray.getDouble(i);
                        }
                    }
                    return drsd;
                } catch (JSONException ex) {
                    Log.d("McfCallbackBSTDrsd", "Exception parsing JSON: " + ex);
                    return null;
                }

            case JG_DRSD:
                try {
                    McfCallbackJGDrsd drsd = new McfCallbackJGDrsd();
                    McfCallbackJGDrsd.DRSDResult result = drsd.result;
                    JSONObject drsdObj = jsonObj.getJSONObject("jg-drsd-result");
                    result.hdrDetected = drsdObj.getInt("hdr-detected") > 0;
                    // global-cam-id is required and read as a string. ev-bracket below is
                    // optional, as in the other DRSD cases.
                    result.globalCamId = drsdObj.getString("global-cam-id");
                    if (drsdObj.has("ev-bracket")) {
                        JSONArray evBracketArray = drsdObj.getJSONArray("ev-bracket");
                        result.evBracket = new double[evBracketArray.length()];
                        for (int i = 0; i < evBracketArray.length(); i++) {
                            result.evBracket[i] = evBracketArray.getDouble(i);
                        }
                    }
                    return drsd;
                } catch (JSONException ex) {
                    Log.d("McfCallbackJGDrsd", "Exception parsing JSON: " + ex);
                    return null;
                }

            case MOT_NV_DETECT:
                try {
                    McfCallbackMotNVDetect detect = new McfCallbackMotNVDetect();
                    McfCallbackMotNVDetect.MotNVDetectResult result = detect.result;
                    JSONObject detectObj = jsonObj.getJSONObject("mot-nv-detect-result");
                    // nv-detected stays an int. The three confidence values are doubles read from
                    // separately named keys.
                    result.isNVdetected = detectObj.getInt("nv-detected");
                    result.nvDetect_dre_prediction = detectObj.getDouble("nv-confidence-dre-prediction");
                    result.nvDetect_bod_score = detectObj.getDouble("nv-confidence-bod");
                    result.nvDetect_llc_score = detectObj.getDouble("nv-confidence-llc");
                    return detect;
                } catch (JSONException ex) {
                    Log.d("McfCallbackMotNVDetect", "Exception parsing JSON: " + ex);
                    return null;
                }

            case AS_BANDING_DETECT:
                try {
                    McfCallbackBandingDetect detect = new McfCallbackBandingDetect();
                    JSONObject detectObj = jsonObj.getJSONObject("banding-detect-result");
                    // The integer is handed to setClassId rather than stored in a field directly.
                    detect.result.setClassId(detectObj.getInt("banding-detected"));
                    return detect;
                } catch (JSONException ex) {
                    Log.d("McfCallbackBandingDetect", "Exception parsing JSON: " + ex);
                    return null;
                }

            // Its code is 101, separate from the 0 to 12 run. The sub-object key uses underscores
            // and the field keys use camelCase, unlike the hyphenated keys of the other cases.
            case FF_PROCESS_TIME_ESTIMATE:
                try {
                    McfCallbackProcessTimeEstimate estimate = new McfCallbackProcessTimeEstimate();
                    JSONObject estimateObj = jsonObj.getJSONObject("process_time_estimate");
                    estimate.mTimeStamp = estimateObj.getLong("timeStamp");
                    estimate.mFrameCollectionTimeEst = estimateObj.getInt("frameCollectionTimeEst");
                    estimate.mMiscTimeEst = estimateObj.getInt("miscTimeEst");
                    estimate.mTotalTimeEst = estimateObj.getInt("totalTimeEst");
                    return estimate;
                } catch (JSONException ex) {
                    Log.d("McfCallbackProcessTimeEstimate", "Exception parsing JSON: " + ex);
                    return null;
                }
        }
    }

    /**
     * Parses the JSON data for callback results from models.
     *
     * @return the callback model results, or null if the JSON can not be parsed
     */
    private McfCallbackModelResults parseCallbackModelResults(JSONObject jsonObj) {
        // Any JSONException inside this block, including one from a malformed entry in the results
        // array, makes the method return null rather than partial results.
        try {
            McfCallbackModelResults results = new McfCallbackModelResults();

            JSONObject modelResultsObj = jsonObj.getJSONObject("model-results");

            String modelString = modelResultsObj.getString("model");
            McfMlModel model;
            // Blank or unknown model names map to UNDEFINED, in the same way as the
            // MODEL_LOAD_COMPLETE case.
            if (modelString == null || StringsKt.isBlank(modelString)) {
                model = McfMlModel.UNDEFINED;
            } else {
                try {
                    model = McfMlModel.valueOf(modelString);
                } catch (IllegalArgumentException ex) {
                    model = McfMlModel.UNDEFINED;
                }
            }
            results.mModel = model;
            results.mVersion = modelResultsObj.getString("version");
            results.mStatus = modelResultsObj.getInt("status");
            // "timestamp" is stored in the nanosecond field as a long.
            results.mTimestampNs = modelResultsObj.getLong("timestamp");

            // mResults is never null on success. optJSONArray returns null when "results" is
            // absent or is not an array, and the list then stays empty.
            results.mResults = new ArrayList<>();
            JSONArray resultsObj = modelResultsObj.optJSONArray("results");
            if (resultsObj != null) {
                int numResults = resultsObj.length();
                for (int i = 0; i < numResults; i++) {
                    // Each element must be a JSON object, because getJSONObject throws otherwise.
                    // Entries are added in array order.
                    McfModelResult result = McfModelResult.parseJson(resultsObj.getJSONObject(i));
                    results.mResults.add(result);
                }
            }

            return results;
        } catch (JSONException ex) {
            Log.d("McfCallbackModelResults", "Exception parsing JSON: " + ex);
            return null;
        }
    }

    /**
     * Returns the data associated with the specified key.
     */
    public final <T> T get(McfCallback.Key key) {
        // A null key yields null instead of a map lookup.
        if (key == null) {
            return null;
        }
        McfCallback.Value value = mCallbackMap.get(key);
        // The cast is unchecked because of erasure, so a wrong T shows up as a ClassCastException
        // at the caller's assignment, not here.
        return value != null ? (T) value.mValue : null;
    }

    public final Collection<McfCallback.Key> getKeys() {
        Set<McfCallback.Key> keys = mCallbackMap.keySet();
        // The view is read-only, but it follows later changes to the map, so it is a live view
        // rather than a snapshot.
        return Collections.unmodifiableCollection(keys);
    }

    /**
     * Sets the data under the specified key.
     */
    public final <T> void set(McfCallback.Key key, T value) {
        // An existing holder is updated in place, so a reference to the Value keeps seeing the
        // newest data. Because all keys are equal, any Key overwrites the one JSON entry.
        McfCallback.Value mapValue = mCallbackMap.get(key);
        if (mapValue != null) {
            mapValue.mValue = value;
        } else {
            mapValue = new McfCallback.Value(value);
        }
        // Needed for a new holder. For an existing one it just re-stores the same object.
        mCallbackMap.put(key, mapValue);
    }

    /**
     * Sets the JSON data under the appropriate key.
     */
    public final void setJson(String json) {
        set(JSON, json);
    }

    /**
     * Provides a string version of the object.
     */
    @Override
    public final String toString() {
        // With a JSON entry the output looks like {{motorola.camera.mcf.callback.json=<json
        // text>}}. Strings are joined with +=, which is only fine because the map has at most one
        // entry.
        String result = "{";
        for (Map.Entry<McfCallback.Key, McfCallback.Value> entry : mCallbackMap.entrySet()) {
            result += "{" + entry.getKey().toString() + "=" + entry.getValue().toString() + "}";
        }
        result += "}";
        return result;
    }

    /**
     * The top-level field names of the callback JSON: "type" is read by getCallbackType, and
     * "data" by getCallbackObject.
     */
    private static final String JSON_CALLBACK_TYPE = "type";
    private static final String JSON_CALLBACK_DATA = "data";

/**
 * Data associated with a callback.
 */
public static final class Value {
    /**
     * Public and mutable so that set can swap the payload without replacing the holder.
     */
    public Object mValue;

    public Value(Object value) {
        super();
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue.toString();
    }
}

/**
 * JSON data callback info.
 */
public static final class Key {
    /**
     * Key is final and has no fields, so any two Key instances compare equal. This is what makes
     * the map behave as a single slot.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || this.getClass() != other.getClass()) return false;
        Key that = (Key) other;
        if (!this.getClass().equals(that.getClass())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // All keys are equal, so they share one constant hash code.
        return 1500008969;
    }

    @Override
    public String toString() {
        // Every Key prints the same name, matching the fact that all keys are interchangeable.
        return "motorola.camera.mcf.callback.json";
    }
}

/**
 * Specifies the valid callback types.
 */
public enum CallbackType {
    UNDEFINED(0), // WARNING: this must always be the first value (zero)
    BEST_SHOT_VIDEO_TRIGGER(1),
    REAL_TIME_DEPTH_STATUS(2),
    MODEL_RESULTS(3),
    MODEL_LOAD_COMPLETE(4),
    AUTO_CAPTURE(5),
    AI_SCENE(6),
    ARCSOFT_DRSD(7),
    MOT_DRSDV2(8),
    BST_DRSD(9),
    JG_DRSD(10),
    MOT_NV_DETECT(11),
    AS_BANDING_DETECT(12),

    /**
     * Codes 13 to 100 are unused. toString below maps 101 back explicitly.
     */
    FF_PROCESS_TIME_ESTIMATE(101);

    /**
     * The numeric code of each constant. toString switches on it, so a new constant needs matching
     * cases there.
     */
    public final int value;
    CallbackType(int newValue) {
        value = newValue;
    }

    /**
     * Matches exact, case-sensitive constant names, like valueOf, except that an unknown name is
     * logged and mapped to UNDEFINED instead of throwing. A null key throws NullPointerException
     * from the String switch.
     */
    public static CallbackType toEnum (String key) {
        CallbackType type;

        switch (key) {
            case "BEST_SHOT_VIDEO_TRIGGER":
                type = BEST_SHOT_VIDEO_TRIGGER;
                break;

            case "REAL_TIME_DEPTH_STATUS":
                type = REAL_TIME_DEPTH_STATUS;
                break;

            case "MODEL_RESULTS":
                type = MODEL_RESULTS;
                break;

            case "MODEL_LOAD_COMPLETE":
                type = MODEL_LOAD_COMPLETE;
                break;

            case "AUTO_CAPTURE":
                type = AUTO_CAPTURE;
                break;

            case "AI_SCENE":
                type = AI_SCENE;
                break;

            case "ARCSOFT_DRSD":
                type = ARCSOFT_DRSD;
                break;

            case "MOT_DRSDV2":
                type = MOT_DRSDV2;
                break;

            case "BST_DRSD":
                type = BST_DRSD;
                break;

            case "JG_DRSD":
                type = JG_DRSD;
                break;

            case "MOT_NV_DETECT":
                type = MOT_NV_DETECT;
                break;

            case "AS_BANDING_DETECT":
                type = AS_BANDING_DETECT;
                break;

            case "FF_PROCESS_TIME_ESTIMATE":
                type = FF_PROCESS_TIME_ESTIMATE;
                break;

            case "UNDEFINED":
                type = UNDEFINED;
                break;

            default:
                Log.e(McfCallback.TAG, "Unknown CallbackType string: " + key);
                type = UNDEFINED;
                break;
        }
        return type;
    }

    /**
     * Goes from the numeric code back to the constant and then to its name, so for every current
     * constant the result equals name(). Changing a code without updating the first switch would
     * log and print UNDEFINED.
     */
    @Override
    public String toString() {
        CallbackType type;

        switch (value) {
            case 0:
                type = UNDEFINED;
                break;

            case 1:
                type = BEST_SHOT_VIDEO_TRIGGER;
                break;

            case 2:
                type = REAL_TIME_DEPTH_STATUS;
                break;

            case 3:
                type = MODEL_RESULTS;
                break;

            case 4:
                type = MODEL_LOAD_COMPLETE;
                break;

            case 5:
                type = AUTO_CAPTURE;
                break;

            case 6:
                type = AI_SCENE;
                break;

            case 7:
                type = ARCSOFT_DRSD;
                break;

            case 8:
                type = MOT_DRSDV2;
                break;

            case 9:
                type = BST_DRSD;
                break;

            case 10:
                type = JG_DRSD;
                break;

            case 11:
                type = MOT_NV_DETECT;
                break;

            case 12:
                type = AS_BANDING_DETECT;
                break;

            case 101:
                type = FF_PROCESS_TIME_ESTIMATE;
                break;

            default:
                Log.e(McfCallback.TAG, "Unknown CallbackType value: " + value);
                type = UNDEFINED;
                break;
        }

        switch (type) {
            case BEST_SHOT_VIDEO_TRIGGER:
                return "BEST_SHOT_VIDEO_TRIGGER";

            case REAL_TIME_DEPTH_STATUS:
                return "REAL_TIME_DEPTH_STATUS";

            case MODEL_RESULTS:
                return "MODEL_RESULTS";

            case MODEL_LOAD_COMPLETE:
                return "MODEL_LOAD_COMPLETE";

            case AUTO_CAPTURE:
                return "AUTO_CAPTURE";

            case AI_SCENE:
                return "AI_SCENE";

            case ARCSOFT_DRSD:
                return "ARCSOFT_DRSD";

            case MOT_DRSDV2:
                return "MOT_DRSDV2";

            case BST_DRSD:
                return "BST_DRSD";

            case JG_DRSD:
                return "JG_DRSD";

            case MOT_NV_DETECT:
                return "MOT_NV_DETECT";

            case AS_BANDING_DETECT:
                return "AS_BANDING_DETECT";

            case FF_PROCESS_TIME_ESTIMATE:
                return "FF_PROCESS_TIME_ESTIMATE";

            case UNDEFINED:
                return "UNDEFINED";

            // Reached only if a constant is added without a case in this second switch. It then
            // logs and returns an empty string.
            default:
                Log.e(McfCallback.TAG, "Unknown CallbackType enum: " + super.toString());
                return "";
        }
    }
}
}
