/*
 * Turns capture results and CameraCharacteristics into manual exposure values for bracketing, and
 * estimates scene lux and flicker handling from the same results. The capture results are JSON
 * keyed by CaptureResult names. getIsoToGain gives the ISO/gain conversion factors, and
 * getExpValue or getExpValueHdr fills a current and a maximum ExposureInfo. calcExposureAtEv then
 * derives gain, boost and exposure time for an EV offset within those limits, and
 * constructBracketingRequest writes them as a manual request. getAntibandingStrategy returns the
 * 1/2/3 code that calcExposureAtEv takes as abMode. All working state lives in caller-owned
 * ExposureInfo objects and JSON.
 */
package com.motorola.camera.camerax_extensions

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.util.Log
import android.util.Range
import com.motorola.camera.mcf.McfCustomKeyHelper
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.pow

internal object ExposureBracketUtil {

    /**
     * Exposure triple in linear units: gain is sensor gain, boost is the ISP post-raw multiplier
     * (1.0 is none, 100 percent in request terms), and expTimeNs is nanoseconds. gain × boost ×
     * expTimeNs is the exposure product that calcExposureAtEv scales.
     */
    class ExposureInfo {
        var gain = 0.0
        var boost = 1.0
        var expTimeNs = 0.0
        /**
         * Delegates with zeros; boost keeps its 1.0 initializer because neither constructor
         * assigns it.
         */
        constructor():this(0.0,0.0){}
        constructor(gain:Double,expTimeNs:Double){
            this.gain = gain
            this.expTimeNs = expTimeNs
        }
        override fun toString() : String {
            return "gain: $gain boost: $boost expTimeNs: $expTimeNs"
        }
    }

    /**
     * Total gain relative to unit ISO is ISO × boost percent / 100 / minimum sensitivity, e.g. ISO
     * 400, boost 100, base 100 gives 4.0. Returns -1.0 when either key is missing or the base is
     * zero.
     */
    fun getCurrentGain(json: JSONObject, chars: CameraCharacteristics): Double {
        val base_iso = getUnitGainISO(chars)
        val iso = JsonUtils.parse<Int>(CaptureResult.SENSOR_SENSITIVITY.name, json)
        val boost = JsonUtils.parse<Int>(
            CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST.name, json)
        return if (base_iso == 0 || iso == null || boost == null) -1.0
        else iso.toDouble() * boost * 0.01 / base_iso
    }

    /**
     * Fills currentExpoInfo from the result and maxExpoInfo from the camera ranges, returning
     * false at the first missing key. Fields written before that key stay written, and maxExpoInfo
     * is then untouched. iso100gain multiplies ISO here, so it acts as a gain-per-ISO factor, the
     * second value of getIsoToGain's pair.
     */
    fun getExpValue(json: JSONObject, chars: CameraCharacteristics, iso100gain: Float,
        currentExpoInfo: ExposureInfo, maxExpoInfo: ExposureInfo): Boolean {
        val iso = JsonUtils.parse<Int>(CaptureResult.SENSOR_SENSITIVITY.name, json)
        if (iso == null) {
            Log.e("ExposureBracketUtil", "sensor gain is invalid")
            return false
        }
        currentExpoInfo.gain = (iso * iso100gain).toDouble() // sensor gain
        val boost = JsonUtils.parse<Int>(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST.name,
                                         json)
        if (boost == null) {
            Log.e("ExposureBracketUtil", "isp raw boost is invalid")
            return false
        }
        // Boost is reported in percent, so 100 becomes 1.0.
        currentExpoInfo.boost = 0.01 * boost
        val exp = JsonUtils.parse<Int>(CaptureResult.SENSOR_EXPOSURE_TIME.name, json)
        if (exp == null) {
            Log.e("ExposureBracketUtil", "exposure time is invalid")
            return false
        }
        currentExpoInfo.expTimeNs = exp.toDouble()

        // set default maximum values. May be overridden below by the camera's ranges
        maxExpoInfo.expTimeNs = 250000000.0 // 250ms
        maxExpoInfo.gain = 32.0
        maxExpoInfo.boost = 1.0

        // overwrite maximum values with the camera's ranges if available
        val gainRange: Range<Int>? = chars.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)
        val expoRange: Range<Long>? = chars.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)
        val boostRange: Range<Int>? = chars.get(CameraCharacteristics.CONTROL_POST_RAW_SENSITIVITY_BOOST_RANGE)
        if (expoRange != null) {
            maxExpoInfo.expTimeNs = expoRange.upper.toDouble()
        }
        if (gainRange != null) {
            // The top ISO is converted with the same factor as the current gain, so current and
            // maximum gain are comparable.
            maxExpoInfo.gain = (gainRange.upper.toFloat() * iso100gain).toDouble()
        }
        if (boostRange != null) {
            maxExpoInfo.boost = 0.01 * boostRange.upper
        }

        return true
    }

    private const val FLOAT_COMPARISON_TOLERANCE = 0.0004

    /**
     * The tolerance is absolute, so argument order does not matter despite the names.
     */
    fun equalEnough(valLarger: Double, valSmaller: Double): Boolean {
        return (abs(valLarger - valSmaller) < FLOAT_COMPARISON_TOLERANCE)
    }

    fun getExpValueHdr(json: JSONObject, chars: CameraCharacteristics, iso100gain: Float,
        currentExpoInfo: ExposureInfo, maxExpoInfo: ExposureInfo): Boolean
    {
        if (!getExpValue(json, chars, iso100gain,
                currentExpoInfo, maxExpoInfo))
            return false

        // Perform HDR Boost adjustment to actual gain values.
        val adrcGainValue = JsonUtils.parse<Any>(McfCustomKeyHelper.MOT_ADRC_GAIN_KEY.name, json)
        // The ADRC gain is folded into boost, so it scales the exposure product that
        // calcExposureAtEv multiplies by 2^ev. A Double cast is tried first, then Int.
        if (adrcGainValue != null) {
            try {
                currentExpoInfo.boost *= (adrcGainValue as Double)
            } catch (cce: ClassCastException) { // If the double cast failed, try casting to integer type
                currentExpoInfo.boost *= (adrcGainValue as Int)
            }
        }

        return true
    }

    // Returns (ISO per unit gain, unit gain per ISO)
    fun getIsoToGain(json: JSONObject, chars: CameraCharacteristics): Pair<Float, Float> {
        // By default, ISO per unit gain is the minimum sensitivity (64 if absent) and gain per ISO
        // is its reciprocal. A vendor iso100 gain g overrides both: g = 2.0 gives gainPerIso 0.02
        // and isoPerGain 50.
        var isoPerGain = getUnitGainISO(chars).toFloat()
        var gainPerIso = 1.0f / isoPerGain
        val iso100Gain: Float? = try {
            JsonUtils.parse<Int>(McfCustomKeyHelper.ISO100_GAIN_KEY.name, json)?.toFloat()
        } catch (cce: ClassCastException) { // The vendor tag may be reported as a double
            JsonUtils.parse<Double>(McfCustomKeyHelper.ISO100_GAIN_KEY.name, json)?.toFloat()
        }
        if (iso100Gain != null) {
            // Values within 0.0004 of zero count as zero, keeping 100 / iso100Gain away from a
            // zero divisor.
            if (!equalEnough(iso100Gain.toDouble(), 0.0)) {
                gainPerIso = iso100Gain * 0.01f
                isoPerGain = 100.0f / iso100Gain
            } else {
                Log.i("ExposureBracketUtil", "iso100_gain is zero; using default")
            }
        } else {
            Log.i("ExposureBracketUtil", "Vendor tag iso100_gain not found")
        }
        return Pair(isoPerGain, gainPerIso)
    }

    // abMode: 1 = no flicker correction, 2 = 50Hz, otherwise 60Hz
    fun calcExposureAtEv(evCurve: MutableList<ExposureInfo>, currentExpoInfo: ExposureInfo, maxExpoInfo: ExposureInfo,
        evVal: Double, abMode: Int, expoInfo: ExposureInfo)
    {
        // The target product scales current gain × boost × time by 2^ev, e.g. gain 2, boost 1, 10
        // ms at ev -1 gives 2 × 1e7 × 0.5 = 1e7. evCurve must be non-empty. The search takes the
        // first point from index 1 whose gain × time reaches the target, so it assumes those
        // products rise along the list.
        val evFactor = 2.0.pow(evVal)
        val targetExposureNs = currentExpoInfo.gain * currentExpoInfo.boost * currentExpoInfo.expTimeNs * evFactor

        var goalGain: Double
        var goalExpoNs: Double

        if (targetExposureNs <= 0.0) {
            goalGain = evCurve[0].gain
            goalExpoNs = evCurve[0].expTimeNs
        } else {
            goalGain = evCurve[evCurve.size - 1].gain
            goalExpoNs = evCurve[evCurve.size - 1].expTimeNs

            // Find the curve segment that contains the target exposure
            var found = false
            var evIdx = 1
            while (!found && evIdx < evCurve.size) {
                if (targetExposureNs <= evCurve[evIdx].gain * evCurve[evIdx].expTimeNs) {
                    // If the segment's two ends share a gain, that gain is held and time is
                    // solved; otherwise the point's time is held and gain is solved. E.g. target
                    // 1e7 at point (4, 5e6) with a different previous gain gives time 5e6 and gain
                    // 2.
                    if (equalEnough(evCurve[evIdx - 1].gain, evCurve[evIdx].gain)) {        // fullIsoPrio
                        goalGain = evCurve[evIdx].gain
                        goalExpoNs = targetExposureNs / goalGain
                    } else {                                                // TV prio + ISO prio
                        goalExpoNs = evCurve[evIdx].expTimeNs
                        goalGain = targetExposureNs / goalExpoNs
                    }
                    found = true
                }
                evIdx += 1
            }
            // Past the last point, the last gain is held and time grows as needed; the caps below
            // limit it.
            if (!found) {
                // beyond the curve: keep the last gain and extend the exposure time
                goalGain = evCurve[evCurve.size - 1].gain
                goalExpoNs = targetExposureNs / goalGain
            }
        }

        // do not overshoot the best possible gain
        // and calculate the best exposure time for this gain
        val maxGain = maxExpoInfo.gain*maxExpoInfo.boost
        // The highest gain the flicker step may assume when testing for a missing period: the
        // curve's last gain, but no more than sensor max × boost max.
        var maxExpoGainEv = evCurve[evCurve.size - 1].gain
        if (maxExpoGainEv > maxGain) {
            maxExpoGainEv = maxGain
        }
        // Gain above the combined limit is cut to it, and time is lengthened to keep the product.
        if (goalGain > maxGain) {
            goalExpoNs = targetExposureNs / maxGain
            goalGain = maxGain
        }

        // round the exposure time to whole flicker periods
        if (abMode != 1) {
            // abMode 2 steps by 10 ms and any other value except 1 by 8.333 ms, half the period of
            // 50 Hz or 60 Hz mains. Times at or below one step are left unchanged.
            val flickerNs = if (abMode == 2) 10000000.0 else 8333333.333333333
            if (goalExpoNs > flickerNs) {
                // E.g. 23 ms in 10 ms steps rounds to 20 ms.
                goalExpoNs = Math.round(goalExpoNs / flickerNs) * flickerNs

                // Adapt flicker count for targetExposureNs
                if (goalExpoNs-5000 > targetExposureNs) {  // too bright => one flicker less
                    // With a 5 µs margin, a time alone above the target would need gain below 1,
                    // so one step is dropped. If even maxExpoGainEv cannot reach the target, one
                    // step is added.
                    goalExpoNs -= flickerNs
                }
                else if ((goalExpoNs+5000) * maxExpoGainEv < targetExposureNs) {  // too dark => one flicker more
                    goalExpoNs += flickerNs
                }

                // Gain is re-derived so the product still equals the target, e.g. 1e8 over 20 ms
                // gives 5.
                goalGain = targetExposureNs / goalExpoNs
            }
        }

        val maxSensorGain = maxExpoInfo.gain
        var boostVal: Double
        // Gain above the sensor maximum moves into boost: with sensor max 16 and boost max 2, a
        // goal of 24 becomes gain 16 and boost 1.5. Above 32, boost is pinned at 2 and time is
        // lengthened instead.
        if (goalGain > maxSensorGain) {
            if (goalGain <= maxGain) {
                // Only use boost if necessary to get the right gain
                boostVal = goalGain / maxSensorGain
            }
            else {
                // Set boost should we go beyond the maximum gain to get the right exposure
                boostVal = maxExpoInfo.boost
                goalExpoNs = targetExposureNs / (maxSensorGain * boostVal)
            }
            goalGain = maxSensorGain
        } else {
            boostVal = 1.0
        }
        // Time is not recomputed for this floor.
        if (goalGain < 1.0) {
            goalGain = 1.0  // goalGain cannot be less than 1x
        }

        // When time exceeds the sensor maximum and total gain has headroom, time is capped and the
        // needed gain (target / max time) is expressed as sensor max × boost. If that gain exceeds
        // the combined limit, boost is pinned at its maximum. E.g. target 8e8 with 250 ms max
        // needs 3.2, so with sensor max 16 boost becomes 0.2.
        if (goalExpoNs > maxExpoInfo.expTimeNs && (goalGain * boostVal) < maxGain) {
            val maxExpoNs = maxExpoInfo.expTimeNs
            val maxExpGain = targetExposureNs / maxExpoNs

            if (maxExpGain > maxGain)  // fullExposurePrio
                boostVal = maxExpoInfo.boost
            else
                boostVal = (maxExpGain / maxSensorGain)   // TV prio + ISO prio

            goalExpoNs = maxExpoNs
            goalGain = maxSensorGain
        }

        expoInfo.gain = goalGain
        expoInfo.boost = boostVal
        expoInfo.expTimeNs = goalExpoNs
    }

    /**
     * Writes currentExpoInfo as a manual request with AE, edge and noise reduction off and AE
     * locked, rounding values to nearest by adding 0.5 before truncating. Here iso100gain
     * multiplies gain to give ISO, so it acts as an ISO-per-gain factor, the first value of
     * getIsoToGain's pair; e.g. gain 4 at 50 ISO per gain is ISO 200.
     */
    fun constructBracketingRequest(jsonRequest: JSONObject, currentExpoInfo: ExposureInfo, iso100gain: Float) {
        // Turn off all processing
        JsonUtils.buildJsonRequest(jsonRequest, CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF)
        JsonUtils.buildJsonRequest(jsonRequest, CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_OFF)
        JsonUtils.buildJsonRequest(jsonRequest, CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_OFF)

        // Overwrite auto-exposure
        JsonUtils.buildJsonRequest(jsonRequest, CaptureRequest.CONTROL_AE_LOCK, true)

        // sensor gain
        JsonUtils.buildJsonRequest(jsonRequest, CaptureRequest.SENSOR_SENSITIVITY, (currentExpoInfo.gain * iso100gain + 0.5).toInt())

        // isp gain
        JsonUtils.buildJsonRequest(jsonRequest, CaptureRequest.CONTROL_POST_RAW_SENSITIVITY_BOOST, (currentExpoInfo.boost * 100 + 0.5).toInt())

        JsonUtils.buildJsonRequest(jsonRequest, CaptureRequest.SENSOR_EXPOSURE_TIME, (currentExpoInfo.expTimeNs + 0.5).toLong())
        JsonUtils.buildJsonRequest(jsonRequest, CaptureRequest.SENSOR_FRAME_DURATION, (currentExpoInfo.expTimeNs + 0.5).toLong())
    }

    /**
     * Lux comes from the first available source: the IQ tuning store looked up by idxName and the
     * reported lux index, then the vendor lux-standard key. Failing both, it is estimated from
     * exposure time, boosted ISO and f-number. Returns -1 when any of those three estimate keys is
     * missing.
     */
    fun getLux(idxName: String?, jsonResult: JSONObject): Float {
        val luxStd: Float? = JsonUtils.parse<Number>(McfCustomKeyHelper.LUX_IDX_KEY.name, jsonResult)?.toFloat()

        var iqTuningLuxStdParam: Float? = IqConfigManager.iqTuningLuxStdStore?.getLuxStdForIdx(idxName, luxStd)

        if (iqTuningLuxStdParam == null) {
            iqTuningLuxStdParam = JsonUtils.parse<Number>(McfCustomKeyHelper.LUX_STD_KEY.name, jsonResult)?.toFloat()
        }

        if (iqTuningLuxStdParam != null) {
            return iqTuningLuxStdParam
        }

        val exprTime = JsonUtils.parse<Number>(CaptureResult.SENSOR_EXPOSURE_TIME.name, jsonResult)
        val sensorIso = JsonUtils.parse<Int>(CaptureResult.SENSOR_SENSITIVITY.name, jsonResult)
        val fn = JsonUtils.parse<Number>(CaptureResult.LENS_APERTURE.name, jsonResult)

        if (exprTime == null || sensorIso == null || fn == null) {
            return -1f
        }

        val isp_digital_gain = JsonUtils.parse<Int>(
            CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST.name, jsonResult
        )
        var sensor_sensitivity = sensorIso.toInt()
        if (isp_digital_gain != null) {
            // Integer math truncates, e.g. boost 150 on ISO 333 gives 499.
            sensor_sensitivity = isp_digital_gain * sensor_sensitivity / 100
        }

        if (exprTime != 0L || sensor_sensitivity != 0) {
            val apertureFactor = fn.toFloat() * (fn.toFloat() * 4.5f)
            // The estimate is 1e11 / (time ns × ISO) × 4.5 f²: 10 ms, ISO 100 and f/2 give 100 ×
            // 18 = 1800.
            return 1.0e11f / (exprTime.toLong() * sensor_sensitivity) * apertureFactor
        }
        return -1f
    }

    // Returns 1 for no flicker correction, 2 for 50Hz and 3 for 60Hz
    fun getAntibandingStrategy(jsonResult: JSONObject): Int {
        // Explicit 50 Hz or 60 Hz antibanding maps to 2 or 3. Under AUTO, a detected scene flicker
        // decides. If no flicker is detected or reported, the vendor submode index into
        // FlickerSubMode decides, with missing or out-of-range indexes treated as its AUTO entry
        // and giving 1. OFF, missing or any other mode yields 1.
        val aeAntibandingMode =
            JsonUtils.parse<Int>(CaptureResult.CONTROL_AE_ANTIBANDING_MODE.name, jsonResult)
        val sceneFlickerMode =
            JsonUtils.parse<Int>(CaptureResult.STATISTICS_SCENE_FLICKER.name, jsonResult)

        // The value is narrowed to Byte before the range check, so only its low 8 bits are
        // compared.
        val tmp_flickerSubMode: Byte? =
            JsonUtils.parse<Int>(McfCustomKeyHelper.ANTIBANDING_SUBMODE_KEY.name, jsonResult)?.toByte()

        if (aeAntibandingMode != null) {
            if (aeAntibandingMode == CaptureResult.CONTROL_AE_ANTIBANDING_MODE_50HZ) {
                return 2
            } else if (aeAntibandingMode == CaptureResult.CONTROL_AE_ANTIBANDING_MODE_60HZ) {
                return 3
            } else if (aeAntibandingMode == CaptureResult.CONTROL_AE_ANTIBANDING_MODE_AUTO) {

                if (sceneFlickerMode == null || sceneFlickerMode == CaptureResult.STATISTICS_SCENE_FLICKER_NONE) {

                    val flickerSubMode = when {
                        tmp_flickerSubMode == null -> {
                            FlickerSubMode.FLICKER_SUBMODE_AUTO
                        }
                        tmp_flickerSubMode.toInt() < 0 || tmp_flickerSubMode >= FlickerSubMode.values().size -> {
                            FlickerSubMode.FLICKER_SUBMODE_AUTO
                        }
                        else -> {
                            FlickerSubMode.values()[tmp_flickerSubMode.toInt()]
                        }
                    }

                    if (flickerSubMode == FlickerSubMode.FLICKER_SUBMODE_50HZ) {
                        return 2
                    } else if (flickerSubMode == FlickerSubMode.FLICKER_SUBMODE_60HZ) {
                        return 3
                    }

                    return 1
                } else if (sceneFlickerMode == CaptureResult.STATISTICS_SCENE_FLICKER_50HZ) {
                    return 2
                } else if (sceneFlickerMode == CaptureResult.STATISTICS_SCENE_FLICKER_60HZ) {
                    return 3
                }

                return 1
            }
        }
        return 1

    }

    /**
     * Plain mean of getLux over the array, so a frame yielding -1 adds -1 to the sum. An empty
     * array returns -1, and a non-JSONObject element makes the cast throw.
     */
    fun getRecentFramesAverageLux(idxName: String?, jsonArrResult: JSONArray): Float {
        var res = 0f
        for (i in 0 until jsonArrResult.length()) {
            val jsonResult = jsonArrResult.get(i) as JSONObject
            res += getLux(idxName, jsonResult)
        }
        return if (jsonArrResult.length() > 0) res / jsonArrResult.length() else -1f
    }


    /**
     * The lower bound of the sensitivity range is taken as the ISO at unit gain.
     */
    fun getUnitGainISO(chars: CameraCharacteristics): Int {
        val iso = chars.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)?.lower
        return iso ?: 64 // fall back to ISO 64 if not found.

    }

    /**
     * Sets the MTK cshot mode to 1 only when the cshot-modes key is non-null, the characteristic
     * is present and its last value is 1. An IllegalArgumentException from these calls is
     * swallowed, leaving the request without the key.
     */
    fun setFastCaptureIfAvailable(jsonRequest: JSONObject, characteristics: CameraCharacteristics) {
        try {
            McfCustomKeyHelper.MTK_AVAILABLE_CSHOT_MODES_KEY?.let { key ->
                characteristics.get(key)?.let {
                    if (it.last() == 1) {
                        val cshotModeValue = IntArray(1) {
                            1
                        }
                        JsonUtils.buildJsonRequest(jsonRequest, McfCustomKeyHelper.MTK_CSHOT_MODE_KEY, cshotModeValue)
                    }
                }
            }
        } catch(e : IllegalArgumentException) {  }
    }
}
