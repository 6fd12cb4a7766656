package com.motorola.camera.settings

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.util.Range
import android.util.Size
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.IqConfigManager
import com.motorola.camera.JsonConfig
import com.motorola.camera.Util
import com.motorola.camera.mcf.McfCustomKeyHelper
import com.motorola.camera.shared.McfUtil
import com.motorola.camera.utility.ZoomHelper
import com.motorola.camera3.R
import java.util.Collections
import java.util.stream.Collectors
import org.json.JSONException

class SettingsManager private constructor() {
    companion object {
        @JvmField val HDR: Key<Int>
        @JvmField val SHUTTER_TONE: Key<Boolean>
        @JvmField val WATER_MARK: Key<Boolean>
        @JvmField val WATERMARK_TIMESTAMP: Key<Boolean>
        @JvmField val STORAGE: Key<Int>
        @JvmField val HEVC: Key<Boolean>
        @JvmField val DTFE: Key<Boolean>
        @JvmField val DTFE_DIALOG: Key<Boolean>
        @JvmField val QUICK_DRAW: Key<Boolean>
        @JvmField val GEO_LOCATION_ALLOW: Key<Boolean>
        @JvmField val GEO_LOCATION_STATE: Key<Boolean>
        @JvmField val TIMER: Key<Int>
        @JvmField val WHITE_BALANCE: Key<Int>
        @JvmField val OUTPUT_YUV_SIZE: Key<Size>
        @JvmField val INPUT_YUV_SIZE: Key<Size>
        @JvmField val OUTPUT_SURFACE_TEX_SIZE: Key<Size>
        @JvmField val CAPTURE_TAP_ANYWHERE: Key<Boolean>
        @JvmField val AUTO_SMILE_CAPTURE: Key<Boolean>
        @JvmField val GESTURE_CAPTURE: Key<Boolean>
        @JvmField val SMART_COMPOSITION: Key<Boolean>
        @JvmField val AUDIO_ZOOM_ENABLED: Key<Boolean>
        @JvmField val VIDEO_HDR10: Key<Boolean>
        @JvmField val AUTO_FOCUS_TRACKING: Key<Boolean>
        @JvmField val VIDEO_TIMELAPSE: Key<Float>
        @JvmField val ZOOM_CROP_REGION: Key<Rect>
        @JvmField val ZOOM_CROP_REGION_SLV: Key<Rect>
        @JvmField val ALWAYS_AWARE: Key<Int>
        @JvmField val MODE: Key<Int>
        @JvmField val CAPTURE_ACTION: Key<Int>
        @JvmField val ASSISTIVE_GRID: Key<Boolean>
        @JvmField val KEEP_LAST_MODE: Key<Boolean>
        @JvmField val FRONT_MIRROR: Key<Boolean>
        @JvmField val GOOGLE_LENS: Key<Boolean>
        @JvmField val AUTO_MACRO: Key<Boolean>
        @JvmField val FACE_BEAUTY_REGION_CONFIG: Key<String>
        @JvmField val FACE_BEAUTY_REGION_CONFIG_CACHE: Key<String>
        @JvmField val REPROC_ALLOW: Key<Boolean>
        @JvmField val ISO: Key<Int>
        @JvmField val EXPOSURE_TIME: Key<Long>
        @JvmField val NATIVE_MAX_EXPOSURE_TIME: Key<Long>
        @JvmField val DUAL_CAMERA_MODE: Key<Int>
        @JvmField val BACK_TYPE: Key<CameraType>
        @JvmField val PRO_LEVELER: Key<Boolean>
        @JvmField val PANO_FOCUS_MODE: Key<String>
        @JvmField val PANO_SENSOR_MODE: Key<String>
        @JvmField val PANO_AUTO_END_SENSOR_MODE: Key<String>
        @JvmField val PANO_CAPTURE_MODE: Key<String>
        @JvmField val PANO_AUTO_ROUND_END: Key<Boolean>
        @JvmField val PANO_MAKE_360_MODE: Key<Boolean>
        @JvmField val PANO_DUMP_INPUT_IMAGE: Key<Boolean>
        @JvmField val PANO_SAVE_OUTPUT_BY_ENGINE: Key<Boolean>
        @JvmField val PANO_GOAL_ANGLE: Key<Float>
        @JvmField val PANO_PROJECTION_MODE: Key<String>
        @JvmField val PANO_MOTION_DETECTION_MODE: Key<String>
        @JvmField val PANO_ASPECT_RATION_GAIN: Key<Float>
        @JvmField val PANO_AUTO_EX_MODE: Key<Boolean>
        @JvmField val DUAL_SCREEN_REVIEW: Key<Boolean>
        @JvmField val DUAL_SCREEN_ANIMATION: Key<Boolean>
        @JvmField val DUAL_SCREEN_PREVIEW_MODE: Key<Int>
        @JvmField val OIS: Key<Int>
        @JvmField val MCF_AI_LOW_LIGHT_SELFIE_CAPTURE: Key<Boolean>
        @JvmField val MCF_AI_IMAGE_STABILIZATION_CAPTURE: Key<Boolean>
        @JvmField val CACHE_TAG: Key<String>
        @JvmField val MIGRATE_CAMERA_ID_TO_CAMERA_TYPE: Key<Boolean>
        @JvmField val DEBUG_PREVIEW_ERROR_DELAY_TIME: Key<Int>
        @JvmField val SCALAR_CROP_DEFAULT: Rect
        @JvmField val SCALAR_CROP_DEFAULT_SLV: Rect
        @JvmField val AUTO_ON_OFF: List<Int>
        @JvmField val TRUE_FALSE: List<Boolean>
        @JvmField val STORAGE_VALUES: List<Int>
        @JvmField val TIMER_VALUES: List<Int>
        @JvmField val AA_OCR_VALUES: List<Int>
        @JvmField val WHITE_BALANCE_VALUES: List<Int>
        @JvmField val ISO_SUPPORT_VALUES: List<Int>
        @JvmField val EXPOSURE_TIME_VALUES: List<Long>

        /**
         * Reads the camera characteristics, maps camera ids to camera types and sets up
         * the supported values of each setting per camera type.
         */
        @JvmStatic
        fun processCharacteristics(cameraCharacteristicsMap: MutableMap<String, CameraCharacteristics>, surfaceSize: Point, isVideoMode: Boolean) {
            val start = SystemClock.elapsedRealtime()
            // Clear values from previous invocation.
            LazyLoader.INSTANCE.apply {
                // These are rebuilt from the new characteristics map. Anything left from an
                // earlier call could describe camera ids that are no longer present.
                mCameraTypeErrorSet.clear()
                mCameraCharacteristicsMap = cameraCharacteristicsMap
                mAvailableCapabilities.clear()
                mAvailableCaptureRequestKeys.clear()
            }
            // The cache tag identifies the set of camera ids and the build.
            val cacheTagSetting = get(CACHE_TAG)
            cacheTagSetting.mPersistBehavior.performRead(cacheTagSetting)
            val cacheTag = cacheTagSetting.mValue as String
            // The tag lists the camera ids in the map's iteration order, then the build
            // fingerprint and two fixed numbers. A different id order, a new build or a change to
            // either number all count as a mismatch.
            var tag = StringBuilder().apply {
                for (cameraId in cameraCharacteristicsMap.keys) {
                    append("id:").append(cameraId).append("-")
                }
            }.append(Build.FINGERPRINT)
                .append("-")
                .append(90006154)
                .append("-")
                .append(5).toString()
            // A matching stored tag empties tag, and the empty string becomes the "cache matched"
            // signal. When the tags differ, tag keeps the new value so updateCacheTag can store it
            // at the end, and a second run with the same camera ids and build then sees a match.
            tag = if (tag == cacheTag) "" else tag
            val cacheTagMatched = tag.isEmpty()
            val cacheValue = get(FACE_BEAUTY_REGION_CONFIG_CACHE)
            if (!cacheTagMatched) {
                // A changed tag always reloads the region, while a matched tag reuses the stored
                // value unless it is empty.
                cacheValue.setValue(McfUtil.getRegion(CameraApp.sInstance))
            } else {
                cacheValue.mPersistBehavior.performRead(cacheValue)
                if ((cacheValue.mValue as String).isEmpty()) {
                    cacheValue.setValue(McfUtil.getRegion(CameraApp.sInstance))
                }
            }

            set(FACE_BEAUTY_REGION_CONFIG, cacheValue.mValue as String)
            getCameraIds().forEach(::checkCameraCharacteristicSystemKeys)

            // Map each camera id to the camera types whose configured sensor names match.
            var cameraConfigUpdated = false
            with(LazyLoader.INSTANCE) {
                val deviceConfigHolder = JsonConfig.mDeviceConfigHolder
                val configCameraTypes = deviceConfigHolder.mCameraTypes
                val configCameraMappings = deviceConfigHolder.mCameraMappings
                // Types and mappings are paired by index, and entries beyond the shorter list are
                // ignored.
                val mappingCount = Math.min(configCameraTypes.size, configCameraMappings.size)
                mHasExternalCamera = false
                for (cameraId in mCameraCharacteristicsMap.keys) {
                    val sensorName = getCameraSensorName(cameraId)
                    if (isExternalCamera(cameraId)) {
                        mHasExternalCamera = true
                    }

                    for (mapIndex in 0 until mappingCount) {
                        val type = configCameraTypes[mapIndex]
                        val mapping: JsonConfig.CameraMapping = configCameraMappings[mapIndex]
                        // break leaves only the sensor-name loop and the outer loop keeps going,
                        // so one camera id can be assigned to several camera types. If two camera
                        // ids match the same type, the one iterated later wins.
                        for (namePos in mapping.sensorName.indices) {
                            if (mapping.sensorName[namePos] == sensorName) {
                                // sensorNameOverride is read at the same index as the matching
                                // sensorName, so the two arrays are expected to line up.
                                val role = if (mapping.sensorNameOverride != null)
                                    mapping.sensorNameOverride[namePos] else mapping.sensorName[namePos]

                                // Physical roles are kept only for back logical depth types.
                                if (isBackLogicalDepthCameraType(type)) {
                                    mPhysicalCameraMap[type] = mapping.physicalRole
                                }

                                if (mapping.isVirtualCamera) {
                                    mVirtualCameras.add(type)
                                }

                                mMcfSensorNameMap[type] = role
                                mCameraMap[type] = cameraId
                                cameraConfigUpdated = true
                                break
                            }
                        }
                    }
                }
            }
            // This fallback is used only when no camera id matched any configured mapping. The
            // first front-facing and first back-facing ids in map order become FRONT_MAIN and
            // BACK_MAIN. Ids without LENS_FACING and external-facing ids are skipped.
            if (!cameraConfigUpdated) {
                Log.e("SettingsManager", "Failed to set up camera configuration from JSON configuration")
                with(LazyLoader.INSTANCE) {
                    var foundFront = false
                    var foundBack = false
                    for (cameraId in mCameraCharacteristicsMap.keys) {
                        val facing = getCameraCharacteristic(cameraId, CameraCharacteristics.LENS_FACING) ?: continue
                        when (facing) {
                            CameraCharacteristics.LENS_FACING_FRONT -> {
                                if (!foundFront) {
                                    mCameraMap[CameraType.FRONT_MAIN] = cameraId
                                    foundFront = true
                                }
                            }
                            CameraCharacteristics.LENS_FACING_BACK -> {
                                if (!foundBack) {
                                    mCameraMap[CameraType.BACK_MAIN] = cameraId
                                    foundBack = true
                                }
                            }
                            else -> {}
                        }
                    }

                    // This is only logged, and the camera map may stay empty.
                    if (!(foundFront || foundBack)) {
                        Log.e("SettingsManager", "Failed to set up camera configuration by camera facing")
                    }
                }
            }
            var dualCalibrationDataValid = true
            with(IqConfigManager.getInstance()) {
                if (mCaliValidations.isNotEmpty()) {
                    // Short or missing data, or a single mismatched byte, stops checking all
                    // remaining validations and marks the whole calibration invalid. With no
                    // validations configured, the data counts as valid.
                    verifyDualCalibration@for (validation in mCaliValidations) {
                        val caliData =
                            getCameraCharacteristic<ByteArray>(getCameraId(validation.cameraType),
                                McfCustomKeyHelper.SYSTEM_ARCSOFT_DUAL_CALIBRATION_KEY)

                        // check data length
                        if (caliData != null && caliData.size >= (validation.offset + validation.expectedData.length())) {
                            var expectVal: Int

                            var offset = validation.offset
                            var i = 0
                            while (offset < validation.offset + validation.expectedData.length()) {
                                try {
                                    // A non-integer entry in expectedData is compared as 0 rather
                                    // than failing the check outright.
                                    expectVal = validation.expectedData.getInt(i)
                                } catch (e: JSONException) {
                                    expectVal = 0
                                    Log.w("IqConfigManager", "Improperly expected data value")
                                }

                                // Only the low 8 bits of the expected int are compared, so an
                                // expected value of 255 matches a stored byte of 0xFF (-1 as a
                                // signed Byte).
                                if (caliData[offset] != expectVal.toByte()) {
                                    Log.e("IqConfigManager", "caliData[" + offset + "]="
                                            + caliData[offset] + " doesn't match expectVal[" + i + "]="
                                            + expectVal.toByte())
                                    dualCalibrationDataValid = false
                                    break@verifyDualCalibration
                                }

                                offset++
                                i++
                            }
                        } else {
                            Log.w("IqConfigManager", "wrong dual calibration data length "
                                    + if (caliData != null) caliData.size else 0)
                            dualCalibrationDataValid = false
                            break@verifyDualCalibration
                        }
                    }
                }
            }
            // This is done before the zoom blending support checks further down.
            if (!dualCalibrationDataValid) {
                if (LazyLoader.INSTANCE.mCameraMap.containsKey(CameraType.ZOOM_BLENDING)) {
                    Log.w("SettingsManager", "invalid calibration data, disable zoom blending")
                    LazyLoader.INSTANCE.mCameraMap.remove(CameraType.ZOOM_BLENDING)
                }

                if (SettingsHelper.isZoomBlendingVideoSupported()) {
                    Log.w("SettingsManager", "invalid calibration data, disable video zoom blending")
                    AppFeatures.LazyLoader.INSTANCE.mSupportedFeatureSet.remove(AppFeatures.Feature.ZOOM_BLENDING_VIDEO)
                }
            }

            // Zoom blending is the default back camera type when supported
            if (SettingsHelper.isZoomBlendingSupported()) {
                set(BACK_TYPE, CameraType.ZOOM_BLENDING)
            }

            resetDualCaptureCameraType()

            // One-time migration of per-camera preferences from camera id keys to camera type keys
            val migratedSetting = get(MIGRATE_CAMERA_ID_TO_CAMERA_TYPE)
            migratedSetting.mPersistBehavior.performRead(migratedSetting)
            // The flag is cleared once the copy is done, so the migration runs only while the
            // stored flag still reads true.
            if (migratedSetting.mValue as Boolean) {
                for (setting in LazyLoader.INSTANCE.mSettingsMap.values) {
                    val persistBehavior = setting.mPersistBehavior
                    // Only settings with persist type 3 are migrated, and their per-camera values
                    // live under "<key>.<suffix>" keys.
                    if (persistBehavior.mPersistType != 3) {
                        continue
                    }

                    val prefs = persistBehavior.getPreferences()
                    val editor = prefs.edit()
                    for (camera in CameraType.values()) {
                        if (hasCamera(camera)) {
                            val cameraId = getCameraId(camera)
                            val cameraTypeKey = "${setting.mKey}.${camera.name}"
                            val cameraIdKey = "${setting.mKey}.$cameraId"
                            // The editor's removals are not visible through prefs until apply(),
                            // so every camera type that shares this camera id still finds the id
                            // key and gets its own copy. Example: key "k" on camera id "2" mapped
                            // to BACK_MAIN is copied to "k.BACK_MAIN", and "k.2" is removed.
                            if (prefs.contains(cameraIdKey)) {
                                persistBehavior.copyValue(cameraTypeKey, cameraIdKey, prefs, editor)
                                editor.remove(cameraIdKey)
                            }
                        }
                    }
                    // There is one apply per setting, after all camera types for it are handled.
                    editor.apply()
                }
                migratedSetting.setValue(false)
            }

            // Record configured camera types that have no camera
            with(LazyLoader.INSTANCE) {
                // mCameraTypeErrorSet was cleared at the start, so it holds only the types missing
                // in this run.
                for (camera in JsonConfig.mDeviceConfigHolder.mCameraTypes) {
                    if (!hasCamera(camera)) {
                        mCameraTypeErrorSet.add(camera)
                    }
                }
            }

            setupCameraFacing(isVideoMode)

            // cache available capabilities of provided camera ids as bit masks
            with(LazyLoader.INSTANCE) {
                for ((cameraId, value) in mCameraCharacteristicsMap) {
                    val capabilities = value.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) ?: intArrayOf(
                    )
                    var capabilitiesBits = 0
                    for (cap in capabilities) {
                        // Capability n sets bit n, so capabilities [0, 4] give 1 + 16 = 17. The
                        // masks are filled before the REPROC_ALLOW checks below call
                        // hasCapability.
                        capabilitiesBits += 1 shl cap
                    }
                    mAvailableCapabilities[cameraId] = capabilitiesBits
                }
            }
            if (hasFrontCamera() && isDtfeSupportedByCamera(getFrontMainCamera())) {
                setSupportedValues(CameraType.FRONT_MAIN, DTFE, TRUE_FALSE)
                setSupportedValues(CameraType.FRONT_MAIN, DTFE_DIALOG, TRUE_FALSE) // Consistent with DE
            }

            if (hasBackCamera() && isDtfeSupportedByCamera(getBackMainCamera())) {
                setSupportedValues(CameraType.BACK_MAIN, DTFE, TRUE_FALSE)
                setSupportedValues(CameraType.BACK_MAIN, DTFE_DIALOG, TRUE_FALSE) //Consistent with DE
            }
            setupFlashSwHwSetting(CameraType.FRONT_MAIN, true)
            setupFlashSwHwSetting(CameraType.FRONT_WIDE, true)
            setupFlashSwHwSetting(CameraType.BACK_MAIN, false)
            setupFlashSwHwSetting(CameraType.BACK_WIDE, false)
            setupFlashSwHwSetting(CameraType.BACK_TELE, false)
            setupFlashSwHwSetting(CameraType.BACK_MACRO, false)
            setupFlashSwHwSetting(CameraType.ZOOM_BLENDING, false)
            setupFlashSwHwSetting(CameraType.CLI_MAIN, false)
            setupFlashSwHwSetting(CameraType.CLI_WIDE, false)

            // Setup supported values of capture mode
            val defaultMode = listOf(0, 1, 3, 4,
                2, 9, 18, 10,
                12, 13, 19, 31, 36, 38,
                39, 40, 41, 44)
            // Front-facing camera
            if (hasFrontCamera()) {
                setSupportedValues(CameraType.FRONT_MAIN, MODE, defaultMode)
            }
            if (hasFrontUwCamera()) {
                setSupportedValues(CameraType.FRONT_WIDE, MODE, listOf(
                    0, 1, 3, 4, 2,
                    18, 10, 12, 13, 19,
                    36, 38, 39, 40, 41))
            }

            // Back-facing camera
            if (hasBackCamera()) {
                setSupportedValues(CameraType.BACK_MAIN, MODE, listOf(
                    0, 1, 3, 4,
                    2, 9, 6, 16,
                    10, 12, 13, 19, 18,
                    24, 39, 40, 29,
                    31, 34, 35, 36, 38, 41))
            }

            // With zoom blending present, BACK_WIDE is limited to mode 4, plus mode 1 only when
            // zoom blending video is not supported.
            if (hasBackZoomBlendingCamera() && hasCamera(CameraType.BACK_WIDE)) {
                val zoomVideoMode = ArrayList(listOf(4))
                if (!SettingsHelper.isZoomBlendingVideoSupported()) {
                    zoomVideoMode.add(1)
                }
                setSupportedValues(CameraType.BACK_WIDE, MODE, zoomVideoMode)
            } else if (hasCamera(CameraType.BACK_WIDE)) {
                setSupportedValues(CameraType.BACK_WIDE, MODE,
                    listOf(0, 1, 3, 4,
                        2, 6, 16, 10,
                        12, 19, 13, 24, 36,
                        38, 39, 40, 41))
            }

            // Back-facing camera for tele
            if (hasBackZoomBlendingCamera() && hasBackTeleCamera()) {
                // The same restriction applies to tele, which also keeps modes 6 and 16.
                val teleVideoMode = ArrayList(listOf(4, 6, 16))
                if (!SettingsHelper.isZoomBlendingVideoSupported()) {
                    teleVideoMode.add(1)
                }
                setSupportedValues(CameraType.BACK_TELE, MODE, teleVideoMode)
            } else if (hasBackTeleCamera()) {
                setSupportedValues(CameraType.BACK_TELE, MODE, listOf(
                    0, 1, 3,
                    4, 2, 6, 16,
                    10, 12, 19, 13, 24,
                    36, 38, 39, 40, 41))
            }

            if (hasBackMacroCamera()) {
                val macroVideoMode = arrayListOf(4, 0, 1, 12, 19, 36)
                if (SettingsHelper.isVideoTimelapseSupported(isVideoMode) &&
                    AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_TIMELAPSE_WITH_MACRO))
                    macroVideoMode.add(13)

                // This relies on the BACK_WIDE MODE list set above, so this block has to stay
                // after it. The merged list may repeat entries, and removeAll drops every copy of
                // the listed modes.
                if (SettingsHelper.isMacroCameraWithWideSupported()) {
                    macroVideoMode.addAll(get(MODE).getSupportedValues(CameraType.BACK_WIDE))
                    macroVideoMode.removeAll(ArrayList(listOf(6, 16, 41, 38, 24, 2,
                        3, 39, 40)))
                }
                setSupportedValues(CameraType.BACK_MACRO, MODE, macroVideoMode)
            }

            if (hasBackZoomBlendingCamera()) {
                val supportedModeList = ZoomHelper.zoomBlendingSupportedModes()
                setSupportedValues(CameraType.ZOOM_BLENDING, MODE, supportedModeList)
            }

            // supported modes of the logical depth cameras
            val logicalDepthSupportedList = listOf(0, 1,
                3, 4, 2, 9,
                6, 16, 10, 12, 13,
                19, 18, 24, 39,
                40, 29, 34, 35, 36, 38, 41)

            if (hasBackLogicalDepthCamera()) {
                setSupportedValues(CameraType.LOGICAL_DEPTH, MODE, logicalDepthSupportedList)
            }
            if (hasBackLogicalDepthSecondaryCamera()) {
                setSupportedValues(CameraType.LOGICAL_DEPTH_SECONDARY, MODE, logicalDepthSupportedList)
            }
            if (hasCamera(CameraType.LOGICAL_DEPTH1X)) {
                setSupportedValues(CameraType.LOGICAL_DEPTH1X, MODE, logicalDepthSupportedList)
            }
            if (hasBackLogicalDepth3xCamera()) {
                setSupportedValues(CameraType.LOGICAL_DEPTH3X, MODE, logicalDepthSupportedList)
            }
            if (hasBackLogicalDepthVideoCamera()) {
                setSupportedValues(CameraType.LOGICAL_DEPTH_VIDEO, MODE, logicalDepthSupportedList)
            }

            // supported modes of the combined (CLI) cameras
            if (hasCliCamera()) {
                setSupportedValues(CameraType.CLI_MAIN, MODE, defaultMode)
                // CLI_WIDE gets the CLI_MAIN list minus these four modes.
                val wideMode = defaultMode.stream().filter{myMode: Int ->
                    myMode != SDOF && myMode != NIGHT_CAMERA &&
                    myMode != SLOWMO && myMode != SHANHAI
                }.collect(Collectors.toList())
                setSupportedValues(CameraType.CLI_WIDE, MODE, wideMode)
            }

            setupOutputSizeValues(OUTPUT_YUV_SIZE, ImageFormat.YUV_420_888, true, cacheTagMatched)
            setupOutputSizeValues(INPUT_YUV_SIZE, ImageFormat.YUV_420_888, false, cacheTagMatched)
            setupOutputSizeValues(OUTPUT_SURFACE_TEX_SIZE,
                ImageFormat.UNKNOWN, true, cacheTagMatched)
            setupPictureSizeValues(cacheTagMatched, surfaceSize)

            if (hasFrontCamera()) {
                setSupportedValues(CameraType.FRONT_MAIN, CAPTURE_ACTION,
                    listOf(0, 1))
            }

            if (hasBackCamera()) {
                setSupportedValues(CameraType.BACK_MAIN, CAPTURE_ACTION,
                    listOf(0, 1))
            }

            val captureAction = get(CAPTURE_ACTION)
            val context: Context = CameraApp.sInstance
            captureAction.addValueToSummaryEntry(
                0,
                context.getString(R.string.main_setting_sub_item_tap_anywhere))
            captureAction.addValueToSummaryEntry(
                1,
                context.getString(R.string.main_setting_sub_item_shutter_button))

            setupVideoValues(cacheTagMatched)

            // Allow Reprocess settings only if the main camera supports the
            // YUV_REPROCESSING capability
            if (hasFrontCamera()) {
                // An empty list leaves REPROC_ALLOW with no supported values on cameras without
                // YUV reprocessing.
                setSupportedValues(CameraType.FRONT_MAIN, REPROC_ALLOW,
                    if (hasCapability(getFrontMainCamera(), CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_YUV_REPROCESSING))
                        TRUE_FALSE else emptyList<String>())
            }

            if (hasBackCamera()) {
                setSupportedValues(CameraType.BACK_MAIN, REPROC_ALLOW,
                    if (hasCapability(getBackMainCamera(), CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_YUV_REPROCESSING))
                        TRUE_FALSE else emptyList<String>())
            }

            // time to setup supported values of each camera.
            for (cameraType in getCameraTypes()) {
                setSupportedValues(cameraType, PANO_FOCUS_MODE, PANO_FOCUS_MODE_VALUES)
                setSupportedValues(cameraType, PANO_SENSOR_MODE, SENSOR_MODE_VALUES)
                setSupportedValues(cameraType, PANO_AUTO_END_SENSOR_MODE, SENSOR_MODE_VALUES)
                setSupportedValues(cameraType, PANO_CAPTURE_MODE, PANO_CAPTURE_MODE_VALUES)
                setSupportedValues(cameraType, PANO_AUTO_ROUND_END, TRUE_FALSE)
                setSupportedValues(cameraType, PANO_MAKE_360_MODE, TRUE_FALSE)
                setSupportedValues(cameraType, PANO_DUMP_INPUT_IMAGE, TRUE_FALSE)
                setSupportedValues(cameraType, PANO_SAVE_OUTPUT_BY_ENGINE, TRUE_FALSE)
                setSupportedValues(cameraType, PANO_GOAL_ANGLE, GOAL_ANGLE_VALUES)
                setSupportedValues(cameraType, PANO_ASPECT_RATION_GAIN, ASPECT_RATIO_GAIN_VALUES)
                setSupportedValues(cameraType, PANO_PROJECTION_MODE, PROJECTION_MODE_VALUES)
                setSupportedValues(cameraType, PANO_MOTION_DETECTION_MODE, MOTION_DETECTION_MODE_VALUES)
                setSupportedValues(cameraType, PANO_AUTO_EX_MODE, TRUE_FALSE)
            }

            // time to set up dual screen preview.
            for (cameraType in getCameraTypes()) {
                setSupportedValues(cameraType, DUAL_SCREEN_PREVIEW_MODE, DUAL_SCREEN_PREVIEW_VALUES)
            }

            val dualScreenPreview = get(DUAL_SCREEN_PREVIEW_MODE)
            val res = CameraApp.sInstance.resources
            dualScreenPreview.addValueToSummaryEntry(0,
                res.getString(R.string.main_setting_dual_screen_preview_off))
            dualScreenPreview.addValueToSummaryEntry(1,
                res.getString(R.string.main_setting_dual_screen_preview_on))
            dualScreenPreview.addValueToSummaryEntry(2,
                res.getString(R.string.main_setting_dual_screen_preview_on_crop))
            for (cameraType in getCameraTypes()) {
                setSupportedValues(cameraType, SHUTTER_TONE, TRUE_FALSE)
                setSupportedValues(cameraType, WATER_MARK, TRUE_FALSE)
                setSupportedValues(cameraType, WATERMARK_TIMESTAMP, TRUE_FALSE)
                setSupportedValues(cameraType, TIMER, TIMER_VALUES)
                setSupportedValues(cameraType, QUICK_DRAW, TRUE_FALSE)
                setSupportedValues(cameraType, GEO_LOCATION_STATE, TRUE_FALSE)
                setSupportedValues(cameraType, GEO_LOCATION_ALLOW, TRUE_FALSE)
                setSupportedValues(cameraType, CAPTURE_TAP_ANYWHERE, TRUE_FALSE)
                setSupportedValues(cameraType, AUTO_SMILE_CAPTURE, TRUE_FALSE)
                setSupportedValues(cameraType, GESTURE_CAPTURE, TRUE_FALSE)
                setSupportedValues(cameraType, SMART_COMPOSITION, TRUE_FALSE)
                setSupportedValues(cameraType, MCF_AI_LOW_LIGHT_SELFIE_CAPTURE, TRUE_FALSE)
                setSupportedValues(cameraType, MCF_AI_IMAGE_STABILIZATION_CAPTURE, TRUE_FALSE)
                setSupportedValues(cameraType, ASSISTIVE_GRID, TRUE_FALSE)
                setSupportedValues(cameraType, PRO_LEVELER, TRUE_FALSE)
                setSupportedValues(cameraType, KEEP_LAST_MODE, TRUE_FALSE)
                setSupportedValues(cameraType, GOOGLE_LENS, TRUE_FALSE)
                setSupportedValues(cameraType, AUTO_MACRO, TRUE_FALSE)
                setSupportedValues(cameraType, HDR, emptyList<Int>())
                setSupportedValues(cameraType, WHITE_BALANCE, WHITE_BALANCE_VALUES)
                setSupportedValues(cameraType, FRONT_MIRROR, TRUE_FALSE)
                setSupportedValues(cameraType, VIDEO_TIMELAPSE, TIMELAPSE_VALUES)
                setSupportedValues(cameraType, DUAL_SCREEN_ANIMATION, TRUE_FALSE)
                setSupportedValues(cameraType, DUAL_SCREEN_REVIEW, TRUE_FALSE)
                setSupportedValues(cameraType, HEVC, TRUE_FALSE)
                setSupportedValues(cameraType, AUDIO_ZOOM_ENABLED, TRUE_FALSE)
                setSupportedValues(cameraType, VIDEO_HDR10, TRUE_FALSE)
                setSupportedValues(cameraType, STORAGE, STORAGE_VALUES)
                setSupportedValues(cameraType, AUTO_FOCUS_TRACKING, TRUE_FALSE)
                // The main/slave pair takes precedence. Otherwise any back camera type gets the
                // logical depth values when a logical depth camera exists, and all other types get
                // null.
                if ((cameraType == CameraType.BACK_MAIN || cameraType == CameraType.BACK_SLAVE)
                    && hasBackCamera()
                    && hasBackSlaveCamera()) {
                    setSupportedValues(cameraType, DUAL_CAMERA_MODE, DUAL_MODE_VALUES_1)
                } else if(SettingsHelper.isBackCameraType(cameraType) && hasBackLogicalDepthCamera()) {
                    setSupportedValues(cameraType, DUAL_CAMERA_MODE, DUAL_MODE_VALUES_LOGICAL)
                } else {
                    setSupportedValues(cameraType, DUAL_CAMERA_MODE, null)
                }

                // only MAIN back camera support AAON
                if (cameraType == CameraType.BACK_MAIN) {
                    setSupportedValues(cameraType, ALWAYS_AWARE, AA_OCR_VALUES)
                } else {
                    setSupportedValues(cameraType, ALWAYS_AWARE, null)
                }

                // set supported ISO values and exposure time values
                var isoRange = getCameraCharacteristic<Range<Int>>(cameraType, CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)
                val postRawSensitivityBoostRange =
                    getCameraCharacteristic<Range<Int>>(cameraType, CameraCharacteristics.CONTROL_POST_RAW_SENSITIVITY_BOOST_RANGE)
                if (isoRange != null) {
                    if (postRawSensitivityBoostRange != null) {
                        val isoMax = isoRange.upper
                        val isoBoost = postRawSensitivityBoostRange.upper
                        // boosted maximum ISO, capped at 3200
                        val isoMaxHdr = Math.min(3200, isoMax * isoBoost / 100)
                        // Example: a sensitivity range of [100, 1600] and a boost upper of 200
                        // give 1600 * 200 / 100 = 3200, so the range becomes [100, 3200]. A boost
                        // upper of 100 (no boost) leaves the range as it is.
                        if (isoMaxHdr > isoRange.upper) {
                            isoRange = isoRange.extend(isoMaxHdr)
                        }
                    }

                    val isoValues: MutableList<Any> = ArrayList()
                    // 0 always comes first, as with the exposure list where it stands for auto.
                    isoValues.add(0)

                    // A sensor minimum below 100 is offered as its own entry ahead of the fixed
                    // ISO list.
                    if (isoRange.lower < 100) {
                        isoValues.add(isoRange.lower)
                    }

                    for (iso in ISO_SUPPORT_VALUES) {
                        if (isoRange.contains(iso)) {
                            isoValues.add(iso)
                        }
                    }

                    setSupportedValues(cameraType,ISO, isoValues)
                } else {
                     setSupportedValues(cameraType, ISO, emptyList<Int>())
                }

                val cameraId = getCameraId(cameraType)
                val exposureRange =
                    getCameraCharacteristic<Range<Long>>(cameraId, CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)
                // check if device supports long exposure
                var engineeringMax = 0L
                // engineeringMax stays 0 unless long exposure is supported and the vendor key
                // holds at least two entries. At 0, the second loop below adds nothing.
                if (SettingsHelper.isLongExposureSupported(cameraId)) {
                    val range =
                        getCameraCharacteristic<LongArray>(
                            getCameraId(cameraType), CustomKeyHelper.SENSOR_INFO_EXPOSURE_TIME_RANGE_KEY)
                    if (range != null && range.size >= 2) {
                        engineeringMax = range[1]
                    }
                }

                if (exposureRange != null) {
                    // native maximum exposure time is at least 166667 ns
                    var exposureMax = 166667L
                    val exposureValues: MutableList<Any> = ArrayList()
                    // set to auto
                    exposureValues.add(0L)
                    for (exposure in EXPOSURE_TIME_VALUES) {
                        if (exposureRange.contains(exposure)) {
                            exposureValues.add(exposure)
                            if (exposureMax < exposure) {
                                exposureMax = exposure
                            }
                        }
                    }

                    // Values above the native maximum but within engineeringMax are appended after
                    // the native ones. Example: a native range up to 1 s and an engineeringMax of
                    // 30 s add every listed value over 1 s up to 30 s.
                    for (exposure in EXPOSURE_TIME_VALUES) {
                        if (exposure > exposureMax &&
                            exposure <= engineeringMax) {
                            exposureValues.add(exposure)
                        }
                    }
                    // exposureMax is the largest listed value inside the native range, or 166667
                    // ns if none is larger. When exposureRange is null, NATIVE_MAX_EXPOSURE_TIME
                    // is left unset for this camera type.
                    setSupportedValues(cameraType,NATIVE_MAX_EXPOSURE_TIME,Collections.singletonList(exposureMax))
                    setSupportedValues(cameraType,EXPOSURE_TIME, exposureValues)
                } else {
                    setSupportedValues(cameraType,EXPOSURE_TIME,
                        emptyList<Long>())
                }
                setupFileFormatSetting(cacheTagMatched, cameraType)
                setupSmartHighRes(cameraType)
                setSupportedValues(cameraType, OIS, AUTO_ON_OFF)
            } // End for processing cameraTypes

            // time to set up flashlight intensity
            setSupportedFlashValues(CameraType.FRONT_MAIN, true)
            setSupportedFlashValues(CameraType.FRONT_WIDE, true)
            setSupportedFlashValues(CameraType.BACK_MAIN, false)
            setSupportedFlashValues(CameraType.BACK_WIDE, false)
            setSupportedFlashValues(CameraType.BACK_TELE, false)
            setSupportedFlashValues(CameraType.BACK_MACRO, false)
            setSupportedFlashValues(CameraType.ZOOM_BLENDING, false)
            setSupportedFlashValues(CameraType.CLI_MAIN, false)
            setSupportedFlashValues(CameraType.CLI_WIDE, false)

            with(LazyLoader.INSTANCE) {
                // The camera type is chosen only after every supported-value list has been filled
                // in.
                mCurrentCameraType = decideCameraType(isVideoMode, -1, -1)
            }

            // Set up default crop regions.
            set(ZOOM_CROP_REGION, SCALAR_CROP_DEFAULT)
            set(ZOOM_CROP_REGION_SLV, SCALAR_CROP_DEFAULT_SLV)

            // Update cache tag
            if (!cacheTagMatched) {
                // tag is non-empty here and holds the newly built value.
                updateCacheTag(tag)
            }

            setCameraFacing()
            setSupportedValues(DEBUG_PREVIEW_ERROR_DELAY_TIME, PREVIEW_ERROR_DELAY_TIMES)

            // start is used only for this timing log.
            if (Util.KPI_DEBUG) {
                Log.d("SettingsManager", "processCharacteristics dur:" + (SystemClock.elapsedRealtime() - start))
            }
        }

    }
}
