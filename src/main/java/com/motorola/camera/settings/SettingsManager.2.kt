package com.motorola.camera.settings

import android.graphics.Point
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.location.Location
import android.util.ArraySet
import android.util.Range
import android.util.Size
import com.motorola.camera.PreviewSize
import com.motorola.camera.launch.OnLaunchAction
import com.motorola.camera.utility.ZoomHelper
import java.util.Arrays
import java.util.Collections
import java.util.EnumMap
import java.util.HashMap
import java.util.HashSet

/**
 * This holds the setting keys and allowed-value lists in its companion, plus per-instance camera
 * state such as the type-to-id map and per-camera capabilities.
 */
class SettingsManager {

    /**
     * Everything in here is created once per class load and shared by every SettingsManager
     * instance.
     */
    companion object {

        /**
         * A Key is identified by the string passed to it. If two keys share a string, a name-keyed
         * HashMap such as mSettingNameToSettingKeyMap can hold only one of them, because put
         * overwrites the earlier entry.
         */
        val AI_SCENE_ADJUSTMENT_SUNSET_SUNRISE: Key<Boolean> = Key("ai_scene_adjust_sunset_sunrise")
        val AI_SCENE_ADJUSTMENT_MOON: Key<Boolean> = Key("ai_scene_adjust_moon")
        val AI_SCENE_ADJUSTMENT_FIREWORKS: Key<Boolean> = Key("ai_scene_adjust_fireworks")
        val AI_SCENE_ADJUSTMENT_MACRO: Key<Boolean> = Key("ai_scene_adjust_macro")
        val AI_SCENE_ADJUSTMENT_TEXT: Key<Boolean> = Key("ai_scene_adjust_text")
        val AI_SCENE_ADJUSTMENT_BLUESKY: Key<Boolean> = Key("ai_scene_adjust_bluesky")
        val AI_SCENE_ADJUSTMENT_FLOWER: Key<Boolean> = Key("ai_scene_adjust_flower")
        val AI_SCENE_ADJUSTMENT_GREENERY: Key<Boolean> = Key("ai_scene_adjust_greenery")
        /**
         * This list is fixed at the eight keys above, in this order. A new adjustment key only
         * appears here when it is added to this call. Arrays.asList rejects add and remove at run
         * time.
         */
        val AI_SCENE_ADJUSTMENT_TYPES = Arrays.asList(AI_SCENE_ADJUSTMENT_SUNSET_SUNRISE,
                AI_SCENE_ADJUSTMENT_MOON,
                AI_SCENE_ADJUSTMENT_FIREWORKS,
                AI_SCENE_ADJUSTMENT_MACRO,
                AI_SCENE_ADJUSTMENT_TEXT,
                AI_SCENE_ADJUSTMENT_BLUESKY,
                AI_SCENE_ADJUSTMENT_FLOWER,
                AI_SCENE_ADJUSTMENT_GREENERY)

        val AI_SCENE_SUGGESTION_NIGHT: Key<Boolean> = Key("ai_scene_suggestion_night")
        val AI_SCENE_SUGGESTION_PORTRAIT: Key<Boolean> = Key("ai_scene_suggestion_portrait")
        val AI_SCENE_SUGGESTION_MACRO: Key<Boolean> = Key("ai_scene_suggestion_macro")
        val AI_SCENE_SUGGESTION_PHOTO: Key<Boolean> = Key("ai_scene_suggestion_photo")
        val AI_SCENE_SUGGESTION_GROUPSHOT: Key<Boolean> = Key("ai_scene_suggestion_groupshot")
        val AI_SCENE_SUGGESTION_NONE: Key<Boolean> = Key("ai_scene_suggestion_none")
        /**
         * This list is fixed at the six suggestion keys above, in this order, and includes
         * AI_SCENE_SUGGESTION_NONE. Arrays.asList rejects add and remove.
         */
        val AI_SCENE_SUGGESTION_TYPES = Arrays.asList(AI_SCENE_SUGGESTION_NIGHT,
                AI_SCENE_SUGGESTION_PORTRAIT,
                AI_SCENE_SUGGESTION_MACRO,
                AI_SCENE_SUGGESTION_PHOTO,
                AI_SCENE_SUGGESTION_GROUPSHOT,
                AI_SCENE_SUGGESTION_NONE)

        val AI_LOW_LIGHT_SELFIE_BESTSHOT: Key<String> = Key("ai_low_light_selfie_bestshot")
        val MCF_AI_LOW_LIGHT_SELFIE_CAPTURE: Key<Boolean> = Key("mcf_ai_low_light_selfie_capture")
        val AI_IMAGE_STABILIZATION_BESTSHOT: Key<String> = Key("ai_image_stabilization_bestshot")
        val MCF_AI_IMAGE_STABILIZATION_CAPTURE: Key<Boolean> = Key("mcf_ai_image_stabilization_capture")
        val AI_CUD_BESTSHOT: Key<String> = Key("ai_cud_bestshot");

        /**
         * [Background Service Processing]:
         * Number of images being processed by background processes.
         */
        val BG_SERVICE_PROCESSING: Key<Int> = Key("bg_service_processing")

        /**
         * [Sequence Id]:
         * Sequence number used to uniquely identify the filename.
         */
        val SEQ_ID: Key<Int> = Key("seq_id")

        /**
         * [On Launch Action]:
         * A launch action that is queued to be processed when the application starts.
         */
        val ON_LAUNCH_ACTION: Key<OnLaunchAction> = Key("on_launch_action")

        /**
         * [FILES_GO_DIALOG_LAST]:
         * Timestamp of the last dialog that's shown.
         */
        val FILES_GO_DIALOG_LAST: Key<Long> = Key("files_go_dialog_last")

        /**
         * [FILES_GO_DIALOG_TIME]:
         * Timestamp when the dialog was set as active.
         */
        val FILES_GO_DIALOG_TIME: Key<Long> = Key("files_go_dialog_time")

        /**
         * [FILES_GO_DIALOG_COUNT]:
         * Number of times the dialog has been visible.
         */
        val FILES_GO_DIALOG_COUNT: Key<Int> = Key("files_go_dialog_count")

        /**
         * [Cache Tag]:
         * Key used to store cached settings.
         */
        val CACHE_TAG: Key<String> = Key("cache_tag")

        /**
         * [Splash Screen Tag]:
         * Key used to store the splash screen appearance.
         */
        val SPLASH_TAG: Key<String> = Key("splash_tag")

        /**
         * [Splash Screen Default Tag]
         */
        val SPLASH_DEF_TAG: Key<String> = Key("splash_def_tag")

        /**
         * [Cache Shortcuts Tag]:
         * Key used to store cached shortcut configuration.
         */
        val CACHE_SHORTCUT_TAG: Key<String> = Key("shortcut_cache_tag")

        /**
         * [Display Flash]:
         * Key used to show white screen when take picture.
         */
        val DISPLAY_FLASH_PROCESS: Key<Boolean> = Key("display_flash_process")

        val AUTO_DISPLAY_FLASH_FIRE: Key<Boolean> = Key("auto_display_flash_fire")
        /**
         * The turn-on and turn-off lux values are separate keys, so the two thresholds can be set
         * independently.
         */
        val AUTO_DISPLAY_FLASH_TURN_ON_LUX: Key<Float> = Key("auto_display_flash_turn_on_lux")
        val AUTO_DISPLAY_FLASH_TURN_OFF_LUX: Key<Float> = Key("auto_display_flash_turn_off_lux")

        //Dual capture
        /**
         * [Dual Capture Camera Type for Dual Group]:
         * The cameras type to use in dual capture
         */
        val DUAL_CAPTURE_FRONT_CAMERA_TYPE: Key<CameraType> = Key("dual_capture_front_camera_type");
        /**
         * The rear master and rear slave each store their own CameraType, next to the front type
         * above.
         */
        val DUAL_CAPTURE_REAR_MASTER_CAMERA_TYPE: Key<CameraType> = Key("dual_capture_rear_master_camera_type");
        val DUAL_CAPTURE_REAR_SLAVE_CAMERA_TYPE: Key<CameraType> = Key("dual_capture_rear_slave_camera_type");

        /**
         * [Dual Capture Preview Type for Dual Group]:
         * The preview type in dual capture
         */
        val DUAL_CAPTURE_PREVIEW_TYPE: Key<Int> = Key("dual_capture_preview_type");

        /**
         * [Dual Capture Layout Type for Dual Group]:
         * The layout type in dual capture
         */
        val DUAL_CAPTURE_LAYOUT_TYPE: Key<Int> = Key("dual_capture_layout_type");

        /**
         * [Dual Capture Note]:
         * Store the avaliable group for dual capture.
         */
        val DUAL_CAPTURE_CAMERA_GROUP_TYPE: Key<Int> = Key("dual_capture_camera_group_type")

        /**
         * [Dual Capture Rear Master Default Zoom]:
         * The initial zoom value of the rear master camera
         */
        val DUAL_CAPTURE_REAR_MASTER_ZOOM: Key<Float> = Key("dual_capture_rear_master_zoom")

        /**
         * [Dual Capture Rear Slave Default Zoom]:
         * The initial zoom value of the rear slave camera
         */
        val DUAL_CAPTURE_REAR_SLAVE_ZOOM: Key<Float> = Key("dual_capture_rear_slave_zoom")

        /**
         * [Dual Capture Front Default Zoom]:
         * The initial zoom value of the front camera
         */
        val DUAL_CAPTURE_FRONT_ZOOM: Key<Float> = Key("dual_capture_front_zoom")

        /**
         * [Dual Capture Rear Master Camera Max Zoom Limit]:
         * The max zoom limit of the rear master camera
         */
        val DUAL_CAPTURE_REAR_MASTER_ZOOM_LIMIT_MAX: Key<Float> = Key("dual_capture_rear_master_zoom_limit_max")

        /**
         * [Dual Capture Rear Slave Camera Max Zoom Limit]:
         * The max zoom limit of the rear slave camera
         */
        val DUAL_CAPTURE_REAR_SLAVE_ZOOM_LIMIT_MAX: Key<Float> = Key("dual_capture_rear_slave_zoom_limit_max")

        /**
         * [Dual Capture front Camera Max Zoom Limit]:
         * The max zoom limit of the front camera
         */
        val DUAL_CAPTURE_FRONT_ZOOM_LIMIT_MAX: Key<Float> = Key("dual_capture_front_zoom_limit_max")

        /**
         * [Dual Capture Audio Lens Switch]:
         * Switch different lens audio
         */
        val DUAL_CAPTURE_AUDIO_LENS_SWITCH: Key<Boolean> = Key("dual_capture_audio_lens_switch")

        /**
         * [Dual Capture Audio Lens Switch Follow PIP Window]:
         * Key used to store switch preference of whether follow PIP window for switching lens audio.
         */
        val DUAL_CAPTURE_AUDIO_LENS_SWITCH_PIP_WINDOW: Key<Boolean> = Key("dual_capture_audio_lens_switch_pip_window")

        /**
         * The value is stored as an Int, not a Boolean.
         */
        val BACK_KNIFE_SWITCH: Key<Int> = Key("back_knife_switch")

        val SELFIE_ANIMATION_ENABLE: Key<Boolean> = Key("selfie_animation_enable")
        /**
         * The constant name says scale but the key string is "selfie_animation_size"; lookups by
         * string must use the string.
         */
        val SELFIE_ANIMATION_SCALE: Key<Int> = Key("selfie_animation_size")
        val SCAN_AUTO_ZOOM_ENABLE: Key<Boolean> = Key("scan_auto_zoom_enable")
        val SCAN_SLIDE_ROW_ENABLE: Key<Boolean> = Key("scan_slide_row_enable")
        val SCAN_AUTO_CAPTURE_ENABLE: Key<Boolean> = Key("scan_auto_capture_enable")

        /**
         * [MIGRATE_CAMERA_ID_TO_CAMERA_TYPE]:
         * This key is used to migrate user's previous camera id value to camera type value
         */
        val MIGRATE_CAMERA_ID_TO_CAMERA_TYPE: Key<Boolean> = Key("migrate_camera_id_to_camera_type")

        /**
         * [MTK_SMVR_MODE_AVAILABLE]:
         * This key is used to check device have MTK SMVR
         */
        val MTK_SMVR_MODE_AVAILABLE: Key<Boolean> = Key("mtk_smvr_enable")

        /**
         * [Enable Super Slow Motion per capability]:
         * Key used to determine if the Super Slow Motion is enabled.
         */
        val SUPER_SLOW_MOTION_ENABLE: Key<Boolean> = Key("super_slow_motion_enable")

        /**
         * [Keep Super Slow Motion raw and intermediate files]:
         * Key used to determine if to keep Super Slow Motion raw and intermediate files for debug purpose.
         */
        val DEBUG_SUPER_SLOW_MOTION_KEEP_FILE: Key<Boolean> = Key("kkep_super_slow_motion_file")

        /**
         * [Enable mtk quick preview]:
         * Key used to determine if the mtk quick preview is enabled.
         */
        val MTK_QUICK_PREVIEW: Key<Boolean> = Key("mtk_quick_preview_enable")

        /**
         * [Last debug UI setting search query]:
         * Key used to show the last search query of the debug UI setting.
         */
        val LAST_DEBUG_UI_SETTING_SEARCH_QUERY: Key<String> = Key("last_debug_setting_search_query")

        /**
         * [Keys used in meishe effect]
         */
        val MCF_MEISHE_EFFECTS_MODE: Key<Boolean> = Key("mcf_meishe_effects_mode")
        val MEISHE_LUT_FILE_NAME: Key<String> = Key("meishe_lut_file_name")

        /**
         * [Keys used in tetras portrait repair]
         */
        val MCF_DEBUG_TETRAS_PORTRAIT_REPAIR_MODE: Key<Boolean> = Key("mcf_debug_tetras_portrait_repair_mode")

        val GLOBAL_SYSTEM_SETTING_TRANSITION_ANIMATION_SCALE: Key<Float> = Key("global_system_setting_transition_animation_scale")

        /**
         * Keys used for debug control of SHDR.
         */
        val DEBUG_SHDR_MANUAL_CONTROL: Key<Boolean> = Key("debug_shdr_manual_control")
        val DEBUG_SHDR_ENABLE: Key<Boolean> = Key("debug_shdr_enable")

        val HIGH_RES_IN_PHOTO_MODE_ENABLED: Key<Boolean> = Key("high_res_in_photo_mode_enabled")

        /**
         * [High Resolution]:
         * A photo quality setting for smart high resolution capture.
         */
        val SMART_HIGH_RES: Key<Int> = Key("smart_high_res")

        /**
         * [Preview Error Delay Time]
         * An internal setting for the delay time used after preview errors.
         */
        val DEBUG_PREVIEW_ERROR_DELAY_TIME: Key<Int> = Key("preview_error_delay_time")

        /**
         * [Global Session UUID]
         * A unique id representing a specific launch of the Camera app instance.
         */
        val GLOBAL_SESSION_UUID: Key<Long> = Key("global_session_uuid")

        /**
         * [Enable smooth zoom jump]
         * A internal setting to determine whether to enable an smooth zoom jump animation.
         */
        val DEBUG_SMOOTH_ZOOM_JUMP: Key<Boolean> = Key("debug_smooth_zoom_jump")

        /**
         * [RG threshold to high-res]
         * A internal setting to configure RG threshold for switching to high-res camera.
         */
        val DEBUG_TO_HIGH_RES_RG_THRESHOLD: Key<Float> = Key("debug_to_high_res_rg_threshold")

        /**
         * [RG threshold to normal-res]
         * A internal setting to configure RG threshold for switching to normal-res camera.
         */
        val DEBUG_TO_NORMAL_RES_RG_THRESHOLD: Key<Float> = Key("debug_to_normal_res_rg_threshold")

        val GOOGLE_AUTO_ENHANCE: Key<Int> = Key("google_auto_enhance")
        val DEBUG_AUTO_ENHANCE_KEEP_FILE: Key<Boolean> = Key("debug_auto_enhance_keep_file")

        /**
         * Default key-value attributes.
         */
        val DEFAULT_ROI_RECT = Collections.singletonList(MeteringRectangle(Rect(), MeteringRectangle.METERING_WEIGHT_DONT_CARE))
        /**
         * This is a single shared Location whose provider is "default_location". Location is
         * mutable, so setting latitude, longitude or time on it changes the default seen by every
         * reader. Copy it before changing anything.
         */
        val DEFAULT_LOCATION = Location("default_location")
        /**
         * This is 640 x 480, a 4:3 size. DEFAULT_SURFACE_SIZE is built from it, so changing this
         * changes both.
         */
        val DEFAULT_SIZE = Size(640, 480)
        /**
         * The lower bound is 0 and the upper bound is 30. Range throws IllegalArgumentException if
         * the lower bound is ever set above the upper.
         */
        val AE_FPS_DEFAULT = Range(0, 30)
        /**
         * Rect() is empty, with all four edges at 0, and it is mutable. Callers must copy it
         * before offsetting or resizing, or every user of the default changes too.
         */
        val SCALAR_CROP_DEFAULT = Rect()
        /**
         * This is a separate empty Rect from SCALAR_CROP_DEFAULT, so changing one never affects
         * the other.
         */
        val SCALAR_CROP_DEFAULT_SLV = Rect()
        val ZOOM_SEGMENT_DEFAULT = ZoomHelper.ZoomSegment(0, 1, 1.0f)
        /**
         * This is derived from DEFAULT_SIZE and gives 640 x 480. Point is mutable and shared, so
         * copy it before changing x or y.
         */
        val DEFAULT_SURFACE_SIZE = Point(DEFAULT_SIZE.width, DEFAULT_SIZE.height)
        /**
         * Both coordinates are -1, which lies outside any non-negative pixel position. A
         * comparison against this value can therefore tell it apart from a real point.
         */
        val DEFAULT_DOC_POINT = Point(-1, -1)

        /**
         * singletonList is immutable, so it always holds exactly Settings.SINGLE_BOKEH_OFF.
         */
        val SINGLE_BOKEH_VALUES = Collections.singletonList(Settings.SINGLE_BOKEH_OFF)

        // ON/OFF
        val AUTO_ON_OFF = Arrays.asList(Settings.AUTO, Settings.OFF)
        val AUTO_ON_TORCH_OFF = Arrays.asList(Settings.AUTO, Settings.TOUCH)
        val FLASH_TORCH_OFF = Arrays.asList(Settings.FLASH, Settings.TOUCH)
        /**
         * This list holds Settings.AUTO alone.
         */
        val AUTO_OFF = Arrays.asList(Settings.AUTO)
        val MIC_INTERNAL_EXTERNAL_ON_OFF = Arrays.asList(Settings.OFF, Settings.ON, Settings.EXTERNAL)
        val MIC_INTERNAL_EXTERNAL_OFF = Arrays.asList(Settings.OFF, Settings.EXTERNAL)
        val MIC_INTERNAL_EXTERNAL = Arrays.asList(Settings.ON, Settings.EXTERNAL)
        val MIC_ON_OFF = Arrays.asList(Settings.ON, Settings.OFF)
        /**
         * This holds sixteen entries, all Settings.ON. OFF_LIST, ON_LIST, FALSE_LIST and TRUE_LIST
         * also hold sixteen entries each, so this length is shared across all five lists.
         */
        val MIC_ON_VALUES = Arrays.asList(Settings.ON, Settings.ON, Settings.ON, Settings.ON, Settings.ON,
                Settings.ON, Settings.ON, Settings.ON, Settings.ON, Settings.ON,
                Settings.ON, Settings.ON, Settings.ON, Settings.ON, Settings.ON, Settings.ON)

        /**
         * This has the same contents and order as MIC_ON_OFF and VSTAB_IHC_ON_OFF, each a separate
         * instance.
         */
        val ON_OFF = Arrays.asList(Settings.ON, Settings.OFF)
        /**
         * This has the same contents and order as TRUE_FALSE, but it is a separate list instance.
         */
        val BOOL_ON_OFF = Arrays.asList(true, false)
        val OFF_ON = Arrays.asList(Settings.OFF, Settings.ON)
        /**
         * Sixteen entries, all Settings.OFF, the same length as ON_LIST.
         */
        val OFF_LIST = Arrays.asList(Settings.OFF, Settings.OFF, Settings.OFF, Settings.OFF, Settings.OFF, Settings.OFF,
                Settings.OFF, Settings.OFF, Settings.OFF, Settings.OFF, Settings.OFF, Settings.OFF,
                Settings.OFF, Settings.OFF, Settings.OFF, Settings.OFF)
        val ON_LIST = Arrays.asList(Settings.ON, Settings.ON, Settings.ON, Settings.ON, Settings.ON, Settings.ON,
                Settings.ON, Settings.ON, Settings.ON, Settings.ON, Settings.ON, Settings.ON,
                Settings.ON, Settings.ON, Settings.ON, Settings.ON)
        val TRUE_FALSE = Arrays.asList(true, false)
        /**
         * Sixteen entries, all false, the same length as TRUE_LIST.
         */
        val FALSE_LIST = Arrays.asList(false, false, false, false, false, false, false, false,
                false, false, false, false,
                false, false, false, false)
        val TRUE_LIST = Arrays.asList(true, true, true, true, true, true, true, true,
                true, true, true, true,
                true, true, true, true)

        val VSTAB_IHC_ON_OFF = Arrays.asList(Settings.ON, Settings.OFF)

        /**
         * [Storage Values]
         * The list of storage values that are supported.
         */
        val STORAGE_VALUES: List<Int> = Arrays.asList(Settings.INTERNAL, Settings.SDCARD)

        /**
         * [Timer Values]
         * The list of timer values that are supported.
         */
        val TIMER_VALUES = Arrays.asList(Settings.OFF, Settings.TIMER_3_SECONDS, Settings.TIMER_10_SECONDS)

        /**
         * [FACING VALUES]
         * The list of camera facing values that are supported.
         */
        val FACING_VALUES = Arrays.asList(Settings.FACING_FRONT, Settings.FACING_BACK)
        /**
         * This list holds Settings.FACING_BACK_ULTRA_WIDE alone, unlike FACING_VALUES, which holds
         * front and back.
         */
        val ULTRA_WIDE_FACING_VALUES = Arrays.asList(Settings.FACING_BACK_ULTRA_WIDE)

        val AA_OCR_VALUES: List<Int> = Arrays.asList(Settings.AA_AUTO, Settings.AA_OCR)

        val AA_FIRST_USE_VALUES: List<Int> = Arrays.asList(Settings.FIRST_USE_YES, Settings.FIRST_USE_NO)

        /**
         * [MODE VALUES]
         * The list of modes that are supported.
         */
        val MODE_VALUES = Arrays.asList(Settings.MODE_PHOTO, Settings.MODE_VIDEO)

        /**
         * [CAPTURE ACTION VALUES]
         * The list of capture actions that are supported.
         */
        val CAPTURE_ACTION_VALUES = Arrays.asList(
                Settings.CAPTURE_AUTO_MOTION, Settings.CAPTURE_PHOTO_AND_VIDEO,
                Settings.CAPTURE_PHOTO_AND_GIF)

        /**
         * This holds three facing choices in the order front, rear, previous.
         */
        val QUICK_CAPTURE_CAMERA_FACING_VALUES = Arrays.asList(
                Settings.QUICK_CAPTURE_CAMERA_FACING_FRONT,
                Settings.QUICK_CAPTURE_CAMERA_FACING_REAR,
                Settings.QUICK_CAPTURE_CAMERA_FACING_PREVIOUS)

        /**
         * This holds two entries, rule of thirds first.
         */
        val COMPOSITION_GUIDE_VALUES = Arrays.asList(Settings.GUIDE_RULE_THIRDS, Settings.GUIDE_NONE)

        /**
         * This holds the three post-capture review choices, default first.
         */
        val POST_CAPTURE_REVIEW_VALUES = Arrays.asList(Settings.LIST_POST_CAPTURE_REVIEW_DEFAULT, Settings.LIST_POST_CAPTURE_REVIEW_SHARE, Settings.LIST_POST_CAPTURE_REVIEW_RETAKE)

        /**
         * [Machine Learning Remosaic Ground Truth VALUES]
         * The list of ground truth values that are supported.
         */
        val MLRN_GROUND_TRUTHS_VALUES = Arrays.asList(
                "0",
                "4000",
                "1250")

        /**
         * [Focus Mode Values]
         * The list of values that are supported during focus selection.
         */
        val FOCUS_MODE_VALUES = Arrays.asList(Settings.FOCUS_MODE_CAF,
                Settings.FOCUS_MODE_LOCK)

        /**
         * [Face Beauty Levels]
         * The list of levels that are supported for Face Beauty.
         */
        val FACE_BEAUTY_VALUES = Arrays.asList(0, 1, 2, 3, 4)

        /**
         * This matches FACE_BEAUTY_VALUES without level 0, so it holds 1 to 4 only.
         */
        val FACE_BEAUTY_CLI_VALUES = Arrays.asList(1, 2, 3, 4)

        val FACE_BEAUTY_LEVEL_VALUES = Arrays.asList(Settings.FACE_BEAUTY_LEVEL0,
                Settings.FACE_BEAUTY_LEVEL1,
                Settings.FACE_BEAUTY_LEVEL2,
                Settings.FACE_BEAUTY_LEVEL3,
                Settings.FACE_BEAUTY_LEVEL4)

        /**
         * [Video Portrait ]
         * The list of levels that are supported for Video Portrait.
         */
        val VIDEO_PORTRAIT_LEVEL_VALUES = Arrays.asList(Settings.VIDEO_PORTRAIT_F_VALUE_32,
                Settings.VIDEO_PORTRAIT_F_VALUE_28,
                Settings.VIDEO_PORTRAIT_F_VALUE_22,
                Settings.VIDEO_PORTRAIT_F_VALUE_18)

        /**
         * [White Balance]
         * The list of white balance settings that are supported.
         */
        val WHITE_BALANCE_VALUES = Arrays.asList(Settings.WHITE_BALANCE_AUTO,
                Settings.WHITE_BALANCE_DAYLIGHT,
                Settings.WHITE_BALANCE_SHADE,
                Settings.WHITE_BALANCE_CLOUDY,
                Settings.WHITE_BALANCE_TUNGSTEN)

        /**
         * [ISO]
         * The list of ISO values that are supported.
         */
        val ISO_SUPPORT_VALUES = Arrays.asList(Settings.ISO_AUTO,
                Settings.ISO_ISO100,
                Settings.ISO_ISO200,
                Settings.ISO_ISO400,
                Settings.ISO_ISO800,
                Settings.ISO_ISO1600,
                Settings.ISO_ISO3200,
                Settings.ISO_ISO6400,
                Settings.ISO_ISO12800)

        /**
         * This matches ISO_SUPPORT_VALUES in the same order but stops at ISO_ISO6400 and leaves
         * out ISO_ISO12800.
         */
        val ISO_ALLOW_VALUES = Arrays.asList(Settings.ISO_AUTO,
                Settings.ISO_ISO100,
                Settings.ISO_ISO200,
                Settings.ISO_ISO400,
                Settings.ISO_ISO800,
                Settings.ISO_ISO1600,
                Settings.ISO_ISO3200,
                Settings.ISO_ISO6400)

        /**
         * [Exposure Time]
         * The list of exposure times in nanoseconds.
         */
        val EXPOSURE_TIME_VALUES = Arrays.asList(0L,
                125_000L, //1/8000 second
                250_000L, //1/4000 second
                500_000L, //1/2000 second
                1_000_000L, //1/1000 second
                2_000_000L, //1/500 second
                4_000_000L, //1/250 second
                8_000_000L, //1/125 second
                16_000_000L, //1/63 second
                32_000_000L, //1/31 second
                64_000_000L) //1/16 second

        /**
         * [Tilt]
         * The angle (in degrees) of the tilt guide relative to Y axis
         */
        val GOAL_ANGLE_VALUES = Arrays.asList(Settings.TILT_GAUGE_OFF,
                Settings.TILT_GAUGE_DEFAULT)

        /**
         * [Aspect Ratio Gain]
         * The list of aspect ratios used in zooming to change video sizes.
         */
        val ASPECT_RATIO_GAIN_VALUES = Arrays.asList(
                4.0f / 3,
                16.0f / 9,
                20.0f / 9,
                21.0f / 9,
                1.0f)

        /**
         * [DUAL_MODE_VALUES]
         * The list of Dual modes that are supported.
         */
        val DUAL_MODE_VALUES_1 = Arrays.asList(Settings.DUAL_MODE_PHOTO, Settings.DUAL_MODE_VIDEO, Settings.DUAL_MODE_LIVE_FOCUS)

        /**
         * Only DUAL_MODE_PHOTO is listed here, compared with three modes in DUAL_MODE_VALUES_1.
         */
        val DUAL_MODE_VALUES_LOGICAL = Arrays.asList(Settings.DUAL_MODE_PHOTO)

        /**
         * [TIMELAPSE VALUES]
         * List of timelapse rates for video capture mode
         */
        val TIMELAPSE_VALUES = Arrays.asList(0.50f, 1.00f, 2.00f, 5.00f, 10.00f, 30.00f)

        /**
         * [Pano Values]
         * The list of pano settings that are supported.
         */
        val PANO_FOCUS_MODE_VALUES = Arrays.asList("fixed_focus", "normal")
        /**
         * These are plain strings, so matching is exact and case-sensitive.
         */
        val SENSOR_MODE_VALUES = Arrays.asList("short_form", "long_form")
        val PANO_CAPTURE_MODE_VALUES = Arrays.asList("Edge Min Resolution Mode")
        val PROJECTION_MODE_VALUES = Arrays.asList("Cylindrical_Projection", "Auto")
        /**
         * This mixes shared constants: Settings.AUTO and Settings.OFF sit on either side of the
         * two flicker frequencies.
         */
        val PANO_FLICKER_MODE_VALUES = Arrays.asList(Settings.AUTO, Settings.FLICKER_MODE_50HZ, Settings.FLICKER_MODE_60HZ, Settings.OFF)
        val MOTION_DETECTION_MODE_VALUES = Arrays.asList("full_motion_detection", "selective_motion_detection")

        /**
         * [QCFA Sessions]
         * Rates used for determining which QCFA session to use.
         */
        val QCFA_SESSIONS = Arrays.asList(20, 30)

        /**
         * [Motion Photo Durations]
         * Durations used for determining which Motion Photo Duration to be used.
         */
        val MOTION_PHOTOS_DURATIONS_VALUES = Arrays.asList(1000000000L, // 1s
                3000000000L, // 3s
                5000000000L)  // 5s

        /**
         * [FILE_FORMATS]
         * The list of File formats that are supported.
         */
        val FILE_FORMATS: List<Int> = Arrays.asList(Settings.FILE_FORMAT_JPEG, Settings.FILE_FORMAT_HEIF, Settings.FILE_FORMAT_RAW)

        /**
         * [CINEMAGRAPH_FILE_FORMATS]
         * The list of Cinemagraph file formats that are supported.
         */
        val CINEMAGRAPH_FILE_FORMATS: List<Int> = Arrays.asList(Settings.FILE_FORMAT_CINEMAGRAPH_MP4, Settings.FILE_FORMAT_CINEMAGRAPH_DYNAMIC_PHOTO)

        /**
         * [HDR Values]
         * The list of HDR settings that are supported.
         */
        val HDR_VALUES: List<Int> = Arrays.asList(Settings.HDR_HDR, Settings.HDR_OFF)

        /**
         * This offers two dual-screen preview choices, SGL first.
         */
        val DUAL_SCREEN_PREVIEW_VALUES = Arrays.asList(Settings.DUAL_SCREEN_PREVIEW_SGL,
                Settings.DUAL_SCREEN_PREVIEW_DBL)
        /**
         * [Frame Rate Values]
         * The list of frame rates that are supported.
         */
        val FRAME_RATE_VALUES = Arrays.asList(Settings.MAX_FRAME_RATE,
                Settings.FRAME_RATE_30,
                Settings.MIN_FRAME_RATE)

        /**
         * [Aspect Ratio Values]
         * The list of aspect ratios that are supported.
         */
        val ASPECT_RATIO_VALUES = Arrays.asList(PreviewSize.RATIO_4_3,
                PreviewSize.RATIO_16_9,
                PreviewSize.RATIO_20_9,
                PreviewSize.RATIO_21_9,
                PreviewSize.RATIO_1_1)

        /**
         * [Video Resolution Values]
         * Video Resolutions list.
         */
        val VIDEO_RESOLUTION_VALUES = Arrays.asList(Size(1920, 1080), //FHD
                Size(1280, 720),  //HD
                Size(7680, 4320))   //8K

        /**
         * OFF comes first and QUAD_BAYER second.
         */
        val AI_LOW_LIGHT_SELFIE_VALUES = Arrays.asList(Settings.AI_LOW_LIGHT_SELFIE_OFF,
                Settings.AI_LOW_LIGHT_SELFIE_QUAD_BAYER)

        /**
         * OFF comes first and AUTO second.
         */
        val AI_IMAGE_STABILIZATION_VALUES = Arrays.asList(Settings.AI_IMAGE_STABILIZATION_OFF,
                Settings.AI_IMAGE_STABILIZATION_AUTO)

        /**
         * [Delay Time]
         * Preview error's wait time values.
         */
        val PREVIEW_ERROR_DELAY_TIMES = Arrays.asList(500, 1500, 4500, 10500)

        /**
         * OFF comes first and ON second.
         */
        val AI_CUD_VALUES = Arrays.asList(Settings.AI_CUD_OFF, Settings.AI_CUD_ON)

        /**
         * [Germany Property Carrier Values]
         * The list of Germany Property Carrier whitelist.
         */
        val GERMANY_PREPERTY_CARRIER_VALUES = Arrays.asList(Settings.CARRIER_TMK, Settings.CARRIER_GERMANY_FREE)

        /**
         * Tolerance in decimal value for aspect ratio calculation
         */
        val ASPECT_TOLERANCE: Double = 0.005

        /**
         * SettingsManager instance lock object.
         */
        val mLock = Any()

        /**
         * This is one shared Runnable, so each run calls getInstance() at run time instead of
         * holding on to an instance. The cast to CameraApplication throws if getInstance() returns
         * another type or null. Each run dispatches a UI_EVENT to every SmileCaptureListener.
         */
        val mSmileCaptureRunnable = Runnable {
            val appContext = CameraApplication.getInstance() as CameraApplication
            getInstance().dispatchEvent(
                    appContext,
                    EventType.UI_EVENT,
                    SmileCaptureListener::class.java,
                    dispatch { onSmileCaptureListener() })
        };

        /**
         * This works like mSmileCaptureRunnable but without the cast, so appContext keeps whatever
         * static type CameraApplication.getInstance() declares. Each run dispatches a UI_EVENT to
         * GestureCaptureListener.
         */
        val mGestureCaptureRunnable = Runnable {
            val appContext = CameraApplication.getInstance()
            getInstance().dispatchEvent(
                    appContext,
                    EventType.UI_EVENT,
                    GestureCaptureListener::class.java,
                    dispatch { onGestureCaptureListener() })
        };

    }

    /**
     * This is false until set.
     */
    var mHasExternalCamera = false

    /**
     * This starts as Collections.emptyMap(), which is read-only. Fill it by assigning a new map;
     * calling put on the default throws UnsupportedOperationException.
     */
    var mCameraCharacteristicsMap: Map<String, CameraCharacteristics> = Collections.emptyMap()

    /**
     * This is a plain HashMap with no synchronization of its own. A later put for the same name
     * replaces the earlier Key.
     */
    val mSettingNameToSettingKeyMap = HashMap<String, Key<*>>()

    /**
     * This maps a name to a flag; get returns null for a name that was never put, not false.
     */
    val mAvailableCapabilities = HashMap<String, Boolean>()

    /**
     * This stays CameraType.UNKNOWN until a camera type is assigned.
     */
    var mCurrentCameraType: CameraType = CameraType.UNKNOWN

    /**
     * This holds one list of CaptureRequest keys per string key. A missing key gives null from
     * get, not an empty list.
     */
    val mAvailableCaptureRequestKeys = HashMap<String, List<CaptureRequest.Key<*>>>()

    /**
     * EnumMap rejects null keys and iterates in CameraType declaration order, not insertion order.
     */
    val mCameraMap = EnumMap<CameraType, String>(CameraType::class.java)

    /**
     * Like mCameraMap, this is keyed by CameraType; iteration follows enum declaration order and
     * null keys throw.
     */
    val mMcfSensorNameMap = EnumMap<CameraType, String>(CameraType::class.java)

    /**
     * List of virtual cameras.
     */
    val mVirtualCameras = HashSet<String>()

    /**
     * List of camera types that have error.
     */
    val mCameraTypeErrorSet = ArraySet<CameraType>()

    /**
     * Values are typed Any, so readers must cast them to the type that was stored.
     */
    val mPictureSizeSettingsMap = HashMap<String, Any>()
    val mPhotoSizeSummaryMap = HashMap<String, String>()
    val mFormatToSummaryMap = HashMap<String, String>()

    /**
     * Physical cameras by camera type.
     */
    val mPhysicalCameraMap = EnumMap<CameraType, Any>(CameraType::class.java)

    /**
     * The cast is checked when the object is created. If SettingsFactory.getSettingsMap() returns
     * a map that is not a HashMap, construction throws ClassCastException. The star projections
     * mean entries come back untyped, so readers must cast keys and values themselves.
     */
    val mSettingsMap = SettingsFactory.getSettingsMap() as HashMap<*, *>

    /**
     * This is null until a language tag is assigned, so readers must handle null.
     */
    var mLanguageTag: String? = null
}
