package com.motorola.camera.settings

import android.os.SystemClock
import android.util.Log
import android.util.Size
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.JsonConfig
import com.motorola.camera.PreviewSize
import com.motorola.camera.QuickLaunch
import com.motorola.camera.Util
import com.motorola.camera.VideoFormat
import com.motorola.camera.mcf.Mcf
import com.motorola.camera3.R
import java.util.ArrayList
import java.util.Collections

object SettingsManager {
    private const val TAG = "SettingsManager"

    @JvmField val FLASH: Key<Int> = Key("flash")
    @JvmField val TORCH: Key<Int> = Key("torch")
    @JvmField val SW_FLASH: Key<Int> = Key("software_flash")
    @JvmField val HDR: Key<Int> = Key("hdr")
    @JvmField val HDR_FRONT: Key<Int> = Key("hdr.front")
    @JvmField val HDR_BACK: Key<Int> = Key("hdr.back")
    @JvmField val CAMERA_FACING: Key<Int> = Key("camera_facing")
    @JvmField val VIDEO_STABILIZATION: Key<Int> = Key("video.stabilization.mode")
    @JvmField val VIDEO_NIGHT_VISION: Key<Int> = Key("seeYou.night.vision")
    @JvmField val DTFE: Key<Boolean> = Key("dtfe")
    @JvmField val QUICK_DRAW: Key<Boolean> = Key("quick_draw")
    @JvmField val VIDEO_SIZE: Key<VideoFormat> = Key("video.size")
    @JvmField val VIDEO_SLOW_MO_SIZE: Key<VideoFormat> = Key("slow.motion.video.size")
    @JvmField val VIDEO_ASPECT_RATIO: Key<PreviewSize.AspectRatio> = Key("video.aspect.ratio")
    @JvmField val VIDEO_RESOLUTION: Key<Size> = Key("video.resolution")
    @JvmField val VIDEO_FRAME_RATE: Key<Int> = Key("video.frame.rate")
    @JvmField val VIDEO_SLOW_MO_ASPECT_RATIO: Key<PreviewSize.AspectRatio> = Key("slow.motion.video.aspect.ratio")
    @JvmField val VIDEO_SLOW_MO_RESOLUTION: Key<Size> = Key("slow.motion.video.resolution")
    @JvmField val VIDEO_SLOW_MO_FRAME_RATE: Key<Int> = Key("slow.motion.video.frame.rate")
    @JvmField val MODE: Key<Int> = Key("mode")
    @JvmField val FACE_BEAUTY: Key<Int> = Key("face_beauty")
    @JvmField val REPROC_ALLOW: Key<Boolean> = Key("mot_engine_allowed_reproc")
    @JvmField val MCF_ALLOW: Key<Boolean> = Key("mot_engine_allowed_mcf")
    @JvmField val MOTION_PHOTOS: Key<Int> = Key("motion_photos")
    @JvmField val MCF_AUTO_CAPTURE_SMILE: Key<Int> = Key("mcf.auto.capture.smile")
    @JvmField val MCF_AUTO_CAPTURE_GESTURE: Key<Int> = Key("mcf.auto.capture.gesture")

    // AI Settings Constants
    @JvmField val AI_SCENE_SUGGESTION_TYPES: List<Key<*>> = arrayListOf<Key<*>>(
        Key("smart.ai.food.suggestion"),
        Key("smart.ai.sky.suggestion"),
        Key("smart.ai.doc.suggestion"),
        Key("smart.ai.text.suggestion"),
        Key("smart.ai.moon.suggestion"),
        Key("smart.ai.super.night.suggestion")
    )

    // DualCapture constants
    @JvmField val DUAL_CAPTURE_FRONT_CAMERA_TYPE: Key<CameraType> = Key("dual_capture_front_camera_type")
    @JvmField val DUAL_CAPTURE_REAR_MASTER_CAMERA_TYPE: Key<CameraType> = Key("dual_capture_rear_master_camera_type")
    @JvmField val DUAL_CAPTURE_REAR_SLAVE_CAMERA_TYPE: Key<CameraType> = Key("dual_capture_rear_slave_camera_type")
    @JvmField val DUAL_CAPTURE_PREVIEW_TYPE: Key<Int> = Key("dual_capture_preview_type")
    @JvmField val DUAL_CAPTURE_LAYOUT_TYPE: Key<Int> = Key("dual_capture_layout_type")
    @JvmField val DUAL_CAPTURE_CAMERA_GROUP_TYPE: Key<Int> = Key("dual_capture_camera_group_type")
    @JvmField val DUAL_CAPTURE_AUDIO_LENS_SWITCH: Key<Boolean> = Key("dual_capture_audio_lens_switch")
    @JvmField val DUAL_CAPTURE_AUDIO_LENS_SWITCH_PIP_WINDOW: Key<Boolean> =
        Key("dual_capture_audio_lens_switch_pip_window")

    // HDR auto (2), on (1), off (0)
    @JvmField val HDR_VALUES: List<Int> = listOf(2, 1, 0)

    /**
     * These runnables are kept as single instances because removeCallbacks only removes a posted
     * Runnable when it gets the same object back.
     */
    @JvmField val mSmileCaptureRunnable = Runnable { restoreMcfOptions(MCF_AUTO_CAPTURE_SMILE) }
    @JvmField val mGestureCaptureRunnable = Runnable { restoreMcfOptions(MCF_AUTO_CAPTURE_GESTURE) }

    // Second stage of the camera characteristics processing
    @JvmStatic
    fun processCharacteristicsStage2() {
        val start = SystemClock.elapsedRealtime()

        val cameraId = getCameraId(CameraType.BACK_MAIN)

        // check if MCF is supported on this camera
        getCameraCharacteristic(cameraId, CustomKeyHelper.MOT_ENGINE_SUPPORTS_MCF_KEY)?.let {
            // Only a reported 0 turns the permission off. A missing characteristic or a non-zero
            // value leaves MCF_ALLOW as it is, and this path never sets it back to true.
            if (it.toInt() == 0) {
                set(MCF_ALLOW, false)
            }
        }

        // check if reprocessing is supported on this camera
        getCameraCharacteristic(cameraId, CustomKeyHelper.MOT_ENGINE_SUPPORTS_REPROC_KEY)?.let {
            // Same rule as for MCF: only an explicit 0 clears REPROC_ALLOW.
            if (it.toInt() == 0) {
                set(REPROC_ALLOW, false)
            }
        }

        val remosaicSizes = ArrayList<Int>()
        for (type in getCameraTypes()) {
            if (type == CameraType.BACK_MAIN) {
                SettingsHelper.getQcfaHighResolutionSizes(getCameraId(type))?.let { sizes ->
                    for (size in sizes) {
                        // Pixel count in whole megapixels, floored: 8160x6144 is 50,135,040
                        // pixels, which gives 50. A sensor of 16320x12240 floors to 199, not 200.
                        remosaicSizes.add(Math.floor((size.height * size.width / 1e6f).toDouble()).toInt())
                    }
                }
            }
        }

        if (remosaicSizes.size > 0) {
            // Sorting in descending order puts the largest high-resolution size at index 0, so the
            // icon matches the biggest size the main back camera offers.
            remosaicSizes.sortWith(Collections.reverseOrder())
            // The range 199..201 takes in sizes whose floored megapixel count lands just beside
            // 200. Any other count has no icon and yields -1.
            val iconId = when (remosaicSizes[0]) {
                48   -> R.drawable.ic_mode_remosaic48
                50   -> R.drawable.ic_mode_remosaic50
                64   -> R.drawable.ic_mode_remosaic64
                108  -> R.drawable.ic_mode_remosaic108
                in 199..201 -> R.drawable.ic_mode_remosaic200
                else -> -1
            }

            if (iconId != -1) {
                val modeSetting = get<Int>(MODE)
                // Both mode entries get the same icon.
                for (modeId in intArrayOf(35, 29)) {
                    modeSetting.addValueToAndroidIconEntry(modeId, iconId)
                }
            } else {
                Log.e(TAG, "Can't find an icon for Ultra-Res!")
            }
        }

        if (JsonConfig.mDeviceConfigHolder.mPortraitLens
            && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.GAO_DING)) {
            val modeSetting = get<Int>(MODE)
            for (modeId in intArrayOf(6)) {
                modeSetting.addValueToResourceEntry(modeId, R.string.setting_mode_portrait_lens)
            }
        }

        val settingDualCaptureLayoutType = get<Int>(DUAL_CAPTURE_LAYOUT_TYPE)
        // The persisted value is read in first, so the check below sees the stored layout rather
        // than an unset one. A stored 2 is replaced with 0.
        settingDualCaptureLayoutType.mPersistBehavior.performRead(settingDualCaptureLayoutType)
        if (2 == settingDualCaptureLayoutType.mValue) {
            settingDualCaptureLayoutType.setValue(0)
        }

        val context = CameraApp.sInstance
        var isEnabled = false
        // Type 1 is checked before type 2. If neither is supported, QUICK_DRAW ends up false.
        if (QuickLaunch.supports(context, 1)) {
            isEnabled = QuickLaunch.isEnabled(context, 1)
        } else if (QuickLaunch.supports(context, 2)) {
            isEnabled = QuickLaunch.isEnabled(context, 2)
        }
        get<Boolean>(QUICK_DRAW).setValue(isEnabled)
        setupQuickCaptureCameraFacing()

        if (Util.KPI_DEBUG) {
            Log.d(TAG, "processCharacteristicsStage2 dur:${SystemClock.elapsedRealtime() - start}")
        }
    }

    @JvmStatic
    fun propagateFlash(source: Key<Int>, cameraType: CameraType, value: Int) {
        val setting = get<Int>(source)
        val supported = setting.getSupportedValues(cameraType)
        when {
            // Fallback order is the requested value, then 0. If the list is empty, 0 is written
            // without going through set. If the list is non-empty but holds neither value, the
            // setting is left unchanged.
            supported.contains(value) -> set(source, value)
            supported.contains(0) -> set(source, 0)
            supported.isEmpty() -> setting.setValueFromPersist(0, false)
        }
    }

    /**
     * Register a listener for a given setting.  Once registered, you will receive
     * events whenever the setting has been changed.
     *
     * @param key the key of the setting you are interested in
     * @param listener the listener to call
     * @param <T> The datatype being supported by the setting
     */
    @JvmStatic
    fun <T> registerChangeListener(key: Key<T>, listener: SettingChangeListener<T>) {
        val setting = get(key)
        // Listeners are added while holding the setting's own monitor. Code that walks mListeners
        // needs that same lock to see a consistent list.
        synchronized(setting) { setting.mListeners.add(listener) }
    }

    /**
     * Register a listener for a given setting locked state.  Once registered, you will be notified
     * when the lock state of the setting changes.
     *
     * @param key the key of the setting you are interested in
     * @param listener the listener to call to update locked state.
     * @param <T> the datatype being supported by the setting
     */
    @JvmStatic
    fun <T> registerLockedChangeListener(key: Key<T>, listener: SettingLockedChangeListener<T>) {
        val setting = get(key)
        // Locked listeners use the list itself as the lock, not the setting, unlike
        // registerChangeListener.
        synchronized(setting.mLockedListeners) { setting.mLockedListeners.add(listener) }
    }

    @JvmStatic
    fun removeGestureCaptureCallback() {
        CameraApp.sInstance.removeCallbacks(mGestureCaptureRunnable)
    }

    @JvmStatic
    fun removeSmileCaptureCallback() {
        CameraApp.sInstance.removeCallbacks(mSmileCaptureRunnable)
    }

    @JvmStatic
    fun resetDualCaptureCameraType() {
        if (hasCamera(CameraType.BACK_WIDE)) {
            SettingsHelper.getDualCaptureSensorCombination()?.let {
                // When entry 1 of the sensor combination names BACK_WIDE, wide becomes master and
                // main becomes slave. If there is no combination at all, wide is master as well.
                if (it[1]!!.contains(CameraType.BACK_WIDE.name)) {
                    set(DUAL_CAPTURE_REAR_MASTER_CAMERA_TYPE, CameraType.BACK_WIDE)
                    set(DUAL_CAPTURE_REAR_SLAVE_CAMERA_TYPE, CameraType.BACK_MAIN)
                } else {
                    set(DUAL_CAPTURE_REAR_MASTER_CAMERA_TYPE, CameraType.BACK_MAIN)
                    set(DUAL_CAPTURE_REAR_SLAVE_CAMERA_TYPE, CameraType.BACK_WIDE)
                }
            } ?: run {
                set(DUAL_CAPTURE_REAR_MASTER_CAMERA_TYPE, CameraType.BACK_WIDE)
                set(DUAL_CAPTURE_REAR_SLAVE_CAMERA_TYPE, CameraType.BACK_MAIN)
            }
        } else {
            set(DUAL_CAPTURE_REAR_MASTER_CAMERA_TYPE, CameraType.BACK_MAIN)
            // Without a wide camera, the slave is only set when a tele camera exists. Otherwise it
            // keeps whatever value it held before.
            if (hasBackTeleCamera()) {
                set(DUAL_CAPTURE_REAR_SLAVE_CAMERA_TYPE, CameraType.BACK_TELE)
            }
        }
        set(
            DUAL_CAPTURE_FRONT_CAMERA_TYPE,
            if (hasFrontUwCamera()) CameraType.FRONT_WIDE else CameraType.FRONT_MAIN
        )
    }

    @JvmStatic
    fun resetDualCaptureSettings() {
        // Camera types are reset before the layout, preview and group values are written.
        resetDualCaptureCameraType()
        get<Int>(DUAL_CAPTURE_LAYOUT_TYPE).setValue(0)
        get<Int>(DUAL_CAPTURE_PREVIEW_TYPE).setValue(1)
        get<Int>(DUAL_CAPTURE_CAMERA_GROUP_TYPE).setValue(1)
        get<Boolean>(DUAL_CAPTURE_AUDIO_LENS_SWITCH).setValue(false)
        get<Boolean>(DUAL_CAPTURE_AUDIO_LENS_SWITCH_PIP_WINDOW).setValue(true)
    }

    @JvmStatic
    fun resetSceneOptInSetting() {
        for (key in AI_SCENE_SUGGESTION_TYPES) {
            // Every key in AI_SCENE_SUGGESTION_TYPES is treated as a Boolean setting. Each one is
            // turned back on.
            @Suppress("UNCHECKED_CAST")
            set(key as Key<Boolean>, true)
        }
    }

    /**
     * Reset the value of the setting with the matching key.  The cached value is cleared before
     * the new value is set.
     *
     * @param key the key of the setting to set
     * @param value the value to set
     * @param <T> The datatype being supported by the setting
     */
    @JvmStatic
    fun <T> resetTo(key: Key<T>, value: T) {
        with(get(key)) {
            clearCachedValue()
            setValue(value)
        }
    }

    /**
     * resetVstabIhcSettings are for reset VIDEO_STABILIZATION values. When VIDEO_STABILIZATION is enableIHC,
     * need to reset it to the default, both for the current value and the persisted BACK_WIDE value.
     */
    @JvmStatic
    fun resetVstabIhcSettings() {
        if (SettingsHelper.isVstabIhcSupported()) {
            val stabilizationSetting = get<Int>(VIDEO_STABILIZATION)
            if (2 == stabilizationSetting.mValue) {
                stabilizationSetting.setValue(stabilizationSetting.mDefaultValue)
            }
            // The persisted BACK_WIDE value is checked on its own, because the current value
            // covers only the active camera. The default is returned when nothing is stored.
            val persistStabilization =
                stabilizationSetting.mPersistBehavior.load(stabilizationSetting,
                    CameraType.BACK_WIDE, stabilizationSetting.mDefaultValue)
            if (2 == persistStabilization) {
                stabilizationSetting.mPersistBehavior.performWrite(stabilizationSetting,
                    stabilizationSetting.mDefaultValue, CameraType.BACK_WIDE)
            }
        }
    }

    @JvmStatic
    fun <T> set(key: Key<T>, o: T, front: Boolean) {
        val destSetting = get(key)
        // An unknown key makes the whole call a no-op.
        destSetting ?: return

        if (HDR_FRONT.equals(key) || HDR_BACK.equals(key) || HDR.equals(key)) {
            @Suppress("UNCHECKED_CAST")
            val newValue = o as Int
            // The old value is captured before setValue, so the off-to-auto check further down can
            // compare old and new.
            val oldValue = destSetting.mValue as Int
            destSetting.setValue(o)

            // If HDR mode was set, propagate change to hdr settings
            if (HDR.mName == destSetting.mKey) {
                // A global HDR change is copied to the front setting when the front camera is
                // current or the caller passes front. Otherwise it goes to the back setting.
                if (SettingsHelper.isCurrentFrontCamera() || front) {
                    get<Int>(HDR_FRONT).setValue(newValue)
                } else {
                    get<Int>(HDR_BACK).setValue(newValue)
                }
            }

            // If hdr was turned on for the current camera, correct related settings
            if ((HDR.mName == destSetting.mKey
                 || (HDR_BACK.mName == destSetting.mKey
                     && getCurrentCameraType() == getRearCameraTypeForHdr())
                 || (HDR_FRONT.mName == destSetting.mKey
                     && getCurrentCameraType() == getFrontCameraType()))
                && newValue == 1) {
                val flashValue = get<Int>(FLASH).mValue
                val flashValues = get<Int>(FLASH).getAllowedSupportedValues(getCurrentCameraType())
                // A flash value of 1 is moved to 2 if allowed, otherwise to 0. If neither is
                // allowed, flash stays at 1.
                if (1 == flashValue) {
                    when {
                        flashValues.contains(2) -> set(FLASH, 2)
                        flashValues.contains(0) -> set(FLASH, 0)
                    }
                }

                val frontCameraSelected = SettingsHelper.isCurrentFrontCamera()
                val frontBeauty = frontCameraSelected || front
                val faceBeautyValues = get<Int>(FACE_BEAUTY).getSupportedValues(getCurrentCameraType())
                if (frontBeauty && faceBeautyValues != null
                    && faceBeautyValues.contains(0)) {
                    // When Mcf is not initialized, HDR with beauty counts as unsupported, and face
                    // beauty is forced to 0.
                    val available = if (Mcf.isInitialized()) {
                        Mcf.getCapabilities(getCurrentMcfSensorName(front),
                            Mcf.AVAILABLE_HDR_BEAUTY_SUPPORTED)
                    } else {
                        null
                    }
                    // This recursion always ends: with value 0, the FACE_BEAUTY branch does not
                    // touch HDR again.
                    if (available == null || available.size < 1 || available[0].toInt() != 1) {
                        set(FACE_BEAUTY, 0, front)
                    }
                }

                get<Int>(MOTION_PHOTOS).setValue(0)
                if (get<Boolean>(DTFE).mValue) {
                    set(DTFE, false)
                }
                if (1 == get<Int>(MCF_AUTO_CAPTURE_SMILE).mValue) {
                    val values = get<Int>(MCF_AUTO_CAPTURE_SMILE).getSupportedValues(getCurrentCameraType())
                    when {
                        values.contains(2) -> set(MCF_AUTO_CAPTURE_SMILE, 2)
                        values.contains(0) -> set(MCF_AUTO_CAPTURE_SMILE, 0)
                    }
                }
                if (1 == get<Int>(MCF_AUTO_CAPTURE_GESTURE).mValue) {
                    val values = get<Int>(MCF_AUTO_CAPTURE_GESTURE).getSupportedValues(getCurrentCameraType())
                    when {
                        values.contains(2) -> set(MCF_AUTO_CAPTURE_GESTURE, 2)
                        values.contains(0) -> set(MCF_AUTO_CAPTURE_GESTURE, 0)
                    }
                }

                // Torch is only cleared when the caller passes front, even if the front camera is
                // current.
                if (front && 1 == get<Int>(TORCH).mValue) {
                    get<Int>(TORCH).setValue(0)
                }
            } else if (oldValue == 0
                && newValue == 2
                && get<Int>(MOTION_PHOTOS).mValue == 1) {
                // hdr went from off to auto while motion photo is on
                handleMotionPhoto(get(MOTION_PHOTOS), 2, false)
            } else {
                // refresh motion photo with its current value
                handleMotionPhoto(get(MOTION_PHOTOS), get<Int>(MOTION_PHOTOS).mValue, false)
            }

            // If current hdr setting was changed, then also set global hdr
            if ((HDR_BACK.mName == destSetting.mKey
                 && getCurrentCameraType() == getRearCameraTypeForHdr())
                || (HDR_FRONT.mName == destSetting.mKey
                    && getCurrentCameraType() == getFrontCameraType())
                || front) {
                // HDR_FRONT or HDR_BACK is mirrored into the global HDR only when it belongs to
                // the camera in use, or when front is passed.
                get<Int>(HDR).setValue(newValue)
            }
        } else if (FACE_BEAUTY.equals(key)) {
            @Suppress("UNCHECKED_CAST")
            val intValue = o as Int
            destSetting.setValue(o)
            val hdrSetting = if (front) HDR_FRONT else HDR
            // On the front path, either 1 or 2 for HDR_FRONT triggers the check. On the rear path,
            // only a global HDR of 1 does.
            if ((1 == intValue || 2 == intValue)
                && (if (front) 1 == get<Int>(HDR_FRONT).mValue
                                || 2 == get<Int>(HDR_FRONT).mValue
                        else 1 == get<Int>(HDR).mValue)
            ) {
                val available = if (Mcf.isInitialized()) {
                    Mcf.getCapabilities(getCurrentMcfSensorName(front),
                        Mcf.AVAILABLE_HDR_BEAUTY_SUPPORTED)
                } else {
                    null
                }
                val hdrValue = get<Int>(HDR).mValue
                // When HDR with beauty is unsupported, HDR is moved to 2, or else to 0. This
                // re-enters set with a value other than 1, so the HDR branch does not come back
                // here. Supported values are taken from HDR even when HDR_FRONT is the one
                // written.
                if (available == null || available.size < 1 || available[0].toInt() != 1) {
                    val hdrSupported = get<Int>(HDR).getSupportedValues(getCurrentCameraType())
                    when {
                        hdrSupported.contains(2) ->
                            set(hdrSetting, 2, front)
                        hdrSupported.contains(0) ->
                            set(hdrSetting, 0, front)
                    }
                }
            }
        } else if (TORCH.equals(key)) {
            @Suppress("UNCHECKED_CAST")
            val value = o as Int
            destSetting.setValue(o)
            val cameraType = getCurrentCameraType()
            // On a front camera, the torch value is carried over to the software flash.
            if (SettingsHelper.isFrontCameraType(cameraType)) {
                propagateFlash(SW_FLASH, cameraType, value)
            }
            // The update type is written on every call, so a reopen asked for earlier does not
            // carry over to a later torch change.
            if (SettingsHelper.isVideoNightVisionOnAndAllowedSupported()) {
                set(VIDEO_NIGHT_VISION, 0)
                destSetting.mUpdateType = Setting.UpdateType.PARAM_AND_REOPEN
            } else {
                destSetting.mUpdateType = Setting.UpdateType.PARAM
            }
            // HDR is only adjusted for torch when front is passed and the current mode is not a
            // video one.
            if (front && !SettingsHelper.isCurrentVideoFamilyMode()) {
                updateHdrWhenTorchOn(value)
            }
        } else {
            set(key, o)
        }
    }

    /**
     * Reset the allowed values of the specified setting with the provided value(s).
     * @param key the setting to update
     * @param allowedValues the list of allowed values
     * @param <T> The setting value type
     * @throws RuntimeException if the setting cannot be found
     */
    @JvmStatic
    fun <T> setAllowedValues(key: Key<T>, allowedValues: List<T>) {
        val setting = get(key)
                ?: throw RuntimeException("No setting found matching:$key")
        setting.setAllowedValues(allowedValues)
    }

    /**
     * This method will cache the given setting's supported values for the given camera type.
     *
     * @param cameraType the camera type you want the supported values for
     * @param key        the setting to which you want the supported values
     * @param values     the allowed values to store in cache
     * @param <T>        the setting value type
     * @throws RuntimeException if the setting cannot be found
     */
    @JvmStatic
    fun <T> setCacheSupportedValues(cameraType: CameraType, key: Key<T>, values: List<T>) {
        val setting = get(key)
            ?: throw RuntimeException("No setting found matching:$key")
        // The in-memory supported values are updated first, then written to the cache for this
        // camera type.
        setting.setSupportedValues(cameraType, values)
        setting.mCacheBehavior.performWrite(setting, values, cameraType)
    }

    @JvmStatic
    fun setCameraFacing() {
        val settingCameraFacing = get<Int>(CAMERA_FACING)
        // Read from persistence if not already initialized
        if (settingCameraFacing.mValue == -1) {
            settingCameraFacing.mPersistBehavior.performRead(settingCameraFacing)
        }
        // A value outside the allowed list falls back to 1, then to 0. If neither is allowed, the
        // value stays as it is.
        val allowedValues = settingCameraFacing.getAllowedValues()
        if (!allowedValues.contains(settingCameraFacing.mValue)) {
            when {
                allowedValues.contains(1) ->
                    set(CAMERA_FACING, 1)
                allowedValues.contains(0) ->
                    set(CAMERA_FACING, 0)
            }
        }
    }

    @JvmStatic
    fun setHdrAllowedValues(s: Setting<Int>, isBackCamera: Boolean, setSummary: Boolean) {
        val mcfMultiFrameBokehSupported =
            SettingsHelper.isMcfMultiFrameBokehSupported(setSummary)
            && SettingsHelper.isCurrentMode(6)
            && SettingsHelper.isCurrentBackCamera()
            && (SettingsHelper.isDualCameraMode(2)
                || SettingsHelper.isDualCameraMode(7))

        val superNightModeHdrSupported = SettingsHelper.isSuperNightMode()
            && SettingsHelper.isSuperNightSupportAutoHDR()

        // Multi-frame bokeh and super night both take precedence over the camera side, and they
        // allow only 2. A back camera gets all of HDR_VALUES, and any other camera gets only 0.
        val values = when {
            mcfMultiFrameBokehSupported || superNightModeHdrSupported ->
                listOf(2)
            isBackCamera -> HDR_VALUES
            else         -> listOf(0)
        }
        @Suppress("UNCHECKED_CAST")
        setAllowedValues(getKey(s.mKey) as Key<Int>, values)

        val context = CameraApp.sInstance
        // Summaries for all three values are added whatever the allowed list holds.
        s.addValueToSummaryEntry(2, context.getString(R.string.setting_hdr_auto))
        s.addValueToSummaryEntry(1, context.getString(R.string.setting_hdr_on))
        s.addValueToSummaryEntry(0, context.getString(R.string.setting_hdr_off))
    }

    /**
     * Computes the initial video and slow motion video sizes and places them, together with their
     * aspect ratio, frame rate and resolution, in the matching settings.
     */
    @JvmStatic
    fun setInitialVideoSize(preferPersisted: Boolean, useDefault: Boolean, isNewSession: Boolean) {
        // Normal video goes first, then slow motion. A null result skips that group, so its four
        // settings keep their previous values. The frame rate is the upper bound of the capture
        // rate range.
        var videoSize = getInitialVideoValue(VIDEO_SIZE, preferPersisted, useDefault, isNewSession)
        if (videoSize != null) {
            get(VIDEO_SIZE).setValueFromPersist(videoSize, false)
            get(VIDEO_ASPECT_RATIO)
                .setValueFromPersist(PreviewSize.getSupportedAspectRatio(videoSize.mVideoSize),
                    false)
            get(VIDEO_FRAME_RATE).setValueFromPersist(
                videoSize.mVideoCaptureRate.upper, false)
            get(VIDEO_RESOLUTION).setValueFromPersist(
                normalizeVideoResolution(get(VIDEO_RESOLUTION), videoSize.mVideoSize),
                false)
        }

        videoSize = getInitialVideoValue(
            VIDEO_SLOW_MO_SIZE, preferPersisted, useDefault, isNewSession)
        if (videoSize != null) {
            get(VIDEO_SLOW_MO_SIZE).setValueFromPersist(videoSize, false)
            get(VIDEO_SLOW_MO_ASPECT_RATIO)
                .setValueFromPersist(PreviewSize.getSupportedAspectRatio(videoSize.mVideoSize),
                    false)
            get(VIDEO_SLOW_MO_FRAME_RATE).setValueFromPersist(
                videoSize.mVideoCaptureRate.upper, false)
            get(VIDEO_SLOW_MO_RESOLUTION).setValueFromPersist(
                normalizeVideoResolution(get(VIDEO_SLOW_MO_RESOLUTION), videoSize.mVideoSize),
                false)
        }
    }

    /**
     * Set the locked state of the specified Setting to the provided state.
     * @param key the setting to update
     * @param locked indicating if setting should be locked or not
     * @param value indicating the value which should be written
     * @param <T> the setting value type
     */
    @JvmStatic
    fun <T> setLocked(key: Key<T>, locked: Boolean, value: T) {
        val setting: Setting<T>? = get(key)
        // Nothing happens when no setting matches the key.
        setting?.setLocked(locked, value)
    }

}
