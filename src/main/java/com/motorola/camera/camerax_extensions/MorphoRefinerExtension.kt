/*
 * Drives a native multi-frame HDR refiner through ExtensionEngine and takes its settings from a
 * JSON configuration. isSupported reads the algorithm block and the state-machine "hdr" block and
 * sizes the burst. initialize and deinitialize own the native client handle that configureStream
 * and processStream need. getExtensionConfig declares the metadata the caller should report, and
 * buildRequest turns preview results into one bracketed capture request per EV value chosen by
 * scene lux. processStream combines per-frame ISO, exposure and face rectangles with lux-selected
 * tuning into an "in-params" JSON for the native call, and every method taking a sessionConfig
 * returns early when it is 0.
 */
package com.motorola.camera.camerax_extensions

import android.graphics.Point
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.util.Log
import android.view.Surface

import com.motorola.camera.camerax_extensions.AlignmentConfigFactory
import com.motorola.camera.mcf.McfCustomKeyHelper

import java.util.LinkedList

import kotlin.math.abs

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * A jsonIndex of -1 marks the extension as unsupported. Any other value is passed as the index
 * argument of JsonUtils.parse for keys such as "enable", "frame-ev-on-lux", "num_cores" and
 * "tuning-table".
 */
internal class MorphoRefinerExtension(
    private val jsonIndex: Int,
    private val jsonConfig: JSONObject,
    private val characteristics: CameraCharacteristics) : Extension {

    /**
     * Holds the handle returned by ExtensionEngine.initializeNative. A value of 0 means no native
     * client exists, and configureStream and processStream refuse to run while it is 0.
     */
    private var jniClientId: Long = 0
    /**
     * Holds the longest "ev" list found by isSupported. It is reported as captureRequestCount and
     * sent to the native stream setup, so any burst buildRequest builds from the same table fits
     * within it.
     */
    private var maxInputFrameCount: Int = 0
    /**
     * Comes from a custom characteristic key and is handed to ExposureBracketUtil.getLux when
     * buildRequest measures scene lux.
     */
    private val mSensorName: String? =
        characteristics.get(McfCustomKeyHelper.SENSOR_INFO_NAME_KEY) as String?
    private lateinit var algoConfig: JSONObject
    /**
     * Only isSupported assigns algoConfig and filterConfig, so it must have returned true before
     * buildRequest (filterConfig) or processStream (algoConfig) runs. Reading either one earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var filterConfig: JSONObject
    /** Capture size **/
    private val captureSize: Point = Point(0, 0)

    companion object {
        private val TAG = MorphoRefinerExtension::class.simpleName
    }

    /**
     * Returns true only when jsonIndex is set, the "morpho-image-refiner-hdr" block exists with
     * "enable" true, and "state-machine" holds an "hdr" block. A missing "frame-ev-on-lux" table
     * still returns true but sets maxInputFrameCount to 0.
     */
    @Throws(JSONException::class)
    override fun isSupported(): Boolean {
        if (jsonIndex == -1) {
            return false
        }

        var obj: JSONObject? = JsonUtils.parse("morpho-image-refiner-hdr", jsonConfig, -1) as JSONObject?
        if (obj == null) {
            Log.e(TAG, "Config missing for algo")
            return false
        }
        algoConfig = obj
        val enable: Boolean? = JsonUtils.parse("enable", algoConfig, jsonIndex) as Boolean?
        if (enable != true) {
            return false
        }

        val sm = JsonUtils.parse("state-machine", jsonConfig, -1) as JSONObject?
        obj = JsonUtils.parse("hdr", sm, -1) as JSONObject?
        if (obj == null) {
            Log.e(TAG, "SM config missing for algo")
            return false
        }
        filterConfig = obj

        var maxNumOfExpInSequence = 0
        val evsLux = JsonUtils.parse("frame-ev-on-lux", filterConfig, jsonIndex) as JSONArray?

        if (evsLux != null) {
            // Keeps the longest list, so entries with 3 and 5 EV values give 5. Entries without an
            // "ev" array are skipped.
            for (i in 0 until evsLux.length()) {
                val evLux = evsLux.get(i) as JSONObject
                val evs = JsonUtils.parse("ev", evLux, -1) as JSONArray?
                if (evs != null && maxNumOfExpInSequence < evs.length()) {
                    maxNumOfExpInSequence = evs.length()
                }
            }
        }
        maxInputFrameCount = maxNumOfExpInSequence
        return true
    }

    /**
     * Releases any handle left by an earlier call first, so initializing again never leaves an old
     * native client alive. Returns false when the native side hands back 0.
     */
    override fun initialize(sessionConfig: Int): Boolean {
        if (sessionConfig == 0) {
            return true
        }

        if (jniClientId != 0L) {
            deinitialize(sessionConfig)
        }
        jniClientId = ExtensionEngine.initializeNative("morpho-refiner")
        return jniClientId != 0L
    }

    /**
     * Resets jniClientId after release, so a second call does nothing and initialize sees no live
     * client.
     */
    override fun deinitialize(sessionConfig: Int) {
        if (sessionConfig == 0) {
            return
        }
        if (jniClientId == 0L) {
            return
        }
        ExtensionEngine.deinitializeNative(jniClientId)
        jniClientId = 0
    }

    /**
     * Sets captureRequestCount from maxInputFrameCount, which stays 0 until isSupported has run.
     * The string also holds one preview request and the result keys wanted for preview and capture
     * frames.
     */
    @Throws(JSONException::class)
    override fun getExtensionConfig(): String {
        val json = JSONObject()
        json.put("previewResultCount", 1)
        json.put("captureRequestCount", maxInputFrameCount)

        val mtkPreviewWaRequest = JSONObject()
        val modes = characteristics.get(
            CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES) as IntArray
        val requests = JSONArray()
        val builder = JSONObject()
        // Takes the last entry of the device's reported face-detect modes. buildRequest makes the
        // same choice for every capture request.
        builder.buildJsonRequest(CaptureRequest.STATISTICS_FACE_DETECT_MODE, modes.last())
        requests.put(builder)
        mtkPreviewWaRequest.put("requests", requests)
        // Stores the preview request set as a nested JSON string rather than as an object.
        json.put("previewCaptureRequests", mtkPreviewWaRequest.toString())

        val previewResults = JSONArray()
        previewResults.buildJsonResult(CaptureResult.SENSOR_EXPOSURE_TIME, 1L)
        previewResults.buildJsonResult(CaptureResult.SENSOR_FRAME_DURATION, 1L)
        previewResults.buildJsonResult(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST, 1)
        previewResults.buildJsonResult(CaptureResult.SENSOR_SENSITIVITY, 1)
        previewResults.buildJsonResult(CaptureResult.CONTROL_AE_ANTIBANDING_MODE, 1)
        previewResults.buildJsonResult(CaptureResult.STATISTICS_SCENE_FLICKER, 1)
        previewResults.buildJsonResult(McfCustomKeyHelper.ANTIBANDING_SUBMODE_KEY, 1.toByte())
        previewResults.buildJsonResult(McfCustomKeyHelper.ISO100_GAIN_KEY, 1f)
        previewResults.buildJsonResult(McfCustomKeyHelper.LUX_STD_KEY, 1f)
        previewResults.buildJsonResult(McfCustomKeyHelper.LUX_IDX_KEY, 1f)
        previewResults.buildJsonResult(McfCustomKeyHelper.MOT_ADRC_GAIN_KEY, 1f)
        json.put("previewResultsOfInterest", previewResults)

        val captureResults = JSONArray()
        captureResults.buildJsonResult(CaptureResult.STATISTICS_FACES, "Face[")
        captureResults.buildJsonResult(CaptureResult.SCALER_CROP_REGION, "Rect")
        captureResults.buildJsonResult(CaptureResult.SENSOR_SENSITIVITY, 1)
        captureResults.buildJsonResult(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST, 1)
        captureResults.buildJsonResult(CaptureResult.SENSOR_EXPOSURE_TIME, 1L)
        captureResults.buildJsonResult(McfCustomKeyHelper.LUX_STD_KEY, 1f)
        captureResults.buildJsonResult(McfCustomKeyHelper.LUX_IDX_KEY, 1f)
        // processStream reads the faces, crop region, sensitivity, post-raw boost, exposure time
        // and LUX_STD_KEY from these capture results.
        json.put("captureResultsOfInterest", captureResults)

        return json.toString()
    }

    /**
     * Returns a JSON object with a "requests" array. Returns null for session 0, unparsable input,
     * failed exposure lookup or missing config entries.
     */
    override fun buildRequest(sessionConfig: Int, results: String): String? {
        if (sessionConfig == 0) {
            return null
        }

        val json = JSONObject()
        // The results argument must be a JSON object whose "results" entry is an object of preview
        // metadata.
        val resultsJson = JsonUtils.parse("results",
            JSONTokener(results).nextValue() as JSONObject?, 0) as JSONObject?
        if (resultsJson == null) {
            Log.e(TAG, "Unable to parse input result")
            return null
        }

        // The first value of the pair becomes the gain passed to every request, and the second is
        // the EV metadata given to getExpValueHdr.
        val isoGainRes = ExposureBracketUtil.getIsoToGain(resultsJson, characteristics)
        val frameGain = isoGainRes.first.toFloat()
        val evMetadata = isoGainRes.second.toFloat()

        val short = ExposureBracketUtil.ExposureInfo()
        val long = ExposureBracketUtil.ExposureInfo()
        // getExpValueHdr fills short and long in place, and both then feed each calcExposureAtEv
        // call.
        if (ExposureBracketUtil.getExpValueHdr(
                resultsJson, characteristics, evMetadata, short, long) == false) {
            Log.e(TAG, "unable to retrieve exposure values")
            return null
        }

        val lux = ExposureBracketUtil.getLux(mSensorName, resultsJson)
        val evMinus = LinkedList<Double>()

        // Reads the table again on every call, so a missing table fails the request even though
        // isSupported accepted it.
        val evLux = JsonUtils.parse("frame-ev-on-lux", filterConfig, jsonIndex) as JSONArray?

        if (evLux == null) {
            Log.e(TAG, "EV Lux table not found in config")
            return null
        }

        // Use the first entry whose lux threshold is reached, otherwise the last entry
        for (idx in 0 until evLux.length()) {
            val evs = evLux.get(idx) as JSONObject
            // A missing "lux" or "ev" aborts the whole request. With thresholds [300, 50, 0], lux
            // 120 picks the second entry, and lux 10 picks the third.
            val luxLimit = JsonUtils.parse("lux", evs, -1) as Double? ?: return null
            if (lux >= luxLimit || idx == (evLux.length() - 1)) {
                val evMinusVals = JsonUtils.parse("ev", evs, -1) as JSONArray? ?: return null
                for (i in 0 until evMinusVals.length()) {
                    val evMinusVal = evMinusVals.getDouble(i)
                    // Values within 0.0004 of zero go to the front and others are appended in
                    // order. For example [-2, 0, -4] becomes [0, -2, -4], so the zero-EV frame is
                    // requested first.
                    val evZero = abs(evMinusVal - 0.0) < 0.0004
                    if (evZero) {
                        evMinus.push(evMinusVal)
                    } else {
                        evMinus.add(evMinusVal)
                    }
                }
                break
            }
        }
        // "exp-curve-anchors" needs equal-length "gains" and "exposures" lists, paired by
        // position.
        val expCurve = JsonUtils.parse("exp-curve-anchors", filterConfig, jsonIndex) as JSONObject?

        val gains = JsonUtils.parseDoubleArray("gains", expCurve, -1)
        val exps = JsonUtils.parseDoubleArray("exposures", expCurve, -1)

        if (gains.size != exps.size) {
            Log.e(TAG, "exp-curve-anchors list sizes don't match")
            return null
        }

        // Gains [1, 8] with exposures [10, 30] give the anchors (1, 10) and (8, 30), which are the
        // curve every calcExposureAtEv call uses.
        val sensitivityRanges = MutableList(gains.size) {
            ExposureBracketUtil.ExposureInfo((gains[it]), (exps[it]))
        }
        val availBuffers = characteristics.get(
            CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES) as IntArray
        // The antibanding strategy read from the preview results is applied to every bracketed
        // exposure.
        val ab = ExposureBracketUtil.getAntibandingStrategy(resultsJson)
        val jsonArray = JSONArray()
        // Builds one request per selected EV, in list order. Edge and noise-reduction modes of 2
        // are the camera2 HIGH_QUALITY values, and the AWB lock keeps white balance fixed across
        // the burst.
        for (i in evMinus.indices) {
            val request = JSONObject()
            val calculatedEv = ExposureBracketUtil.ExposureInfo()
            ExposureBracketUtil.calcExposureAtEv(sensitivityRanges, short, long, evMinus[i], ab, calculatedEv)
            ExposureBracketUtil.constructBracketingRequest(request, calculatedEv, frameGain)
            request.buildJsonRequest(CaptureRequest.EDGE_MODE, 2)
            request.buildJsonRequest(CaptureRequest.NOISE_REDUCTION_MODE, 2)
            request.buildJsonRequest(CaptureRequest.CONTROL_AWB_LOCK, true)
            ExposureBracketUtil.setFastCaptureIfAvailable(request, characteristics)
            request.buildJsonRequest(
                CaptureRequest.STATISTICS_FACE_DETECT_MODE, availBuffers.last())

            jsonArray.put(request)
        }
        json.put("requests", jsonArray)
        return json.toString()
    }

    /**
     * Needs a live client and returns the native stream surface. The same captureSize object later
     * bounds face scaling in processStream.
     */
    override fun configureStream(surface: Surface?, sessionConfig: Int): Surface? {
        if (sessionConfig == 0) {
            return null
        }

        if (jniClientId == 0L) {
            Log.e(TAG, "client id is invalid")
            return null
        }
        // cacheConfig is called before McfCameraXConfig.swapChroma is read on the next line.
        McfCameraXConfig(jsonConfig).cacheConfig()
        val chromaSwap = McfCameraXConfig.swapChroma
        val deviceAlignment = AlignmentConfigFactory.fromConfigs(jsonConfig).alignment
        return ExtensionEngine.configureCaptureStreamNative(
            jniClientId,
            captureSize,
            maxInputFrameCount,
            surface,
            deviceAlignment,
            chromaSwap)
    }

    /**
     * Returns the native result. Returns false on a missing client, results, config entry, lux
     * value or tuning entry.
     */
    override fun processStream(sessionConfig: Int, results: String?): Boolean {
        if (sessionConfig == 0) {
            return true
        }

        if (jniClientId == 0L) {
            Log.e(TAG, "client id is invalid")
            return false
        }

        // Expects "results" to be an array with one entry per captured frame. Its length goes to
        // processNative as the frame count.
        val resultsArray: JSONArray? = JsonUtils.parse("results",
            JSONTokener(results).nextValue() as JSONObject?, -1) as JSONArray?
        if (resultsArray == null) {
            Log.e(TAG, "Unable to parse input results")
            return false
        }
        val json = JSONObject()
        val algoConfigs: JSONObject =
            JsonUtils.parse("config-database", algoConfig, -1) as JSONObject? ?: run {
                Log.e(TAG, "Failed to find config-database")
                return false
            }

        var table: JSONObject = JsonUtils.parse("config-table", algoConfig, jsonIndex)
                as JSONObject? ?: run {
            Log.e(TAG, "Failed to find config-table")
            return false
        }

        // config-table names two entries inside "config-database". Looking them up yields
        // mInitParam and mControlParam.
        if (!table.has("init-param") || !table.has("control-params")) {
          Log.e(TAG,
              "Failed to find init-param or control-params in config-table")
            return false
        }

        val initParam: String = table.getString("init-param")
        val controlParam: String = table.getString("control-params")
        table = JsonUtils.parse(initParam, algoConfigs, -1) as JSONObject? ?: run {
            Log.e(TAG, "Failed to find init-param")
            return false
        }
        json.put("mInitParam", table)

        // "num_cores" and "cpu_mask" are cast with no null fallback, so both must be present for
        // this index.
        var value: Int = JsonUtils.parse("num_cores", algoConfig, jsonIndex) as Int
        json.put("mNumCores", value)

        var string: String = JsonUtils.parse("cpu_mask", algoConfig, jsonIndex) as String
        // For example, "0xF0" becomes "F0" and then 240. A mask written without the prefix parses
        // the same way.
        string = string.replace("0x", "")
        json.put("mCpuMask", string.toLong(16))

        table = JsonUtils.parse(controlParam, algoConfigs, -1) as JSONObject? ?: run {
            Log.e(TAG, "Failed to find control-params")
            return false
        }
        json.put("mControlParam", table)

        // Lux is read from the first frame only and chooses the tuning for the whole burst.
        val lux =
            JsonUtils.parse(McfCustomKeyHelper.LUX_STD_KEY.name,
                resultsArray.get(0) as JSONObject?, -1) as Double? ?:
                run {
                    Log.e(TAG, "Lux value not found in results for processStream")
                    return false
                }

        val tuningTable = JsonUtils.parse("tuning-table", algoConfig, jsonIndex) as JSONObject?
        val tuningKeys = tuningTable?.keys() ?: emptyList<String>()
            .iterator()
        var foundLuxLevel: JSONObject? = null
        // The first tuning-table key not above the current lux selects the tuning entry
        for (key in tuningKeys) {
            // Keys must be numeric strings. They are checked in JSONObject key order, so keys
            // "400", "100", "0" with lux 150 select "100". A name missing from "tuning-database"
            // leaves foundLuxLevel null and fails below.
            if (key.toDouble() <= lux) {
                val luxLevel =  JsonUtils.parse(key, tuningTable, -1)
                    as String? ?: "not_found"
                foundLuxLevel = JsonUtils.parse(luxLevel,
                    JsonUtils.parse("tuning-database", algoConfig, -1) as JSONObject?, -1)
                    as JSONObject?
                break
            }
        }
        if (foundLuxLevel == null) {
            Log.e(TAG, "Failed to find runtime params")
            return false
        }

        val isoValues = JSONArray()
        val expValues = JSONArray()
        val faceValues = JSONArray()
        // Builds iso, exp and faces in lockstep, so index i of each belongs to frame i.
        for (i in 0 until resultsArray.length()) {
            // A missing exposure falls back to 0 and a missing sensitivity to 100, each with a
            // warning.
            val resultJson = resultsArray.get(i) as JSONObject?
            val exp: Any = (JsonUtils.parse(CaptureResult.SENSOR_EXPOSURE_TIME.name,
                        resultJson, -1)) ?: run {
                Log.w(TAG, "No exp found")
                0
            }
            var iso = (JsonUtils.parse(CaptureResult.SENSOR_SENSITIVITY.name,
                        resultJson, -1)) as Int? ?: run {
                Log.w(TAG, "No iso found")
                100
            }
            val postIso =
                JsonUtils.parse(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST.name,
                    resultJson, -1) as Int?
            if (postIso != null) {
                // Uses integer arithmetic: ISO 400 with boost 150 gives 600, and ISO 333 with
                // boost 150 gives 499.
                iso = iso * postIso / 100
            }
            val faceRects = JSONArray()
            // A missing crop region passes an empty string to parseRect.
            val faceRectString = (JsonUtils.parse(CaptureResult.SCALER_CROP_REGION.name,
                                        resultJson, -1)) as String? ?: ""
            val scalerCropRect = JsonUtils.parseRect(faceRectString)
            val sensorFov = characteristics.get(
                CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect
            // Face entries that are not JSON objects are skipped.
            val faceArray: MutableList<JSONObject> = ArrayList<JSONObject>()
            val resultsOfFaces =
                JsonUtils.parse(CaptureResult.STATISTICS_FACES.name, resultJson, -1) as JSONArray?
            if (resultsOfFaces != null) {
                for (idx in 0 until resultsOfFaces.length()) {
                    when(val face = resultsOfFaces.get(idx)) {
                        is JSONObject -> faceArray.add(face)
                    }
                }
            }
            // Maps faces from the sensor active array and crop region into Rect(0, 0,
            // captureSize.x, captureSize.y), and each becomes [left, top, right, bottom]. A frame
            // without faces still adds an empty array, keeping indices aligned.
            val scaledFaces = JsonUtils.getScaledFaceRects(
                faceArray, sensorFov, scalerCropRect, Rect(0, 0, captureSize.x, captureSize.y))
            if (scaledFaces.isNotEmpty()) {
                for (face in scaledFaces) {
                    val rect = JSONArray()
                    rect.put(face.left)
                    rect.put(face.top)
                    rect.put(face.right)
                    rect.put(face.bottom)
                    faceRects.put(rect)
                }
            }
            isoValues.put(iso)
            expValues.put(exp)
            faceValues.put(faceRects)
        }
        // The per-frame arrays are added to the chosen tuning entry, which then becomes
        // mRuntimeParam.
        foundLuxLevel.put("iso", isoValues)
        foundLuxLevel.put("exp", expValues)
        foundLuxLevel.put("faces", faceValues)
        json.put("mRuntimeParam", foundLuxLevel)

        val input = JSONObject()
        input.put("in-params", json)
        // Wraps everything under "in-params" and passes the frame count.
        return ExtensionEngine.processNative(jniClientId, input.toString(), true,
            resultsArray.length())
    }
}
