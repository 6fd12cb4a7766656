/*
 * Implements an HDR capture extension driven by a JSON config: it generates bracketed exposure
 * requests, then packs the resulting capture metadata into parameters for a native processing
 * client. isSupported must run first, because it loads algoConfig and filterConfig and sizes
 * maxInputFrameCount. initialize then creates the native client, and configureStream sets up its
 * capture stream. buildRequest computes the lux average and EV list, which sets luxAverage and
 * currentInputFrameCount. processStream reads that shared state, checks that the result count
 * matches the bracket, and hands everything to processNative. Across the lifecycle methods, a
 * requestCode of 0 skips the native work.
 */
package com.motorola.camera.camerax_extensions

import android.graphics.Point
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.util.Log
import android.view.Surface
import com.motorola.camera.camerax_extensions.ExposureBracketUtil.ExposureInfo
import com.motorola.camera.mcf.McfCustomKeyHelper
import com.motorola.camera.shared.OrientationEvent
import com.motorola.camera.shared.Util
import java.util.LinkedList
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * jsonIndex selects per-index entries in the config; -1 makes isSupported return false.
 */
class ArcsoftHdrExtension(
        private val jsonIndex: Int,
        private val jsonConfig: JSONObject,
        private val characteristics: CameraCharacteristics
) : Extension {
    /**
     * May be null when the vendor key is absent; it is only passed to the lux averaging helper in
     * buildRequest.
     */
    private val mSensorName = characteristics.get(McfCustomKeyHelper.SENSOR_INFO_NAME_KEY) as String?

    private var jniClientId: Long = 0
    /**
     * Longest "ev" row in the lux table or the default EV table. It is advertised as captureRequestCount and sizes the
     * native capture stream, so every bracket must fit within it.
     */
    private var maxInputFrameCount: Int = 0
    /**
     * Length of the EV row chosen by the last calculateEvValues call; processStream rejects any
     * result batch of a different size, so buildRequest must run before processStream.
     */
    private var currentInputFrameCount: Int = 0
    /**
     * The "arcsoft-hdr" section; assigned in isSupported and read by processStream, so isSupported
     * has to succeed before either is used.
     */
    private lateinit var algoConfig: JSONObject
    /**
     * The "hdr" section of "state-machine"; it holds the EV tables and exposure curve anchors that
     * buildRequest and calculateEvValues read.
     */
    private lateinit var filterConfig: JSONObject
    /**
     * Passed as the capture dimensions to configureCaptureStreamNative and used as the target
     * rectangle when face rects are scaled in processStream.
     */
    private val captureSize = Point(0, 0)
    /**
     * Starts at -1, so calculateEvValues uses the default EV table until buildRequest computes an
     * average. The latest value is also sent to native as "luxAvg".
     */
    private var luxAverage = -1.0f

    companion object {
        private val TAG = ArcsoftHdrExtension::class.simpleName
        /**
         * An EV within EPSILON of EV0 counts as the base exposure; for example, 0.0003 matches but
         * 0.0005 does not.
         */
        private const val EV0 = 0.0
        private const val EPSILON = 0.0004
    }

    /**
     * Builds the JSON handed to the extension framework: one preview result per frame, the bracket
     * size, a persistent face-detect preview request, and the result keys wanted from preview and
     * capture frames.
     */
    override fun getExtensionConfig(): String {
        val extensionConfig = JSONObject()

        //previews
        extensionConfig.put("previewResultCount", 1)
        extensionConfig.put("captureRequestCount", maxInputFrameCount)

        val previewPersistentRequests = JSONObject()
        // The !! throws if the characteristic is missing; the last entry of the available modes is
        // requested, the same choice made for capture requests in buildRequest.
        val faceDetectModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES)!!
        val previewRequests = JSONArray()
        JSONObject().let {
            JsonUtils.buildJsonRequest(it, CaptureRequest.STATISTICS_FACE_DETECT_MODE, faceDetectModes.last())
            previewRequests.put(it)
        }
        previewPersistentRequests.put("requests", previewRequests)
        extensionConfig.put("previewCaptureRequests", previewPersistentRequests.toString())

        // These preview results come back as the persistentResults that buildRequest passes to the
        // ExposureBracketUtil helpers.
        val resultsOfInterest = JSONArray()
        JsonUtils.buildJsonResult(resultsOfInterest, CaptureResult.SENSOR_EXPOSURE_TIME, 1L)
        JsonUtils.buildJsonResult(resultsOfInterest, CaptureResult.SENSOR_FRAME_DURATION, 1L)
        JsonUtils.buildJsonResult(resultsOfInterest, CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST, 1)
        JsonUtils.buildJsonResult(resultsOfInterest, CaptureResult.SENSOR_SENSITIVITY, 1)
        JsonUtils.buildJsonResult(resultsOfInterest, CaptureResult.CONTROL_AE_ANTIBANDING_MODE, 1)
        JsonUtils.buildJsonResult(resultsOfInterest, CaptureResult.STATISTICS_SCENE_FLICKER, 1)
        JsonUtils.buildJsonResult(resultsOfInterest, McfCustomKeyHelper.ANTIBANDING_SUBMODE_KEY, 1.toByte())
        JsonUtils.buildJsonResult(resultsOfInterest, McfCustomKeyHelper.ISO100_GAIN_KEY, 1.0f)
        JsonUtils.buildJsonResult(resultsOfInterest, McfCustomKeyHelper.LUX_STD_KEY, 1.0f)
        JsonUtils.buildJsonResult(resultsOfInterest, McfCustomKeyHelper.LUX_IDX_KEY, 1.0f)
        JsonUtils.buildJsonResult(resultsOfInterest, McfCustomKeyHelper.MOT_ADRC_GAIN_KEY, 1.0f)
        extensionConfig.put("previewResultsOfInterest", resultsOfInterest)

        //captures
        val captureResultsOfInterest = JSONArray()
        // processStream reads the faces, crop region, sensitivity, boost, compensation and
        // exposure time entries from these capture results.
        JsonUtils.buildJsonResult(captureResultsOfInterest, CaptureResult.STATISTICS_FACES, "Face[")
        JsonUtils.buildJsonResult(captureResultsOfInterest, CaptureResult.SCALER_CROP_REGION, "Rect")
        JsonUtils.buildJsonResult(captureResultsOfInterest, CaptureResult.SENSOR_SENSITIVITY, 1)
        JsonUtils.buildJsonResult(captureResultsOfInterest, CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST, 1)
        JsonUtils.buildJsonResult(captureResultsOfInterest, CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION, 1)
        JsonUtils.buildJsonResult(captureResultsOfInterest, CaptureResult.SENSOR_EXPOSURE_TIME, 1L)

        JsonUtils.buildJsonResult(captureResultsOfInterest, McfCustomKeyHelper.LUX_STD_KEY, 1.0f)
        JsonUtils.buildJsonResult(captureResultsOfInterest, McfCustomKeyHelper.LUX_IDX_KEY, 1.0f)
        extensionConfig.put("captureResultsOfInterest", captureResultsOfInterest)

        return extensionConfig.toString()
    }

    /**
     * Reports support only when jsonIndex is set, an "arcsoft-hdr" section exists with "enable"
     * true at jsonIndex, and a state-machine "hdr" section exists. It also scans both EV tables to
     * size maxInputFrameCount.
     */
    override fun isSupported(): Boolean {
        if (jsonIndex == -1) {
            return false
        }
        (JsonUtils.parse("arcsoft-hdr", jsonConfig, -1) as JSONObject?)?.let {
            this.algoConfig = it
        } ?: run {
            Log.e(TAG, "Config missing for algo")
            return false
        }
        // A missing or non-true value counts as disabled.
        if (JsonUtils.parse("enable", algoConfig, jsonIndex) as Boolean? != true) {
            return false
        }
        (JsonUtils.parse("hdr", JsonUtils.parse("state-machine", jsonConfig, -1) as JSONObject?, -1) as JSONObject?)?.let { hdr ->
            filterConfig = hdr
            //find max count
            maxInputFrameCount = 0
            (JsonUtils.parse("frame-ev-on-lux", hdr, jsonIndex) as JSONArray?)?.let { lux_ev ->
                for (i in 0 until lux_ev.length()) {
                    val lux_ev_row = lux_ev.get(i) as JSONObject;
                    (JsonUtils.parse("ev", lux_ev_row, -1) as JSONArray?)?.let { ev ->
                        if (maxInputFrameCount < ev.length()) {
                            // The lux table is scanned here and the default table below, so
                            // maxInputFrameCount reflects the longest "ev" row of either.
                            maxInputFrameCount = ev.length()
                        }
                    }
                }
            }
            (JsonUtils.parse("frame-ev-default", hdr, jsonIndex) as JSONArray?)?.let { ev ->
                if (maxInputFrameCount < ev.length()) {
                    maxInputFrameCount = ev.length()
                }
            }
            // Returns true once the hdr section exists, even if neither table is present, in which
            // case maxInputFrameCount stays 0.
            return true;
        } ?: run {
            Log.e(TAG, "SM config missing for algo")
            return false;
        }
    }

    /**
     * Returns null both for requestCode 0 and when initialize has not produced a client. Otherwise
     * the native stream is sized for maxInputFrameCount frames of captureSize.
     */
    override fun configureStream(surface: Surface?, requestCode: Int): Surface? {
        if (requestCode == 0) {
            return null
        }

        if (jniClientId == 0L) {
            Log.e(TAG, "client id is invalid")
            return null;
        }

        val alignment = DeviceSpecificAlignment.fromConfigs(jsonConfig).alignment
        val mcfCameraXConfig = McfCameraXConfig(jsonConfig)
        // cacheConfig is called before McfCameraXConfig.swapChroma is read in the native call
        // below.
        mcfCameraXConfig.cacheConfig()

        return ExtensionEngine.configureCaptureStreamNative(jniClientId, captureSize, maxInputFrameCount, surface, alignment, McfCameraXConfig.swapChroma)
    }

    /**
     * requestCode 0 succeeds without touching native code. Any other code creates the "as-hdr"
     * client and succeeds only if the returned id is non-zero.
     */
    override fun initialize(requestCode: Int): Boolean {
        if (requestCode == 0) {
            return true
        }

        // An existing client is released first, so repeated initialize calls do not leave a native
        // client behind.
        if (jniClientId != 0L) {
            deinitialize(requestCode)
        }
        jniClientId = ExtensionEngine.initializeNative("as-hdr")
        return jniClientId != 0L
    }

    /**
     * Releases the native client and resets the id. Calling it with requestCode 0 or with no
     * client does nothing.
     */
    override fun deinitialize(requestCode: Int) {
        if (requestCode == 0) {
            return
        }

        if (jniClientId == 0L) {
            return;
        }

        ExtensionEngine.deinitializeNative(jniClientId)
        // Resetting to 0 makes configureStream and processStream refuse to run until initialize is
        // called again.
        jniClientId = 0
    }

    /**
     * Turns the capture results in persistentRequests into an "in-params" object: tuning values,
     * lux, EV step, orientation, per-frame ISO, exposure and EV arrays, and faces from every
     * frame. It then runs processNative on it and returns that call's result.
     */
    override fun processStream(requestCode: Int, persistentRequests: String): Boolean {
        if (requestCode == 0) {
            return true
        }

        if (jniClientId == 0L) {
            Log.e(TAG, "client id is invalid")
            return false;
        }

        (JsonUtils.parse("results", JSONTokener(persistentRequests).nextValue() as JSONObject, -1) as JSONArray?)?.let results@{
            // For example, a five-EV bracket chosen in calculateEvValues requires exactly five
            // results here.
            if (it.length() != currentInputFrameCount) {
                Log.e(TAG, "Input count(" + it.length() + " not matching requested count " + currentInputFrameCount)
                return false;
            }

            JSONObject().let { params ->
                params.put("enable", JsonUtils.parse("enable", algoConfig, jsonIndex))
                params.put("camera-type", JsonUtils.parse("camera-type", algoConfig, jsonIndex))
                params.put("deviceId", JsonUtils.parse("deviceId", algoConfig, jsonIndex))

                params.put("tone-length", JsonUtils.parse("tone-length", algoConfig, jsonIndex))
                params.put("brightness", JsonUtils.parse("brightness", algoConfig, jsonIndex))
                params.put("saturation", JsonUtils.parse("saturation", algoConfig, jsonIndex))
                params.put("contrast", JsonUtils.parse("contrast", algoConfig, jsonIndex))

                // Defaults to false when the key is absent or not a Boolean.
                var llhdrSpecialSequence = false
                (JsonUtils.parse("llhdr-special-sequence", algoConfig, jsonIndex) as Boolean?)?.let { it ->
                    llhdrSpecialSequence = it
                }
                params.put("llhdrSpecialSequence", llhdrSpecialSequence)
                // Config key names differ from the param names; absent values fall back to 10.0f
                // and 0.
                params.put("luxThres", JsonUtils.parse("mfnrev0-4-evplus-thres", algoConfig, jsonIndex) ?: 10.0f)
                params.put("mfnrev0forevplus-flag", JsonUtils.parse("mfnrev0-4-evplus-flag", algoConfig, jsonIndex) ?: 0)

                params.put("luxAvg", luxAverage)
                // Rational fields are integers, so this is integer division; a step of 1/3 gives 3
                // steps per EV. The !! throws if the characteristic is missing.
                val evStep = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP)?.let { step ->
                    step.denominator / step.numerator
                }
                params.put("evStep", evStep!!)

                // The device orientation is corrected for lens facing and sensor mount before
                // being passed as "orientation".
                val currentOrientation = OrientationEvent.mCurrentOrientation
                val lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING)!!
                val sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
                params.put("orientation",
                        Util.correctOrientationRelativeToSensor(currentOrientation, lensFacing, sensorOrientation, false))

                val isoArray = JSONArray()
                val expArray = JSONArray()
                val evArray = JSONArray()
                val faceArray = JSONArray()
                // Each array gets one entry per result, in result order. A missing compensation or
                // exposure time becomes 0, and a missing sensitivity becomes 100.
                for (i in 0 until it.length()) {
                    val result = it.get(i) as JSONObject
                    val ev = JsonUtils.parse(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION.name, result, -1).let {
                        if (it == null) {
                            Log.w(TAG, "No exp found")
                            0
                        } else { it }
                    }
                    val exp = JsonUtils.parse(CaptureResult.SENSOR_EXPOSURE_TIME.name, result, -1).let {
                        if (it == null) {
                            Log.w(TAG, "No exp found")
                            0
                        } else { it }
                    }
                    var iso = JsonUtils.parse(CaptureResult.SENSOR_SENSITIVITY.name, result, -1).let {
                        if (it == null) {
                            Log.w(TAG, "No iso found")
                            100
                        } else { it }
                    } as Int
                    // "ISO" takes the first frame's sensitivity before the boost below. With ISO
                    // 400 and a boost of 200, "ISO" is 400 while bracketIso gets 400 * 200 / 100 =
                    // 800.
                    if (i == 0) {
                        params.put("ISO", iso)
                    }

                    (JsonUtils.parse(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST.name, result, -1) as Int?)?.let { boost ->
                        iso = iso * boost / 100
                    }

                    val croppedRegion = JsonUtils.parseRect((JsonUtils.parse(CaptureResult.SCALER_CROP_REGION.name, result, -1) as String?)?: "")
                    val activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)!!
                    val facesList = ArrayList<JSONObject>()
                    (JsonUtils.parse(CaptureResult.STATISTICS_FACES.name, result, -1) as JSONArray?)?.let { faces ->
                        for (j in 0 until faces.length()) {
                            val face = faces.get(j)
                            if (face is JSONObject) {
                                facesList.add(face)
                            }
                        }
                    }
                    // Faces are mapped from sensor coordinates through the crop region into
                    // captureSize, and every frame's faces are appended to the same faceArray.
                    for (rect in JsonUtils.getScaledFaceRects(facesList, activeArraySize, croppedRegion, Rect(0, 0, captureSize.x, captureSize.y))) {
                        faceArray.put(JSONObject().let { face ->
                            face.put("left", rect.left)
                            face.put("top", rect.top)
                            // Rects are sent as origin plus size; for example, Rect(10, 20, 110,
                            // 220) becomes width 100 and height 200.
                            face.put("width", rect.right - rect.left)
                            face.put("height", rect.bottom - rect.top)
                            face
                        })
                    }

                    // Entries are added together, so index k of bracketIso, bracketExp and frameEv
                    // describes the same result.
                    isoArray.put(iso)
                    expArray.put(exp)
                    evArray.put(ev)
                }

                params.put("bracketIso", isoArray)
                params.put("bracketExp", expArray)
                params.put("frameEv", evArray)
                params.put("faces", faceArray)

                JSONObject().let { jObject ->
                    jObject.put("in-params", params)
                    // The result count is passed alongside the JSON so native code knows how many
                    // input frames to expect.
                    return ExtensionEngine.processNative(jniClientId, jObject.toString(), true, it.length())
                }
            }
        } ?: run {
            Log.e(TAG, "Unable to parse input results")
            return false
        }
    }

    /**
     * Returns null for frameIndex 0, or when results are missing, exposure limits cannot be read,
     * no EV list is found, or the anchor lists differ in length. Otherwise it returns {"requests":
     * [...]} with one request per EV, in the order calculateEvValues gives.
     */
    override fun buildRequest(frameIndex: Int, persistentResults: String): String? {
        if (frameIndex == 0) {
            return null
        }

        val stringBuilder = JSONObject()
        (JsonUtils.parse("results", JSONTokener(persistentResults).nextValue() as JSONObject, -1) as JSONArray?)?.takeIf { it.length() >= 1 }?.let {
            // Only the first result supplies the gains, exposure limits and antibanding strategy;
            // all results feed the lux average.
            val persistentResult = it.get(0) as JSONObject
            // The first value of the pair is used for building requests, and the second for
            // reading exposure limits.
            ExposureBracketUtil.getIsoToGain(persistentResult, characteristics).let { gains ->
                val iso100Gain = gains.first
                val isoGain = gains.second
                val leastExposedInfo = ExposureInfo()
                val mostExposedInfo = ExposureInfo()
                ExposureBracketUtil.getExpValueHdr(persistentResult, characteristics, isoGain, leastExposedInfo, mostExposedInfo).let { result ->
                    if (!result) {
                        Log.e(TAG, "unable to retrieve exposure values")
                        return null
                    } else {
                        // Stored on the instance so processStream can send the same average as
                        // "luxAvg".
                        luxAverage = ExposureBracketUtil.getRecentFramesAverageLux(mSensorName, it)
                        // This call also sets currentInputFrameCount, which processStream checks
                        // against the result count.
                        val evs = calculateEvValues(luxAverage)
                        if (evs == null) {
                            Log.e(TAG, "could not calculate exposure values")
                            return null
                        }
                        (JsonUtils.parse("exp-curve-anchors", filterConfig, jsonIndex) as JSONObject?).let {
                            // gains[i] and exposures[i] are paired into one anchor, so the two
                            // lists must line up by index.
                            val anchorGainList = JsonUtils.parseDoubleArray("gains", it, -1)
                            val anchorExpList = JsonUtils.parseDoubleArray("exposures", it, -1)
                            if (anchorGainList.size != anchorExpList.size) {
                                Log.e(TAG, "exp-curve-anchors list sizes don't match")
                                return null
                            }
                            val anchorInfoList = ArrayList<ExposureInfo>(anchorGainList.size)
                            for (i in 0 until anchorGainList.size) {
                                anchorInfoList.add(ExposureInfo(anchorGainList[i], anchorExpList[i]))
                            }
                            anchorInfoList
                        }.let { anchorInfoList ->
                            val faceCapabilities = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES)!!
                            val antibandingStrategy = ExposureBracketUtil.getAntibandingStrategy(persistentResult)
                            val requestArray = JSONArray()
                            // Each EV gets a fresh ExposureInfo, computed between the least- and
                            // most-exposed limits along the anchor curve and shaped by the
                            // antibanding strategy.
                            for (i in 0 until evs.size) {
                                val exposureInfo = ExposureInfo()
                                JSONObject().let { request ->
                                    ExposureBracketUtil.calcExposureAtEv(anchorInfoList, leastExposedInfo, mostExposedInfo, evs[i], antibandingStrategy, exposureInfo)
                                    // Quality edge and noise modes plus AWB lock are added below,
                                    // so each frame in the bracket shares the same white balance.
                                    ExposureBracketUtil.constructBracketingRequest(request, exposureInfo, iso100Gain)
                                    JsonUtils.buildJsonRequest(request, CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY)
                                    JsonUtils.buildJsonRequest(request, CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY)
                                    JsonUtils.buildJsonRequest(request, CaptureRequest.CONTROL_AWB_LOCK, true)
                                    ExposureBracketUtil.setFastCaptureIfAvailable(request, characteristics)

                                    JsonUtils.buildJsonRequest(request, CaptureRequest.STATISTICS_FACE_DETECT_MODE, faceCapabilities.last())
                                    requestArray.put(request)
                                }
                            }
                            // When an EV list is empty, the "requests" array is empty.
                            stringBuilder.put("requests", requestArray)
                        }
                    }
                }
            }
        } ?: run {
            Log.e(TAG, "Unable to parse input result")
            return null
        }
        return stringBuilder.toString()
    }

    /**
     * Picks the EV list for the given lux and moves EV0 frames to the front, setting
     * currentInputFrameCount to the chosen row's length. A negative lux, such as the initial -1,
     * selects "frame-ev-default". It returns null when the needed table or "ev" entry is missing,
     * or when a row lacks a numeric "lux" threshold.
     */
    private fun calculateEvValues(lux: Float) : LinkedList<Double>? {
        val evs = LinkedList<Double>()
        // In the lux table, the first row whose threshold is at or below lux wins, so row order
        // decides the choice. With rows at 100 and 10, a lux of 50 selects the second row and a
        // lux of 5 falls through to the last row.
        if (lux >= 0) {
            (JsonUtils.parse("frame-ev-on-lux", filterConfig, jsonIndex) as JSONArray?)?.let { luxEvArray ->
                for (i in 0 until luxEvArray.length()) {
                    val luxEvRow = luxEvArray.get(i) as JSONObject
                    // A row without a Double "lux" value aborts the whole lookup with null.
                    val thresholdEV = JsonUtils.parse("lux", luxEvRow, -1) as Double? ?: return null
                    // the last row is used when no threshold is reached
                    if (lux.toDouble() >= thresholdEV || i == luxEvArray.length() - 1) {
                        (JsonUtils.parse("ev", luxEvRow, -1) as JSONArray?)?.let {
                            currentInputFrameCount = it.length()
                            for (i in 0 until it.length()) {
                                val ev = it.getDouble(i)
                                // EV0 frames go to the front
                                if (abs(ev - EV0) < EPSILON) {
                                    // push inserts at the head. Row [-2, 0, 2] becomes [0, -2, 2],
                                    // and [0, -1, 0] becomes [0, 0, -1].
                                    evs.push(ev)
                                } else {
                                    evs.add(ev)
                                }
                            }
                        } ?: run {
                            return null
                        }
                        return evs
                    }
                }
                // Reached only when the lux table is empty; the list is empty and
                // currentInputFrameCount keeps its previous value.
                return evs
            } ?: run {
                Log.e(TAG, "EV Lux table not found in config")
            }
        } else {
            (JsonUtils.parse("frame-ev-default", filterConfig, jsonIndex) as JSONArray?)?.let {
                // The default table uses the same EV0-first ordering as the lux rows.
                for (i in 0 until it.length()) {
                    val ev = it.getDouble(i)
                    if (abs(ev - EV0) < EPSILON) {
                        evs.push(ev)
                    } else {
                        evs.add(ev)
                    }
                }
                // The count is the full row length, matching the number of EVs returned.
                currentInputFrameCount = it.length()
                return evs
            } ?: run {
                Log.e(TAG, "default EV Lux table not found in config")
            }
        }
        // Reached when the selected table is absent from filterConfig.
        return null
    }
}
