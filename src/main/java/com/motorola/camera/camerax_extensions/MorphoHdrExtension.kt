/*
 * Plans an HDR exposure bracket from preview metadata and hands the captured burst to a native
 * engine through ExtensionEngine. isSupported must run first: it caches algoConfig and
 * filterConfig and sets inputFrameCount to the longest EV list in the config. initialize then
 * obtains the native client id that configureStream, processStream and deinitialize all need.
 * getExtensionConfig declares the preview requests and results, buildRequest turns one preview
 * result into one request per bracket frame, and processStream forwards tuning parameters with the
 * frame count. An algoIndex of 0 bypasses every path.
 */
package com.motorola.camera.camerax_extensions

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.util.Log
import android.view.Surface

import com.motorola.camera.camerax_extensions.AlignmentConfigFactory
import com.motorola.camera.mcf.McfCustomKeyHelper
import com.motorola.camera.shared.Util

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * jsonIndex selects the per-entry value inside config arrays; -1 makes isSupported report no
 * support.
 */
class MorphoHdrExtension(private val jsonIndex: Int, private val jsonConfig: JSONObject,
        private val characteristics: CameraCharacteristics) : Extension {
    companion object {
        private val TAG = MorphoHdrExtension::class.simpleName
    }
    /**
     * Passed to getLux in buildRequest to estimate scene illumination.
     */
    private val mSensorName = characteristics.get(McfCustomKeyHelper.SENSOR_INFO_NAME_KEY) as String?
    private var inputFrameCount: Int = 0
    /**
     * Zero means no native client exists; every native call is guarded by this check.
     */
    private var jniClientId: Long = 0L
    /**
     * Both lateinit fields are only assigned in isSupported, so Kotlin throws if buildRequest or
     * processStream reads them before that.
     */
    private lateinit var algoConfig: JSONObject
    private lateinit var filterConfig: JSONObject
     /**
     * Builds a request json object for given JSONObject of results
     */
    override fun buildRequest(algoIndex: Int, resultsJson: String): String? {
        // Bypass the extension.
        if (algoIndex == 0) {
            return null
        }

        val list = Util.INDIA_PROPERTY_CARRIER_VALUES

        val requestJson = JSONObject()

        // Only the first element of the results array is used to plan the bracket.
        val inputResult = JsonUtils.parse("results", JSONTokener(resultsJson).nextValue()
                as JSONObject, 0) as JSONObject?
        if (inputResult == null) {
            Log.e(TAG, "Unable to parse input result")
            return null
        }

        // The first value becomes analogGain for each frame request, while the second feeds
        // getExpValueHdr as captureGain.
        val (sensitivity, gain) = ExposureBracketUtil.getIsoToGain(inputResult, characteristics)
        val captureGain = gain.toFloat()
        val analogGain = sensitivity.toFloat()

        var sampleExp = ExposureBracketUtil.ExposureInfo()
        var referenceExp = ExposureBracketUtil.ExposureInfo()
        // sampleExp and referenceExp are filled in place; a false return aborts the whole request.
        if (!ExposureBracketUtil.getExpValueHdr(inputResult, characteristics, captureGain, sampleExp, referenceExp)) {
            Log.e(TAG, "unable to retrieve exposure values")
            return null
        }

        val target_illmination = ExposureBracketUtil.getLux(mSensorName, inputResult)

        val eV_list = mutableListOf<Double>()
        val evLuxTable = JsonUtils.parse("frame-ev-on-lux", filterConfig, jsonIndex) as JSONArray?
        if (evLuxTable == null) {
            Log.e(TAG, "EV Lux table not found in config")
            return null
        }
        // The first entry whose lux is at or below the target wins, so for a table with lux 100,
        // 10, 0 and a target of 50, entry 100 fails and entry 10 is chosen. With a target of 5 and
        // a table of 100, 10, no threshold is met and the last entry is used.
        loop@ for (luxIndex in 0 until evLuxTable.length()) {
            val eV = evLuxTable.get(luxIndex) as JSONObject
            // An entry without lux aborts request building rather than being skipped.
            val lux = JsonUtils.parse("lux", eV, -1) as Double? ?: return null
            // the last entry is used when no lux threshold is reached
            if (target_illmination >= lux || luxIndex == evLuxTable.length() - 1) {
                val eVs = JsonUtils.parse("ev", eV, -1) as JSONArray? ?: return null
                for (index in 0 until eVs.length()) {
                    eV_list.add(eVs.getDouble(index))
                }
                break@loop
            }
        }

        val expCurve = JsonUtils.parse("exp-curve-anchors", filterConfig, jsonIndex) as JSONObject?
        val gainAnchor = JsonUtils.parseDoubleArray("gains", expCurve, -1)
        val expAnchor = JsonUtils.parseDoubleArray("exposures", expCurve, -1)
        // Gains and exposures are paired by index into curve anchors, so unequal lengths cannot
        // form anchors.
        if (gainAnchor.size != expAnchor.size) {
            Log.e(TAG, "exp-curve-anchors list sizes don't match")
            return null
        }

        val expCurveAnchors : MutableList<ExposureBracketUtil.ExposureInfo> = mutableListOf()
        for (idx in gainAnchor.indices) {
            expCurveAnchors.add(ExposureBracketUtil.ExposureInfo(gainAnchor[idx], expAnchor[idx]))
        }

        val antibandingStrategy = ExposureBracketUtil.getAntibandingStrategy(inputResult)

        val requests = JSONArray()

        // per requested frame AE request will go through this loop.
        for (frameEv in eV_list) {
            val request = JSONObject()
            val exposure = ExposureBracketUtil.ExposureInfo()
            ExposureBracketUtil.calcExposureAtEv(expCurveAnchors, sampleExp, referenceExp, frameEv,
                    antibandingStrategy, exposure)
            ExposureBracketUtil.constructBracketingRequest(request, exposure, analogGain)
            JsonUtils.buildJsonRequest(request, CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY)
            JsonUtils.buildJsonRequest(request, CaptureRequest.NOISE_REDUCTION_MODE,
                    CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY)
            // Locking AWB keeps white balance from changing between the bracketed frames.
            JsonUtils.buildJsonRequest(request, CaptureRequest.CONTROL_AWB_LOCK, true)
            ExposureBracketUtil.setFastCaptureIfAvailable(request, characteristics)
            requests.put(request)
        }
        requestJson.put("requests", requests)
        return requestJson.toString()
    }

    override fun configureStream(surface: Surface, algoIndex: Int): Surface? {
        // Bypass the extension.
        if (algoIndex == 0) {
            return null
        }

        // Only a successful initialize sets a non-zero id, so it must come before stream setup.
        if (jniClientId == 0L) {
            Log.e(TAG, "client id is invalid")
            return null
        }

        val config = McfCameraXConfig(jsonConfig)
        // The config is cached before swapChroma is read at class level.
        config.cacheConfig()

        val swapChroma = McfCameraXConfig.swapChroma
        val alignment = AlignmentConfigFactory.fromConfigs(jsonConfig).alignment
        // The native stream is sized for inputFrameCount frames, the same count processStream
        // checks against.
        return ExtensionEngine.configureCaptureStreamNative(jniClientId, null, inputFrameCount, surface,
                alignment, swapChroma)
    }

    override fun deinitialize(algoIndex: Int) {
        // Bypass the extension.
        if (algoIndex == 0) {
            return
        }

        if (jniClientId == 0L) {
            return
        }

        ExtensionEngine.deinitializeNative(jniClientId)
        // Resetting to 0 makes a repeated deinitialize a no-op and keeps initialize from releasing
        // a freed client.
        jniClientId = 0
    }

    override fun getExtensionConfig(): String {
        val extensionConfig = JSONObject()
        extensionConfig.put("previewResultCount", 1)
        // This is 0 if isSupported has not run yet.
        extensionConfig.put("captureRequestCount", inputFrameCount)

        val faceDetectionModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES)
        val previewCaptureRequests = JSONObject()
        val cameraRequests = JSONArray()
        val cameraRequest = JSONObject()
        if (faceDetectionModes != null) {
            // use the last available face detection mode
            val detectMode = faceDetectionModes.last()
            JsonUtils.buildJsonRequest(cameraRequest, CaptureRequest.STATISTICS_FACE_DETECT_MODE, detectMode)
        }
        // The request is added even when no face detection modes exist, leaving one empty request.
        cameraRequests.put(cameraRequest)
        previewCaptureRequests.put("requests", cameraRequests)
        // previewCaptureRequests is stored as a JSON string, while previewResultsOfInterest below
        // is stored as an array.
        extensionConfig.put("previewCaptureRequests", previewCaptureRequests.toString())

        // The listed keys cover exposure, sensitivity, antibanding, flicker and lux values from
        // preview results.
        val previewResultsOfInterest = JSONArray()
        JsonUtils.buildJsonResult(previewResultsOfInterest, CaptureResult.SENSOR_EXPOSURE_TIME, 1L)
        JsonUtils.buildJsonResult(previewResultsOfInterest, CaptureResult.SENSOR_FRAME_DURATION, 1L)
        JsonUtils.buildJsonResult(previewResultsOfInterest, CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST, 1)
        JsonUtils.buildJsonResult(previewResultsOfInterest, CaptureResult.SENSOR_SENSITIVITY, 1)
        JsonUtils.buildJsonResult(previewResultsOfInterest, CaptureResult.CONTROL_AE_ANTIBANDING_MODE, 1)
        JsonUtils.buildJsonResult(previewResultsOfInterest, CaptureResult.STATISTICS_SCENE_FLICKER, 1)
        JsonUtils.buildJsonResult(previewResultsOfInterest, McfCustomKeyHelper.ANTIBANDING_SUBMODE_KEY, 1.toByte())
        JsonUtils.buildJsonResult(previewResultsOfInterest, McfCustomKeyHelper.ISO100_GAIN_KEY, 1f)
        JsonUtils.buildJsonResult(previewResultsOfInterest, McfCustomKeyHelper.LUX_STD_KEY, 1f)
        JsonUtils.buildJsonResult(previewResultsOfInterest, McfCustomKeyHelper.LUX_IDX_KEY, 1f)
        extensionConfig.put("previewResultsOfInterest", previewResultsOfInterest)
        return extensionConfig.toString()
    }

    override fun initialize(algoIndex: Int): Boolean {
        // Bypass the extension.
        if (algoIndex == 0) {
            return true
        }

        // Calling initialize again releases the existing native client before a new one is
        // requested.
        if (jniClientId != 0L) {
            deinitialize(algoIndex)
        }
        // A zero id is treated as failure by the return below.
        jniClientId = ExtensionEngine.initializeNative("morpho-hdr")

        return jniClientId != 0L
    }

    override fun isSupported(): Boolean {
        val list = Util.INDIA_PROPERTY_CARRIER_VALUES
        // A jsonIndex of -1 means there is no config entry for this camera.
        if (jsonIndex == -1) {
            return false
        }

        val algoJson = JsonUtils.parse("VNR0-hdr", jsonConfig, -1) as JSONObject?
        if (algoJson == null) {
            Log.e(TAG, "Config missing for algo")
            return false
        }
        // Stored before the enable check, so algoConfig is set even when the algorithm is
        // disabled.
        algoConfig = algoJson

        // Only an explicit true enables the algorithm; a missing value or false reports no
        // support.
        if (JsonUtils.parse("enable", algoJson, jsonIndex) as Boolean? != true) {
            return false
        }

        // The filter config comes from the "hdr" object nested under "state-machine".
        val filterJson = JsonUtils.parse("hdr",
                JsonUtils.parse("state-machine", jsonConfig, -1) as JSONObject?, -1) as JSONObject?
        if (filterJson == null) {
            Log.e(TAG, "SM config missing for algo")
            return false
        }
        filterConfig = filterJson

        var numFrames = 0

        // For example, EV lists of lengths 3, 5 and 4 give inputFrameCount 5; a missing table
        // leaves it at 0.
        val frameEvs = JsonUtils.parse("frame-ev-on-lux", filterJson, jsonIndex) as JSONArray?
        if (frameEvs != null) {
            for (index in 0 until frameEvs.length()) {
                // Entries without an ev array are skipped here, whereas buildRequest aborts on
                // them.
                val base = JsonUtils.parse("ev", frameEvs.get(index) as JSONObject, -1) as JSONArray? ?: continue
                if (numFrames < base.length()) {
                    numFrames = base.length()
                }
            }
        }

        inputFrameCount = numFrames

        return true
    }

    override fun processStream(algoIndex: Int, resultsJson: String):Boolean {
        // Bypass the extension.
        if (algoIndex == 0) {
            return true
        }

        if (jniClientId == 0L) {
            Log.e(TAG, "client id is invalid")
            return false
        }
        val inputParent = JSONTokener(resultsJson).nextValue() as JSONObject

        // Unlike buildRequest, the whole results array is taken, one element per captured frame.
        val inputResults = JsonUtils.parse("results", inputParent, -1) as JSONArray?
        if (inputResults == null) {
            Log.e(TAG, "Unable to parse input results")
            return false
        }
        // The native stream is sized for inputFrameCount frames, so a burst with more frames than
        // that is rejected before it reaches native code.
        if (inputResults.length() > inputFrameCount) {
            Log.e(TAG, "Input count(${inputResults.length()} not matching requested count $inputFrameCount")
            return false
        }

        val outParent = JSONObject()

        val reqs = JSONObject()

        // Each native parameter takes its value from the config key named alongside it, read at
        // jsonIndex.
        reqs.put("ghost_det_sen_level", JsonUtils.parse("ghostSenLel", algoConfig, jsonIndex))
        reqs.put("ghost_rate_thres", JsonUtils.parse("ghostRate_threadhold", algoConfig, jsonIndex))
        reqs.put("contrast_level", JsonUtils.parse("contract_level", algoConfig, jsonIndex))
        // dr_check_params is always sent as 0, not read from config.
        reqs.put("dr_check_params", 0)
        reqs.put("saturation_level", JsonUtils.parse("saturation_level", algoConfig, jsonIndex))
        reqs.put("ghost_rem_strength_level", JsonUtils.parse("ghost_rem_strength_level", algoConfig, jsonIndex))
        reqs.put("rel_rect_rate_thres", JsonUtils.parse("rel_rect_rate_thres", algoConfig, jsonIndex))
        reqs.put("shrink_ratio", JsonUtils.parse("shrink_ratio", algoConfig, jsonIndex))
        reqs.put("frameDump", JsonUtils.parse("frame_dump", algoConfig, jsonIndex))

        outParent.put("in-params", reqs)

        // The actual frame count is passed, which may be fewer than inputFrameCount.
        return ExtensionEngine.processNative(jniClientId, outParent.toString(), true, inputResults.length())
    }
}
