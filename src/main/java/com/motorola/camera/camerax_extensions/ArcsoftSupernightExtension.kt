/*
 * Runs a multi-frame low-light capture through a native engine. It reads per-device tuning from a
 * JSON config, turns recent preview metadata into a bracket of per-frame exposure time and gain
 * requests, and passes the captured frames to the native library. isSupported must succeed before
 * the other methods, because it loads the two config objects and the frame count that they all
 * read. buildRequest stores the average lux and total gain that processStream later sends to the
 * native side, so it has to run before processStream.
 */
package com.motorola.camera.camerax_extensions

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.util.Log
import android.view.Surface

import com.motorola.camera.camerax_extensions.AlignmentConfigFactory
import com.motorola.camera.camerax_extensions.ExposureBracketUtil.ExposureInfo
import com.motorola.camera.mcf.McfCustomKeyHelper
import com.motorola.camera.shared.Util

import java.util.Collections

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * A jsonIndex of -1 makes isSupported return false. Any other value is passed to each per-entry
 * lookup in the algorithm and state-machine configs, while top-level keys are looked up with -1.
 */
internal class ArcsoftSupernightExtension(
    private val jsonIndex: Int,
    private val jsonConfig: JSONObject,
    private val characteristics: CameraCharacteristics
) : Extension {
    /**
     * Vendor sensor name, which is null when the key is absent; it is used only when averaging lux
     * over recent frames.
     */
    private val mSensorName = characteristics.get(McfCustomKeyHelper.SENSOR_INFO_NAME_KEY) as String?

    private var jniClientId = 0L
    /**
     * Set by isSupported from the "AR-supernight" object; being lateinit, any read before a
     * successful isSupported throws UninitializedPropertyAccessException.
     */
    private lateinit var algoConfig: JSONObject
    /**
     * Set by isSupported from "super-night" under "state-machine", with the same lateinit rule as
     * algoConfig.
     */
    private lateinit var filterConfig: JSONObject
    /**
     * Comes from "frames-required" and stays 0 until isSupported succeeds, so getExtensionConfig
     * called earlier asks for zero capture requests.
     */
    private var inputFrameCount: Int = 0
    /**
     * -1 marks "not yet computed"; it is written by buildRequest and read by processStream.
     */
    private var luxAverage : Float = -1f
    /**
     * Uses the same -1 sentinel as luxAverage, and the two are written together.
     */
    private var gainTotal : Double = -1.0

    /**
     * A resultCount of 0 is a no-op reported as success. Otherwise any existing native client is
     * released before a new one is made, so at most one handle is held, and the call succeeds only
     * on a nonzero handle.
     */
    override fun initialize(resultCount: Int): Boolean {
        if (resultCount == 0) {
            return true
        }

        // Without this release, the old handle would be overwritten and could no longer reach
        // deinitializeNative.
        if (jniClientId != 0L) {
            deinitialize(resultCount)
        }

        jniClientId = ExtensionEngine.initializeNative("as-supernight")

        return jniClientId != 0L
    }

    /**
     * Sends this batch's algorithm parameters to the native client and returns its result.
     */
    override fun processStream(resultCount: Int, resultsJson: String): Boolean {
        if (resultCount == 0) {
            return true
        }

        if (jniClientId == 0L) {
            Log.e(TAG, "processStream client id is invalid")
            return false
        }

        val inputJson = JSONTokener(resultsJson).nextValue() as JSONObject
        val results = JsonUtils.parse("results", inputJson, -1) as JSONArray?
        if (results == null) {
            Log.e(TAG, "Unable to parse input results")
            return false
        }

        // Processing goes on after this log, and the actual results.length() is what the native
        // call receives as the frame count.
        if (results.length() != inputFrameCount) {
            Log.e(TAG, "Input count(${results.length()} not matching requested count $inputFrameCount")
        }

        // luxAvg and totalGain come from the latest buildRequest; if it never ran, both are still
        // -1.
        val inputConfig = JSONObject()
        inputConfig.put("luxAvg", luxAverage)
        inputConfig.put("totalGain", gainTotal)
        inputConfig.put("curveBrightness", JsonUtils.parse("brightness", algoConfig, jsonIndex))
        inputConfig.put("curveContrast", JsonUtils.parse("contrast", algoConfig, jsonIndex))
        inputConfig.put("sharpness", JsonUtils.parse("sharpness", algoConfig, jsonIndex))
        inputConfig.put("deviceID", JsonUtils.parse("deviceID", algoConfig, jsonIndex))
        inputConfig.put("libName", JsonUtils.parse("lib-name", algoConfig, jsonIndex))
        // Back-facing lenses map to 0 and every other facing to 1; the !! throws when the
        // characteristic is missing.
        inputConfig.put("cameraID", if (characteristics.get(CameraCharacteristics.LENS_FACING)!! != CameraCharacteristics.LENS_FACING_BACK)
            1 else 0)
        inputConfig.put("frameEv", JsonUtils.parse("frame-ev-default", filterConfig, jsonIndex))
        inputConfig.put("memorySize",JsonUtils.parse("ram_memory_size", filterConfig, jsonIndex))

        val algoObject = JSONObject()
        algoObject.put("in-params", inputConfig)

        return ExtensionEngine.processNative(
            jniClientId,
            algoObject.toString(),
            true,
            results.length())
    }

    /**
     * Does nothing when resultCount is 0 or no client is held; otherwise it frees the client and
     * clears the handle, so a repeat call is a no-op.
     */
    override fun deinitialize(resultCount: Int) {
        if (resultCount == 0) {
            return
        }
        if (jniClientId == 0L) {
            return
        }

        ExtensionEngine.deinitializeNative(jniClientId)
        jniClientId = 0L
    }

    /**
     * Builds one capture request per frame-ev-step entry from preview results, returning null on
     * any parse or config error. It steps ISO in log space from the optimal exposure, scales by
     * lux, fits each frame to the flicker period and sensor limits, then reorders the frames.
     */
    override fun buildRequest(resultCount: Int, resultsJson: String): String? {
        if (resultCount == 0) {
            return null
        }

        val inputJson = JSONTokener(resultsJson).nextValue() as JSONObject
        val results = JsonUtils.parse("results", inputJson, -1) as JSONArray?
        if (results == null || results.length() < 1) {
            Log.e(TAG, "Unable to parse input result")
            return null
        }

        // The first array element is the one used for all gain and exposure lookups below.
        val lastResult: JSONObject = results.get(0) as JSONObject
        luxAverage = ExposureBracketUtil.getRecentFramesAverageLux(mSensorName, results)
        gainTotal = ExposureBracketUtil.getCurrentGain(lastResult, characteristics)

        // Both fields already hold the failed values when this returns null, so a later
        // processStream would forward them.
        if (luxAverage < 0.0 || gainTotal < 0.0) {
            Log.e(TAG,"Lux ($luxAverage) or gain ($gainTotal) calculation failed")
            return null
        }

        // The first value scales ISO into gain units; the second is passed to getExpValue and
        // multiplied into every frame's gain.
        val isoGainPair = ExposureBracketUtil.getIsoToGain(lastResult, characteristics)
        val isoToGain = isoGainPair.first.toFloat()
        val ispBoost = isoGainPair.second.toFloat()
        val lastOptimalExposure = ExposureInfo()
        val lastHighestExposure = ExposureInfo()

        // getExpValue fills both ExposureInfo objects in place: the optimal one anchors the ISO
        // ramp, and the highest one gives the time and gain limits.
        if (!ExposureBracketUtil.getExpValue(lastResult, characteristics, ispBoost,
                lastOptimalExposure, lastHighestExposure)) {
            Log.e(TAG, "unable to retrieve exposure values")
            return null
        }

        val faceDetectModes = characteristics[CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES]
        // These `as` casts throw if a key is missing or holds another type, unlike the size checks
        // below, which return null.
        val superNight = JsonUtils.parse("sn-special-chromatix", filterConfig, jsonIndex) as Boolean
        val antibandingMode = ExposureBracketUtil.getAntibandingStrategy(lastResult)
        val inputExpValues = ArrayList<ExposureInfo>(inputFrameCount)

        val postProcess = JsonUtils.parse("input_frame_postprocess",filterConfig, jsonIndex)
        val maxExpGainCap = JsonUtils.parse("max-exp-gain-cap", filterConfig, jsonIndex) as Boolean
        val isp_digitalGain_only = JsonUtils.parse("ISP-digital-gain-only", filterConfig, jsonIndex) as Boolean
        val expSuppressRatio = JsonUtils.parse("exp_suppress_ratio", filterConfig, jsonIndex) as Double
        val extrNightThres = JsonUtils.parse("extreme_night_thres", filterConfig, jsonIndex) as Double
        val maxISOCap = JsonUtils.parse("max_iso_cap", filterConfig, jsonIndex) as Int
        val expParamsA = JsonUtils.parseDoubleArray("frame-ev-step", filterConfig, jsonIndex)

        //extreme-night adaptive params
        val lux_exp_threshold_range = JsonUtils.parseDoubleArray("lux_exp_threshold_range", filterConfig, jsonIndex)
        val lux_exp_threshold_value = JsonUtils.parseDoubleArray("lux_exp_threshold_value", filterConfig, jsonIndex)
        val lux_exp_thres_value_normal = JsonUtils.parseDoubleArray("lux_exp_threshold_value_normal", filterConfig, jsonIndex)
        // Each range list is indexed in parallel with its value list, so their sizes must match.
        if (lux_exp_threshold_range.size != lux_exp_threshold_value.size) {
            Log.e(TAG, "lux_exp_threshold_range not match to lux_exp_threshold_value")
            Log.e(TAG, "dynamic exposure algo error")
            return null
        }
        val lux_iso_threshold_range = JsonUtils.parseDoubleArray("lux_iso_threshold_range", filterConfig, jsonIndex)
        val lux_iso_threshold_value = JsonUtils.parseDoubleArray("lux_iso_threshold_value", filterConfig, jsonIndex)
        val lux_iso_thres_value_normal = JsonUtils.parseDoubleArray("lux_iso_threshold_value_normal", filterConfig, jsonIndex)
        if (lux_iso_threshold_range.size != lux_iso_threshold_value.size) {
            Log.e(TAG, "lux_iso_threshold_range not match to lux_iso_threshold_value")
            Log.e(TAG, "dynamic exposure algo error")
            return null
        }
        // Half the number of steps, e.g. 8 entries give 4.0; it is used as the number of log-space
        // steps between ISO anchors.
        val threshold_a = expParamsA.size / 2.0
        val threshold_b = expParamsA.size / 2.0

        // Collections.binarySearch needs the range list sorted ascending. A hit gives its index; a
        // miss gives -(insertion point)-1, which inv() turns into the first entry above the lux.
        // Example: for ranges [1, 5, 10], lux 3 yields -2, then 1, so the second value is used.
        val index_of_exp_lower_range = Collections.binarySearch(lux_exp_threshold_range, luxAverage.toDouble())
        // The last() check keeps the insertion point inside the list; a lux above every range,
        // e.g. 12 for [1, 5, 10], gets a ratio of 1.0 instead.
        val exp_ratio = if (luxAverage <= lux_exp_threshold_range.last()) {
            if (index_of_exp_lower_range < 0 )
                lux_exp_threshold_value[(index_of_exp_lower_range).inv()]
            else
                lux_exp_threshold_value[index_of_exp_lower_range]
        } else
            1.0
        // Reuses the same index into the normal-scene list, which only frame 3 uses below.
        val exp_ratio_nrm = if (luxAverage <= lux_exp_threshold_range.last()) {
            if (index_of_exp_lower_range < 0) {
                lux_exp_thres_value_normal[(index_of_exp_lower_range).inv()]
            } else
                lux_exp_thres_value_normal[index_of_exp_lower_range]
        } else
            1.0

        // Same lookup as for exposure, over the ISO range and value lists.
        val index_of_iso_lower_range = Collections.binarySearch(lux_iso_threshold_range, luxAverage.toDouble())
        val iso_ratio = if (luxAverage <= lux_iso_threshold_range.last()) {
            if (index_of_iso_lower_range < 0)
                lux_iso_threshold_value[(index_of_iso_lower_range).inv()]
            else
                lux_iso_threshold_value[index_of_iso_lower_range]
        } else
            1.0
        val iso_ratio_nrm = if (luxAverage <= lux_iso_threshold_range.last()) {
            if (index_of_iso_lower_range < 0) {
                lux_iso_thres_value_normal[(index_of_iso_lower_range).inv()]
            } else
                lux_iso_thres_value_normal[index_of_iso_lower_range]
        } else
            1.0

        // Example: with isoToGain 1, optimal gain 4 and boost 2, dynamicIso_base is 8. With 8
        // steps, intervalA = ln 8 / 4 ≈ 0.52, and with a max ISO cap of 6400, intervalB = ln 800 /
        // 4 ≈ 1.67.
        val isoBase = 1.0 * isoToGain
        val dynamicIso_base = lastOptimalExposure.gain * isoToGain * lastOptimalExposure.boost
        val delta_1 = Math.log(dynamicIso_base) - Math.log(isoBase)
        val delta_2 = Math.log(maxISOCap.toDouble()) - Math.log(dynamicIso_base)
        val intervalA = delta_1 / threshold_a
        val intervalB = delta_2 / threshold_b
        // Every frame starts from the optimal exposure time; frames 0-3 climb from isoBase, and
        // later ones climb from dynamicIso_base toward max_iso_cap.
        for (i in 0 until expParamsA.size) {
            val frameEVData = ExposureInfo()
            val candidate_sn = expParamsA[i]
            val expand_ratio = expSuppressRatio.toFloat()
            val extr_night_thres = extrNightThres.toFloat()
            val maxISO = maxISOCap.toFloat().toDouble()
            var currentExp = lastOptimalExposure.expTimeNs.toDouble()
            var isoDiff = 0.0
            var baseIso = 0.0
            if (i < 4) {
                isoDiff = intervalA
                baseIso = isoBase
            } else{
                isoDiff = intervalB
                baseIso = dynamicIso_base
            }
            // Example: with isoBase 1 and intervalA ≈ 0.52, a step of 4 gives e^2.08 = 8 =
            // dynamicIso_base, and a step of 2 gives about 2.83.
            var isoValue = Math.exp(Math.log(baseIso) + candidate_sn * isoDiff)
            // At or below the extreme-night threshold, frames after 3 get both ratios, and frame 3
            // is rebuilt from dynamicIso_base with the normal ratios. Above it, only frames 0-2
            // are changed, with exposure divided by exp_suppress_ratio.
            if (luxAverage <= extr_night_thres){
                if (i > 3){
                    currentExp *= exp_ratio
                    isoValue *= iso_ratio
                }
                if (i == 3){
                    currentExp *= exp_ratio_nrm
                    isoValue = dynamicIso_base * iso_ratio_nrm
                }
            }else if (i < 3) {
                currentExp /= expand_ratio
            }
            // Caps exposure at 6.0e8 ns (0.6 s); the gain variable then holds the product of gain
            // and time that later steps try to keep.
            frameEVData.expTimeNs = if(currentExp > 6.0e8) 6.0e8 else currentExp
            frameEVData.gain = isoValue * ispBoost
            var gain = frameEVData.gain * frameEVData.expTimeNs
            // A gain above the highest gain times boost is clamped to that value, and time is
            // stretched to keep the product; this stretched time can exceed the 0.6 s cap.
            if (frameEVData.gain > lastHighestExposure.gain * lastHighestExposure.boost) {
                isoValue = lastHighestExposure.gain * lastHighestExposure.boost
                frameEVData.expTimeNs = gain / isoValue
                frameEVData.gain = isoValue
            }

            // Mode 1 skips this step, mode 2 uses a 10 ms period, and any other mode uses about
            // 8.33 ms. Example: 25 ms at 10 ms rounds up to 3 periods (30 ms), so gain 2 becomes
            // 50e6 / 30e6 ≈ 1.67.
            if (antibandingMode != 1) {
                val flickerPeriod = if (antibandingMode == 2)
                    1.0e7
                else
                    8.333333333333333e6

                if (frameEVData.expTimeNs > flickerPeriod) {
                    val numPeriods = Math.round(frameEVData.expTimeNs / flickerPeriod)
                    frameEVData.expTimeNs = numPeriods * flickerPeriod
                    // Rounding to a multiple of the flicker period changes the exposure time,
                    // so the gain is recomputed to keep the total exposure
                    if (frameEVData.expTimeNs - 5000 > gain) {
                        frameEVData.expTimeNs -= flickerPeriod
                    } else if ((frameEVData.expTimeNs + 5000) * (lastHighestExposure.gain * lastHighestExposure.boost) < gain) {
                        frameEVData.expTimeNs += flickerPeriod
                    }
                    frameEVData.gain = gain / frameEVData.expTimeNs
                }
            }

            // Once gain exceeds the highest sensor gain, the excess is split between sensor gain
            // and boost.
            if (frameEVData.gain > lastHighestExposure.gain) {
                if (maxExpGainCap) {
                    // If the exposure values is more than max supported exposure time
                    // then apply the increasing ISO beyond current linear ramp
                    if (frameEVData.expTimeNs > lastHighestExposure.expTimeNs) {
                        // Best case scenario given the max iso limit
                        gain = (frameEVData.gain * frameEVData.expTimeNs) / lastHighestExposure.expTimeNs
                        // Example: gain 10 over 200 ms with a 100 ms limit gives 20; with
                        // max_iso_cap 16, the part above 16 is dropped and boost becomes 16
                        // divided by the highest gain.
                        isoValue = if (gain > maxISO) maxISO else gain
                        frameEVData.expTimeNs = lastHighestExposure.expTimeNs
                        frameEVData.boost = isoValue / lastHighestExposure.gain
                    } else {
                        // When you come to this case, it means that exposure time is already less that the max supported value
                        if (frameEVData.gain > maxISO) {
                            // Now if the ISO is more and calculated ISO value is also more
                            val newExpValue = frameEVData.gain * frameEVData.expTimeNs
                            // Spreads the product over maxISO by lengthening time; the clamp to
                            // the highest time drops whatever does not fit.
                            frameEVData.expTimeNs = newExpValue / maxISO
                            if (frameEVData.expTimeNs > lastHighestExposure.expTimeNs) {
                                frameEVData.expTimeNs = lastHighestExposure.expTimeNs
                            }
                            frameEVData.boost = maxISO / lastHighestExposure.gain
                        } else {
                            frameEVData.boost = frameEVData.gain / lastHighestExposure.gain
                        }
                    }
                } else {
                    // Without the cap, boost absorbs the extra gain up to the highest boost;
                    // beyond that, time grows to keep the product.
                    if (frameEVData.gain <= lastHighestExposure.gain * lastHighestExposure.boost) {
                        frameEVData.boost = frameEVData.gain / lastHighestExposure.gain
                    } else {
                        frameEVData.boost = lastHighestExposure.boost
                        frameEVData.expTimeNs = gain / (lastHighestExposure.gain * lastHighestExposure.boost)
                    }
                }

                // With digital-only gain, the stored gain is the highest sensor gain times boost;
                // otherwise the sensor gain stays at the highest value and boost carries the rest.
                if (isp_digitalGain_only) {
                    frameEVData.gain = lastHighestExposure.gain * frameEVData.boost
                } else {
                    frameEVData.gain = lastHighestExposure.gain
                }
            } else {
                // At or below the highest sensor gain, no boost is applied.
                frameEVData.boost = 1.0
            }
            // Gain never goes below 1.0, whatever the ramp or ratios produced.
            frameEVData.gain = if (frameEVData.gain < 1.0) 1.0 else frameEVData.gain
            inputExpValues.add(frameEVData)
        }

        // This list is empty only when frame-ev-step is empty.
        if (inputExpValues.isEmpty()) {
            Log.e(TAG, "no EV compensation configured")
            Log.e(TAG, "dynamic exposure algo error")
            return null
        }

        // Move frame 3 to the front, keeping the order of the others
        for (i in 0 until 3) {
            // The rotation needs at least four frames, or it throws IndexOutOfBoundsException
            // before any request is built. Example: A B C D E becomes D A B C E.
            val temp: ExposureInfo = inputExpValues[i]
            inputExpValues[i] = inputExpValues[3]
            inputExpValues[3] = temp
        }

        val requests = JSONArray()
        // Requests follow the reordered list, so the former frame 3 becomes the first request.
        for (exp in 0 until inputExpValues.size) {
            val bracketRequest = JSONObject()
            ExposureBracketUtil.constructBracketingRequest(
                bracketRequest, inputExpValues[exp], isoToGain.toFloat())

            // Frame specific settings
            if (postProcess == 1){
                JsonUtils.buildJsonRequest(bracketRequest, CaptureRequest.EDGE_MODE, CameraMetadata.EDGE_MODE_HIGH_QUALITY)
                JsonUtils.buildJsonRequest(bracketRequest, CaptureRequest.NOISE_REDUCTION_MODE, CameraMetadata.NOISE_REDUCTION_MODE_HIGH_QUALITY)
            }else{
                JsonUtils.buildJsonRequest(bracketRequest,CaptureRequest.EDGE_MODE, CameraMetadata.EDGE_MODE_ZERO_SHUTTER_LAG)
                JsonUtils.buildJsonRequest(bracketRequest,CaptureRequest.NOISE_REDUCTION_MODE, CameraMetadata.NOISE_REDUCTION_MODE_ZERO_SHUTTER_LAG)
            }

            // AWB is locked on every frame, so all frames share one white balance.
            JsonUtils.buildJsonRequest(bracketRequest, CaptureRequest.CONTROL_AWB_LOCK, true)
            ExposureBracketUtil.setFastCaptureIfAvailable(bracketRequest, characteristics)

            // General settings
            if (faceDetectModes != null) {
                // Takes the last entry of the available face-detect modes, the same choice
                // getExtensionConfig makes for preview.
                JsonUtils.buildJsonRequest(bracketRequest, CaptureRequest.STATISTICS_FACE_DETECT_MODE, faceDetectModes.last())
            }
            if (superNight) {
                // The scene-mode override is added only when sn-special-chromatix is true.
                JsonUtils.buildJsonRequest(bracketRequest, CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE)
                JsonUtils.buildJsonRequest(bracketRequest, CaptureRequest.CONTROL_SCENE_MODE, 0x66)
            }
            JsonUtils.buildJsonRequest(bracketRequest, McfCustomKeyHelper.ISMOTCAMERA_KEY, 1)
            requests.put(bracketRequest)
        }
        val outputJson = JSONObject()
        outputJson.put("requests", requests)

        return outputJson.toString()
    }

    /**
     * Returns null when resultCount is 0 or no client is held; otherwise it passes
     * inputFrameCount, the alignment and the chroma swap flag to the native side and returns the
     * surface it gives back.
     */
    override fun configureStream(outputSurface: Surface?, resultCount: Int): Surface? {
        if (resultCount == 0) {
            return null
        }

        if (jniClientId == 0L) {
            Log.e(TAG, "configureStream client id is invalid")
            return null
        }

        // cacheConfig runs on jsonConfig before swapChroma is read from the companion.
        McfCameraXConfig(jsonConfig).cacheConfig()
        val swapChroma =
            McfCameraXConfig.swapChroma
        val nalignment =
            AlignmentConfigFactory.fromConfigs(
                jsonConfig
            ).alignment

        return ExtensionEngine.configureCaptureStreamNative(
            jniClientId,
            null,
            inputFrameCount,
            outputSurface,
            nalignment,
            swapChroma)
    }

    /**
     * Describes preview setup: three preview results, inputFrameCount capture requests, one
     * preview request with auto AE and AWB, continuous AF and face detection, and the result keys
     * the preview must report.
     */
    @Throws(JSONException::class)
    override fun getExtensionConfig(): String {
            val extensionRequest = JSONObject()
            extensionRequest.put("previewResultCount", 3)
            extensionRequest.put("captureRequestCount", inputFrameCount)

            // Preview requests
            run {
                val previewRequest = JSONObject()
                val requests = JSONArray()
                val singleRequest = JSONObject()
                val faceDetectModes = characteristics[CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES]
                if (faceDetectModes != null) {
                    JsonUtils.buildJsonRequest(singleRequest, CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                        faceDetectModes.last())
                }
                JsonUtils.buildJsonRequest(singleRequest, CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON)
                JsonUtils.buildJsonRequest(singleRequest, CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO)
                JsonUtils.buildJsonRequest(singleRequest, McfCustomKeyHelper.ISMOTCAMERA_KEY, 1)
                JsonUtils.buildJsonRequest(singleRequest, CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                requests.put(singleRequest)
                previewRequest.put("requests", requests)
                // The preview requests are stored as a JSON string, while previewResultsOfInterest
                // below is stored as a JSONArray.
                extensionRequest.put("previewCaptureRequests", previewRequest.toString())
            }

            // Preview result configuration
            val previewResults = JSONArray()
            JsonUtils.buildJsonResult(previewResults, CaptureResult.SENSOR_EXPOSURE_TIME, 1L)
            JsonUtils.buildJsonResult(previewResults, CaptureResult.SENSOR_FRAME_DURATION, 1L)
            JsonUtils.buildJsonResult(previewResults, CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST, 1)
            JsonUtils.buildJsonResult(previewResults, CaptureResult.SENSOR_SENSITIVITY, 1)
            JsonUtils.buildJsonResult(previewResults, CaptureResult.CONTROL_AE_ANTIBANDING_MODE, 1)
            JsonUtils.buildJsonResult(previewResults, CaptureResult.STATISTICS_SCENE_FLICKER, 1)
            // MOT Tags
            JsonUtils.buildJsonResult(previewResults, McfCustomKeyHelper.ANTIBANDING_SUBMODE_KEY, 1.toByte())
            JsonUtils.buildJsonResult(previewResults, McfCustomKeyHelper.ISO100_GAIN_KEY, 1.0f)
            JsonUtils.buildJsonResult(previewResults, McfCustomKeyHelper.LUX_STD_KEY, 1.0f)
            JsonUtils.buildJsonResult(previewResults, McfCustomKeyHelper.LUX_IDX_KEY, 1.0f)
            JsonUtils.buildJsonResult(previewResults, McfCustomKeyHelper.MOT_ADRC_GAIN_KEY, 1.0f)
            JsonUtils.buildJsonResult(previewResults, CaptureResult.LENS_APERTURE, 1.0f)

            extensionRequest.put("previewResultsOfInterest", previewResults)

            return extensionRequest.toString()
    }

    /**
     * Returns false for one device family unless it is white-label, when jsonIndex is -1, or when
     * any required config is missing. Along the way it fills algoConfig, filterConfig and
     * inputFrameCount, which the other methods depend on.
     */
    override fun isSupported(): Boolean {
        if (("lake" == Util.stripVariant(Util.getDevice()) &&
                    !Util.isProductWhiteLabel())) {
            return false
        }

        if (jsonIndex == -1) {
            return false
        }

        var config = JsonUtils.parse("AR-supernight", jsonConfig, -1)
        if (config == null) {
            Log.e(TAG, "Config missing for algo")
            return false
        } else {
            algoConfig = config as JSONObject
        }
        // Both flags are nullable: a missing enable disables the extension, but a missing
        // extension-enable does not.
        val enable = JsonUtils.parse("enable", algoConfig, jsonIndex) as Boolean?
        val extRequired = JsonUtils.parse("extension-enable", algoConfig, jsonIndex) as Boolean?
        if (enable != true || extRequired == false) {
            return false
        }
        val smConfig =
            JsonUtils.parse(
                "state-machine",
                jsonConfig,
                -1) as JSONObject?

        config = JsonUtils.parse("super-night", smConfig, -1)
        if (config == null) {
            Log.e(TAG, "SM config missing for algo")
            return false
        } else {
            filterConfig = config as JSONObject
        }

        config = JsonUtils.parse("frames-required", filterConfig, jsonIndex)
        if (config != null) {
            // This cast throws if frames-required is present but is not an Int.
            inputFrameCount = config as Int
        } else {
            Log.e(TAG, "Unable to determine input frames")
            return false
        }

        return true
    }

    companion object {
        private val TAG = ArcsoftSupernightExtension::class.simpleName
    }

}
