/*
 * Turns camera metadata and a JSON configuration into a multi-frame exposure bracket and passes
 * the captured frames to a native processing client. isSupported must run first: it loads
 * algoConfig, filterConfig and maxInputFrameCount, and later methods read them. For each bracket,
 * buildRequest reads the latest preview results to set luxAverage, gainTotal and evSteps. It then
 * maps every EV step onto an exposure curve and emits one capture request per step. processStream
 * later sends those same stored values, with the captured results, to the native client.
 * initialize, configureStream and processStream all depend on a non-zero jniClientId, and
 * operating mode 0 turns each method into a no-op.
 */
package com.motorola.camera.camerax_extensions

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.util.Log
import android.view.Surface

import com.motorola.camera.mcf.McfCustomKeyHelper

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToLong

/**
 * Holds one native client handle and the per-capture state computed in buildRequest; that state
 * stays until the next buildRequest call overwrites it.
 */
class ArcsoftSuperPortraitExtension(
    private val jsonIndex: Int,
    private val jsonConfig: JSONObject,
    private val characteristics: CameraCharacteristics
) : Extension {
    /**
     * TAG is the simple class name and prefixes every log line written here.
     */
    companion object {
        val TAG = ArcsoftSuperPortraitExtension::class.simpleName
    }

    /**
     * Handle from ExtensionEngine.initializeNative; zero means no client exists, and deinitialize
     * resets it to zero after releasing it.
     */
    private var jniClientId: Long = 0
    /**
     * algoConfig and filterConfig are lateinit and are assigned only by a successful isSupported;
     * reading them before that throws.
     */
    private lateinit var algoConfig: JSONObject
    private lateinit var filterConfig: JSONObject
    /**
     * EV offsets chosen for the current lux level in buildRequest; processStream compares the
     * result count with its size and sends it as frameEv.
     */
    private var evSteps: ArrayList<Double>? = null
    private var maxInputFrameCount: Int = 0
    /**
     * gainTotal and luxAverage start negative and are refreshed by every buildRequest; a negative
     * value from the helpers aborts the request.
     */
    private var gainTotal: Double = -1.0
    private var luxAverage: Float = -1f
    /**
     * Sensor name read from a vendor characteristic key and passed to the lux helper; it may be
     * null.
     */
    private val mSensorName = characteristics.get(McfCustomKeyHelper.SENSOR_INFO_NAME_KEY) as String?

    override fun isSupported(): Boolean {
        // An index of -1 disables the extension before any JSON is read.
        if (jsonIndex == -1) { return false }
        val algoConfig = JsonUtils.parse(
            "AR-superportrait",
            jsonConfig,
            -1
        ) as JSONObject?
        if (algoConfig == null) {
            Log.e(TAG, "Config missing for algo")
            return false
        }
        this.algoConfig = algoConfig
        // The algorithm needs an explicit enable of true, while extension-enable only blocks it
        // when it is explicitly false, so a missing value counts as allowed.
        val algoIsEnabled = JsonUtils.parse("enable", algoConfig, jsonIndex) as Boolean?
        val extensionIsEnabled = JsonUtils.parse("extension-enable", this.algoConfig, jsonIndex) as Boolean?
        if (algoIsEnabled != true || extensionIsEnabled == false) {
            return false
        }
        val stateMachineConfig = JsonUtils.parse("state-machine", jsonConfig, -1) as JSONObject?
        val filterConfig = JsonUtils.parse(
            "super-portrait",
            stateMachineConfig,
            -1
        ) as JSONObject?
        if (filterConfig == null) {
            Log.e(TAG, "SM config missing for algo")
            return false
        }
        this.filterConfig = filterConfig
        // The configured frame count becomes captureRequestCount in getExtensionConfig and the
        // frame count for configureStream.
        val inputFrameCount = JsonUtils.parse(
            "frames-required",
            filterConfig,
            jsonIndex
        )
        if (inputFrameCount == null) {
            Log.e(TAG, "Unable to determine input frames")
            return false
        }
        // The value is cast straight to Int, so a non-integer JSON value throws here rather than
        // returning false.
        maxInputFrameCount = inputFrameCount as Int
        return true
    }

    /**
     * Mode 0 reports success without creating a native client. Any other mode first releases an
     * existing client, because otherwise the old handle would be overwritten and never passed to
     * deinitializeNative.
     */
    override fun initialize(operatingMode: Int): Boolean {
        if (operatingMode == 0) {
            return true
        }
        if (jniClientId != 0L) {
            deinitialize(operatingMode)
        }
        jniClientId = ExtensionEngine.initializeNative("as-superportrait")
        return (jniClientId != 0L)
    }

    /**
     * Does nothing in mode 0 or when no client exists, so calling it twice is harmless.
     */
    override fun deinitialize(operatingMode: Int) {
        if (operatingMode == 0 || jniClientId == 0L) {
            return
        }
        ExtensionEngine.deinitializeNative(jniClientId)
        jniClientId = 0L
    }

    /**
     * Describes the preview stream: three preview results are requested for buildRequest's input,
     * and the bracket size comes from maxInputFrameCount.
     */
    @Throws(JSONException::class)
    override fun getExtensionConfig(): String? {
        val extConfig = JSONObject()
        extConfig.put("previewResultCount", 3)
        extConfig.put("captureRequestCount", maxInputFrameCount)
        val previewRequestContainer = JSONObject()
        val previewRequests = JSONArray()
        val previewRequest = JSONObject()
        // When face detection modes exist, the last entry of the array is requested; the same
        // choice is repeated for each capture in buildRequest.
        characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES)
            ?.let {
                JsonUtils.buildJsonRequest(
                    previewRequest,
                    CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                    it.last()
                )
            }
        JsonUtils.buildJsonRequest(
            previewRequest,
            CaptureRequest.CONTROL_AE_MODE,
            CaptureRequest.CONTROL_AE_MODE_ON
        )
        JsonUtils.buildJsonRequest(
            previewRequest,
            CaptureRequest.CONTROL_AWB_MODE,
            CaptureRequest.CONTROL_AWB_MODE_AUTO
        )
        JsonUtils.buildJsonRequest(
            previewRequest,
            CaptureRequest.CONTROL_AF_MODE,
            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
        )
        JsonUtils.buildJsonRequest(previewRequest, McfCustomKeyHelper.ISMOTCAMERA_KEY, 1)
        previewRequests.put(previewRequest)
        previewRequestContainer.put("requests", previewRequests)
        extConfig.put("previewCaptureRequests", previewRequestContainer.toString())
        // Each result key is paired with a sample value of that key's type (Long, Int, Byte or
        // Float), not with a setting to apply.
        val previewResultsOfInterest = JSONArray()
        JsonUtils.buildJsonResult(
            previewResultsOfInterest,
            CaptureResult.SENSOR_EXPOSURE_TIME,
            1L
        )
        JsonUtils.buildJsonResult(
            previewResultsOfInterest,
            CaptureResult.SENSOR_FRAME_DURATION,
            1L
        )
        JsonUtils.buildJsonResult(
            previewResultsOfInterest,
            CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST,
            1
        )
        JsonUtils.buildJsonResult(previewResultsOfInterest, CaptureResult.SENSOR_SENSITIVITY, 1)
        JsonUtils.buildJsonResult(
            previewResultsOfInterest,
            CaptureResult.CONTROL_AE_ANTIBANDING_MODE,
            1
        )
        JsonUtils.buildJsonResult(
            previewResultsOfInterest,
            CaptureResult.STATISTICS_SCENE_FLICKER,
            1
        )
        JsonUtils.buildJsonResult(previewResultsOfInterest, McfCustomKeyHelper.ANTIBANDING_SUBMODE_KEY, 1.toByte())
        JsonUtils.buildJsonResult(previewResultsOfInterest, McfCustomKeyHelper.ISO100_GAIN_KEY, 1.0f)
        JsonUtils.buildJsonResult(previewResultsOfInterest, McfCustomKeyHelper.LUX_STD_KEY, 1.0f)
        JsonUtils.buildJsonResult(previewResultsOfInterest, McfCustomKeyHelper.LUX_IDX_KEY, 1.0f)
        JsonUtils.buildJsonResult(previewResultsOfInterest, McfCustomKeyHelper.MOT_ADRC_GAIN_KEY, 1.0f)
        extConfig.put("previewResultsOfInterest", previewResultsOfInterest)
        return extConfig.toString()
    }

    /**
     * Returns a JSON string of capture requests, one per EV step, or null on any parse, exposure
     * or configuration failure.
     */
    override fun buildRequest(operatingMode: Int, metaDataString: String?): String? {
        if (operatingMode == 0) {
            return null
        }

        val requests = JSONObject()

        // Index 0 of the results array is treated as the newest frame, and the whole list feeds
        // the lux helper.
        val resultArrays = JSONTokener(metaDataString).nextValue() as JSONObject
        val listResults = JsonUtils.parse("results", resultArrays, -1) as JSONArray?
        if (listResults == null || listResults.length() < 1) {
            Log.e(TAG, "Unable to parse input result")
            return null
        }
        val latestResult = listResults[0] as JSONObject
        luxAverage = ExposureBracketUtil.getRecentFramesAverageLux(mSensorName, listResults)
        gainTotal = ExposureBracketUtil.getCurrentGain(latestResult, characteristics)
        if (luxAverage < 0 || gainTotal < 0) {
            Log.e(TAG, "Lux (${luxAverage}) or gain (${gainTotal}) calculation failed")
            return null
        }

        // gainBase is later passed to every bracketing request; gainCurve is passed to
        // getExpValue, which fills baseGain (the current exposure) and detailsEv05 (the gain,
        // boost and exposure ceilings used below).
        val (gainBase, gainCurve) = ExposureBracketUtil.getIsoToGain(latestResult, characteristics)
        var gEv = gainCurve.toFloat()
        val baseGain = ExposureBracketUtil.ExposureInfo()
        val detailsEv05 = ExposureBracketUtil.ExposureInfo()
        if (!ExposureBracketUtil.getExpValue(latestResult, characteristics, gEv, baseGain, detailsEv05)) {
            Log.e(TAG, "unable to retrieve exposure values")
            return null
        }

        val faceDetectModes = characteristics.get(
            CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES
        )

        // The cast is non-null, so sp-special-chromatix must be present in the filter config.
        val special =
            JsonUtils.parse("sp-special-chromatix", filterConfig, jsonIndex) as Boolean
        val antibandingMode = ExposureBracketUtil.getAntibandingStrategy(latestResult)
        val frameEv = ArrayList<ExposureBracketUtil.ExposureInfo>(maxInputFrameCount)

        val dynamicParams =
            (JsonUtils.parse("params-dynamic", filterConfig, -1) as JSONArray?)
                ?.get(0) as JSONArray?
        var configurationValid = false
        if (dynamicParams != null) {
            var evStepFound = false
            evSteps = null
            var lxMax = 0.0
            var lxStepId = 0
            // A step is selected when lux-out <= luxAverage < lux-in. For example, with lux-in 50
            // and lux-out 10, a lux of 30 selects that step, while a lux of 50 or 5 skips it.
            for (stepId in 0 until dynamicParams.length()) {
                val dynParams = dynamicParams[stepId] as JSONObject
                val thsIn = JsonUtils.parse("lux-in", dynParams, jsonIndex) as Double?
                val thsOut = JsonUtils.parse("lux-out", dynParams, jsonIndex) as Double?
                if (thsIn == null || thsOut == null || !(luxAverage < thsIn) || !(luxAverage >= thsOut)) {
                    // Remember the step with the highest lux-in as fallback
                    if (thsIn != null && thsIn > lxMax) {
                        lxMax = thsIn
                        lxStepId = stepId
                    }
                    continue
                }
                evStepFound = true
                evSteps = JsonUtils.parseDoubleArray("frame-ev-step", dynParams, jsonIndex)
                break
            }
            // With no matching band, the step with the largest positive lux-in is used. If no
            // lux-in is above zero, lxStepId stays 0 and the first step is used.
            if (!evStepFound) {
                evSteps = JsonUtils.parseDoubleArray(
                    "frame-ev-step",
                    dynamicParams[lxStepId] as JSONObject,
                    jsonIndex
                )
            }

            val isoOnly = JsonUtils.parse(
                "ISP-digital-gain-only",
                filterConfig,
                jsonIndex
            ) as Boolean
            val algoParams = JsonUtils.parse("exp-curve-anchors", filterConfig, jsonIndex) as JSONObject?
            val anchorGains = JsonUtils.parseDoubleArray("gains", algoParams, -1)
            val anchorExps = JsonUtils.parseDoubleArray("exposures", algoParams, -1)
            // A size mismatch only logs; frameEv stays empty, so configurationValid remains false
            // and no requests are built.
            if (anchorGains.size != anchorExps.size) {
                Log.e(TAG, "exp-curve-anchors list sizes don't match")
            } else {
                val curve = ArrayList<ExposureBracketUtil.ExposureInfo>(anchorGains.size)
                for (i in anchorGains.indices) {
                    curve.add(ExposureBracketUtil.ExposureInfo(
                        anchorGains[i].toDouble(), anchorExps[i].toDouble()))
                }
                if (evSteps != null) {
                    for (i in evSteps!!.indices) {
                        val dest = ExposureBracketUtil.ExposureInfo()
                        val ev = 2.0.pow(evSteps!![i].toDouble())
                        // Target exposure product for this frame. For example, gain 2, boost 1,
                        // 1e7 ns and step -1 (factor 0.5) give 1e7.
                        val benchmarkEV = baseGain.gain * baseGain.boost * baseGain.expTimeNs * ev
                        // Linear search in exposure curve
                        var curveIdx = curve.size
                        var curveGain: Double
                        var curveExp: Double
                        if (benchmarkEV <= 0.0) {
                            curveGain = curve[0].gain
                            curveExp = curve[0].expTimeNs
                        } else {
                            curveGain = curve[curveIdx - 1].gain
                            curveExp = curve[curveIdx - 1].expTimeNs
                            var curvePointFound = false
                            var curveCurrIdx = 1
                            while (!curvePointFound && curveCurrIdx < curveIdx) {
                                // Finds the first anchor whose gain times exposure reaches the
                                // target. With anchors (1,1e6), (4,1e7), (4,3e7) and a target of
                                // 6e7, index 2 matches; its gain equals the previous one, so gain
                                // stays 4 and exposure becomes 1.5e7.
                                if (benchmarkEV <= curve[curveCurrIdx].gain * curve[curveCurrIdx].expTimeNs) {
                                    val prevG = curve[curveCurrIdx - 1].gain
                                    val currG = curve[curveCurrIdx].gain
                                    if (abs(prevG - currG) < 0.0004) {                // gain is possibly capped, increase exposure instead
                                        curveGain = curve[curveCurrIdx].gain
                                        curveExp = benchmarkEV / curveGain
                                    } else {
                                        curveExp = curve[curveCurrIdx].expTimeNs
                                        curveGain = benchmarkEV / curveExp
                                    }
                                    curvePointFound = true
                                }
                                curveCurrIdx++
                            }
                            // A target above every anchor keeps the last anchor's gain and
                            // stretches exposure to reach it.
                            if (!curvePointFound) {
                                curveGain = curve[curveIdx - 1].gain
                                curveExp = benchmarkEV / curveGain
                            }
                        }

                        // curveIdx now points at the last anchor, whose gain is the upper limit
                        // for the exposure-cap step below.
                        curveIdx--
                        var maxGain = curve[curveIdx].gain

                        // Avoid possible overdrive situations
                        val maxDigitalGain = detailsEv05.gain * detailsEv05.boost
                        if (maxGain > maxDigitalGain) maxGain = maxDigitalGain
                        if (curveGain > maxDigitalGain) {
                            curveExp = benchmarkEV / maxDigitalGain
                            curveGain = maxDigitalGain
                        }

                        // Anti-banding adjustments
                        if (antibandingMode != 1) {
                            val divider = if (antibandingMode == 2) {
                                1e7        // 10 ms value for 100 Hz flicker
                            } else {
                                1e9 / 120  // 8.33333 ms for 120 Hz flicker
                            }
                            if (curveExp > divider) {
                                // Exposure is rounded to a whole number of flicker periods. For
                                // example, 23e6 ns with a 1e7 divider rounds to 2 periods, or 20e6
                                // ns, before the one-period corrections.
                                val divisions = (curveExp / divider).roundToLong()
                                curveExp = divider * divisions
                                if (curveExp - 5e3 > benchmarkEV) {
                                    curveExp -= divider
                                } else {
                                    // If the rounded exposure, even at maxGain, cannot reach the
                                    // target, one more period is added; gain is then recomputed
                                    // from the final exposure.
                                    if ((curveExp + 5e3) * maxGain < benchmarkEV) {
                                        curveExp += divider
                                    }
                                }
                                curveGain = benchmarkEV / curveExp
                            }
                        }

                        // Gain above the sensor gain is split into sensor gain and digital boost
                        var curveBoost: Double
                        // For example, with a sensor cap of 8 and a boost cap of 2, a needed gain
                        // of 12 becomes gain 8 and boost 1.5. With ISP-digital-gain-only, the
                        // reported gain becomes 12 instead.
                        if (curveGain > detailsEv05.gain) {
                            var targetIso = detailsEv05.gain
                            // Needed gain exceeds the maximum digital gain: use full boost and adapt exposure
                            if (curveGain > maxDigitalGain) {
                                curveBoost = detailsEv05.boost
                                curveExp = benchmarkEV / (targetIso * curveBoost)
                            } else {
                                curveBoost = curveGain / detailsEv05.gain
                            }
                            if (isoOnly) { targetIso *= curveBoost }
                            curveGain = targetIso
                        } else {
                            curveBoost = 1.0
                        }

                        if (curveGain < 1.0) { curveGain = 1.0 } // minimum gain is 1.0

                        // Cap exposure time, moving the excess into gain
                        if (curveExp > detailsEv05.expTimeNs) {
                            // Exposure above the cap is converted into proportionally more gain.
                            // For example, 80 ms at a 40 ms cap doubles the gain. The result is
                            // then limited to the clamped gain ceiling, with boost recomputed
                            // relative to the sensor cap.
                            var totalGain = curveGain * curveExp / detailsEv05.expTimeNs
                            // Without isoOnly, curveGain excludes the boost, so the boost is
                            // multiplied back in before capping against maxGain.
                            if (!isoOnly) { totalGain *= curveBoost }
                            if (totalGain > maxGain) { totalGain = maxGain }
                            if (totalGain > detailsEv05.gain) {
                                curveBoost = totalGain / detailsEv05.gain
                                curveGain = if (isoOnly) totalGain else detailsEv05.gain
                            } else {
                                curveBoost = 1.0
                                curveGain = totalGain
                            }
                            curveExp = detailsEv05.expTimeNs
                        }
                        // Every EV step yields exactly one entry, so frameEv has the same size as
                        // evSteps.
                        dest.gain = curveGain
                        dest.boost = curveBoost
                        dest.expTimeNs = curveExp
                        frameEv.add(dest)
                    }
                }
                configurationValid = !frameEv.isEmpty()
                if (!configurationValid) {
                    Log.e(TAG, "no EV compensation configured")
                }
            }
        } else {
            Log.e(TAG, "dynamic params not found")
        }

        if (configurationValid) {
            // Only an input_frame_postprocess value of 1 selects high-quality edge and noise
            // reduction; any other value, including a missing one, selects the zero-shutter-lag
            // modes.
            val postProcess =
                JsonUtils.parse(
                    "input_frame_postprocess",
                    filterConfig,
                    jsonIndex
                )

            val requestArray = JSONArray()
            for (frame in frameEv.indices) {
                val request = JSONObject()

                val bracket = frameEv[frame]
                ExposureBracketUtil.constructBracketingRequest(
                    request,
                    bracket,
                    gainBase.toFloat()
                )
                if (postProcess == 1) {
                    JsonUtils.buildJsonRequest(
                        request,
                        CaptureRequest.EDGE_MODE,
                        CaptureRequest.EDGE_MODE_HIGH_QUALITY
                    )
                    JsonUtils.buildJsonRequest(
                        request,
                        CaptureRequest.NOISE_REDUCTION_MODE,
                        CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY
                    )
                } else {
                    JsonUtils.buildJsonRequest(
                        request,
                        CaptureRequest.EDGE_MODE,
                        CaptureRequest.EDGE_MODE_ZERO_SHUTTER_LAG
                    )
                    JsonUtils.buildJsonRequest(
                        request,
                        CaptureRequest.NOISE_REDUCTION_MODE,
                        CaptureRequest.NOISE_REDUCTION_MODE_ZERO_SHUTTER_LAG
                    )
                }
                // AWB is locked on every bracket frame, so all frames share one white balance
                // while only exposure varies.
                JsonUtils.buildJsonRequest(
                    request,
                    CaptureRequest.CONTROL_AWB_LOCK,
                    true
                )
                ExposureBracketUtil.setFastCaptureIfAvailable(request, characteristics)
                if (faceDetectModes != null) {
                    JsonUtils.buildJsonRequest(
                        request,
                        CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                        faceDetectModes.last()
                    )
                }
                // The special chromatix path adds a scene-mode override and the vendor camera flag
                // to every frame.
                if (special) {
                    JsonUtils.buildJsonRequest(
                        request,
                        CaptureRequest.CONTROL_MODE,
                        CaptureRequest.CONTROL_MODE_USE_SCENE_MODE
                    )
                    JsonUtils.buildJsonRequest(
                        request,
                        CaptureRequest.CONTROL_SCENE_MODE,
                        103
                    )
                    JsonUtils.buildJsonRequest(
                        request,
                        McfCustomKeyHelper.ISMOTCAMERA_KEY,
                        1
                    )
                }
                requestArray.put(request)
            }

            requests.put("requests", requestArray)
            val retReq = requests.toString()
            return retReq
        } else {
            Log.e(TAG, "dynamic exposure algo error")
        }
        return null
    }

    /**
     * Forwards the captured frames and the parameters stored by the last buildRequest to the
     * native client, so buildRequest must have run for this bracket.
     */
    override fun processStream(operatingMode: Int, resultString: String): Boolean {
        if (operatingMode == 0) {
            return true
        }
        if (jniClientId == 0L) {
            Log.e(TAG, "processStream client id is invalid")
            return false
        }

        val resultArrays = JSONTokener(resultString).nextValue() as JSONObject
        val listResults = JsonUtils.parse("results", resultArrays, -1) as JSONArray?
            ?: run {
                Log.e(TAG, "Unable to parse input results")
                return false
            }
        // A count mismatch is only logged; processing still continues with the number of results
        // actually received.
        if (listResults.length() != (evSteps?.size ?: -1)) {
            Log.e(TAG, "Input count(${listResults.length()} not matching requested count ${evSteps?.size}")
        }

        val inParams = JSONObject().apply {
            put("totalGain", gainTotal)
            put("curveBrightness", JsonUtils.parse("brightness", algoConfig, jsonIndex))
            put("curveContrast", JsonUtils.parse("contrast", algoConfig, jsonIndex))
            put("sharpness", JsonUtils.parse("sharpness", algoConfig, jsonIndex))
            put("deviceID", JsonUtils.parse("deviceID", algoConfig, jsonIndex))
            put("luxAvg", luxAverage)
            // frameEv and luxAvg come from the last buildRequest, so they describe the bracket
            // that was requested, not the frames received.
            put("frameEv", JSONArray(evSteps))
        }

        val request = JSONObject().apply {
            put("in-params", inParams)
        }
        return ExtensionEngine.processNative(
            jniClientId,
            request.toString(),
            true,
            listResults.length()
        )
    }

    /**
     * Needs a live client. It returns null in mode 0 or without a client, and otherwise returns
     * the surface created by the native engine.
     */
    override fun configureStream(surface: Surface?, operatingMode: Int): Surface? {
        if (operatingMode == 0) {
            return null
        }
        if (jniClientId == 0L) {
            Log.e(TAG, "configureStream client id is invalid")
            return null
        }

        // cacheConfig runs on this instance's config before the static swapChroma is read on the
        // next line.
        McfCameraXConfig(jsonConfig).cacheConfig()
        val swapChroma = McfCameraXConfig.swapChroma
        val alignment = DeviceSpecificAlignment.fromConfigs(jsonConfig).alignment

        // The capture stream is sized by maxInputFrameCount from isSupported, and the alignment
        // and chroma swap come from the same jsonConfig.
        return ExtensionEngine.configureCaptureStreamNative(
            jniClientId,
            null,
            maxInputFrameCount,
            surface,
            alignment,
            swapChroma
        )
    }
}
