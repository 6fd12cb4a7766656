package com.motorola.camera.settings

import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.params.MeteringRectangle
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.util.Range
import android.util.Size
import com.motorola.camera.PreviewSize
import com.motorola.camera.VideoFormat
import com.motorola.camera.utility.ZoomHelper

object SettingsManager {

    // A list of valid digital zoom type settings
    @JvmField val LOGICAL_ZOOM_TYPES: List<Byte> = listOf(ZOOM_TYPE_DL, ZOOM_TYPE_WIDE, ZOOM_TYPE_TELE)
    // Prioritized list of Depthcameras used for capture
    @JvmField val LOGICAL_DEPTH_TYPES: List<Byte> = listOf(ZOOM_TYPE_TOF_RES, ZOOM_TYPE_TOF, ZOOM_TYPE_DL)
    /**
     * emptySet() is read-only and the field is a val, so contains() is always false for every
     * CameraType.
     */
    @JvmField val SECONDARY_CAMERA_TYPES: Set<CameraType> = emptySet()
    @JvmField val CTA_PERMISSION_CLICK: Key<Boolean> = Key("cta_permission", true)
    @JvmField val PLAY_TUTORIAL_USE: Key<Boolean> = Key("play_tutorial", true)
    @JvmField val FIRST_TIME_USE: Key<Boolean> = Key("first_time_use", true)
    @JvmField val FIRST_TIME_USE_TOOLTIP: Key<Boolean> = Key("first_time_use_tooltip", true)
    /**
     * The tooltip index counts from 0.
     */
    @JvmField val FIRST_TIME_USE_TOOLTIP_INDEX: Key<Int> = Key("first_time_use_tooltip_index", 0)
    /**
     * Each tutorial flag below starts at true, as do most of the first-time flags in this group.
     */
    @JvmField val FIRST_TIME_USE_SINGLE_BOKEH_TUTORIAL: Key<Boolean> =
        Key("first_time_use_single_bokeh_tutorial", true)
    @JvmField val FIRST_TIME_USE_PHOTO_DEPTH_TUTORIAL: Key<Boolean> =
        Key("first_time_use_photo_depth_tutorial", true)
    @JvmField val FIRST_TIME_USE_SELFIE_PORTRAIT_TUTORIAL: Key<Boolean> =
        Key("first_time_use_selfie_portrait_tutorial", true)
    @JvmField val FIRST_TIME_USE_CINEMAGRAPH_TUTORIAL: Key<Boolean> =
        Key("first_time_use_cinemagraph_tutorial", true)
    @JvmField val FIRST_TIME_USE_SPOT_COLOR_PHOTO_TUTORIAL: Key<Boolean> =
        Key("first_time_use_spot_color_photo_tutorial", true)
    @JvmField val FIRST_TIME_USE_SPOT_COLOR_VIDEO_TUTORIAL: Key<Boolean> =
        Key("first_time_use_spot_color_video_tutorial", true)
    @JvmField val FIRST_TIME_USE_SEGMENTATION_TUTORIAL: Key<Boolean> =
        Key("first_time_use_segmentation_tutorial", true)
    @JvmField val FIRST_TIME_USE_PANORAMA_TUTORIAL: Key<Boolean> =
        Key("first_time_use_panorama_tutorial", true)
    @JvmField val FIRST_TIME_USE_HIGH_MP_REMOSAIC_TUTORIAL: Key<Boolean> =
        Key("first_time_use_high_mp_remosaic_tutorial", true)
    @JvmField val FIRST_TIME_USE_MACRO_TUTORIAL: Key<Boolean> =
        Key("first_time_use_macro_tutorial", true)
    @JvmField val FIRST_TIME_USE_SLOW_MOTION_TUTORIAL: Key<Boolean> =
        Key("first_time_use_slow_motion_tutorial", true)
    @JvmField val FIRST_USE_WIDGET_SETTING_TUTORIAL: Key<Boolean> =
        Key("first_use_widget_setting_tutorial", true)
    @JvmField val FIRST_TIME_USE_DUAL_CAPTURE: Key<Boolean> =
        Key("first_time_use_dual_capture", true)
    @JvmField val FIRST_TIME_USE_DUAL_CAPTURE_VIDEO: Key<Boolean> =
        Key("first_time_use_dual_capture_video", true)
    /**
     * Unlike the other first-time flags here, this one starts at false.
     */
    @JvmField val FIRST_TIME_USE_DUAL_CAPTURE_AUDIO_LENS_SWITCH: Key<Boolean> =
        Key("first_time_use_dual_capture_audio_lens_switch", false)
    @JvmField val FIRST_TIME_USE_VSTAB_IHC: Key<Boolean> = Key("fist_time_use_vstabihc", true)
    @JvmField val FIRST_TIME_USE_TIMELAPSE_PHOTO: Key<Boolean> = Key("timelapse_photo_first_use", true)
    @JvmField val FIRST_TIME_USE_ZOOM_SLIDER: Key<Boolean> = Key("first_time_use_zoom_slider", true)
    @JvmField val FIRST_TIME_USE_MODE_DRAG: Key<Boolean> = Key("first_time_use_mode_drag", true)
    @JvmField val FIRST_TIME_EXIT_CAMERA_AFTER_SUB_MODE: Key<Boolean> =
        Key("first_time_exit_sub_mode", true)
    @JvmField val FIRST_TIME_USE_EXITED_SUB_MODE: Key<Boolean> = Key("first_time_use_exit_sub", true)
    @JvmField val FIRST_TIME_CHECK_LOCATION_PERMISSION: Key<Boolean> =
        Key("first_time_check_location_permission", true)

    // Cinemagraph capture settings
    @JvmField val FIRST_TIME_USE_CINEMAGRAPH: Key<Boolean> = Key("first_time_use_cinemagraph", true)
    @JvmField val FIRST_TIME_CAPTURE_CINEMAGRAPH_DRAW: Key<Boolean> =
        Key("first_time_capture_cinemagraph_draw", true)
    @JvmField val FIRST_TIME_CAPTURE_CINEMAGRAPH_CLEAR: Key<Boolean> =
        Key("first_time_capture_cinemagraph_clear", true)
    @JvmField val FIRST_TIME_CAPTURE_CINEMAGRAPH_TIMELINE: Key<Boolean> =
        Key("first_time_capture_cinemagraph_timeline", true)

    @JvmField val FIRST_TIME_REQUEST_DND_PERMISSION: Key<Boolean> =
        Key("first_time_request_dnd_permission", true)

    // Leveler
    @JvmField val FIRST_TIME_USE_LEVELER_STEP: Key<Int> = Key("first_time_use_leveler_step", 1)
    @JvmField val FIRST_NO_LEVELER_CAPTURE_IMAGE_COUNT: Key<Int> =
        Key("first_no_leveler_capture_image_count", 0)

    // CLI
    @JvmField val FIRST_TIME_USE_CLI: Key<Boolean> = Key("first_time_use_cli", true)

    // SDCard detection
    @JvmField val FIRST_TIME_SDCARD_INSERTED: Key<Boolean> =
        Key("first_time_sdcard_inserted", true)

    // Select Color
    @JvmField val FIRST_TIME_USE_SELECT_COLOR: Key<Boolean> =
        Key("first_time_use_select_color", true)
    @JvmField val FIRST_TIME_ADJUST_SELECT_COLOR_LEVEL: Key<Boolean> =
        Key("first_time_adjust_select_color_level", true)

    // Super Slow Motion
    @JvmField val FIRST_TIME_SUPER_SLOW_MOTION: Key<Boolean> = Key("first_time_super_slow_motion", true)
    @JvmField val FIRST_TIME_SUPER_SLOW_MOTION_EDIT: Key<Boolean> =
        Key("first_time_super_slow_motion_edit", true)

    // Slide Scan
    @JvmField val FIRST_TIME_USE_SLIDE_SCAN: Key<Boolean> = Key("first_time_use_slide_scan", true)

    // Control Panel
    @JvmField val FIRST_TIME_USE_CONTROL_PANEL: Key<Boolean> =
        Key("first_time_use_control_panel", true)
    @JvmField val FIRST_TIME_USE_CONTROL_PANEL_COUNT: Key<Int> = Key("first_time_use_control_panel_count", 0)

    // Count the time exited on the launch activity
    @JvmField val EXITED_COUNT: Key<Int> = Key("exited_count", 0)
    @JvmField val MODE_LAUNCH_COUNT: Key<Int> = Key("mode_launch_count", 0)
    @JvmField val MODE_SORT_COUNT: Key<Int> = Key("mode_sort_count", 0)

    /**
     * Starts as null rather than as a mode value, so the setting can be told apart from any chosen
     * mode until one is stored.
     */
    @JvmField val AUTO_NIGHT_VISION: Key<Int> = Key("auto_night_vision", null)
    // trigger a enhanced capture after lit the image
    @JvmField val AUTO_NIGHT_VISION_LIT: Key<Boolean> =
        Key("auto_night_vision_lit", false, KeyConfig.NO_SERIALIZATION)
    @JvmField val FLASH: Key<Int> = Key("flash", FLASH_OFF)
    /**
     * TORCH, SW_FLASH and HW_FLASH carry KeyConfig.NO_SERIALIZATION, while FLASH above does not.
     */
    @JvmField val TORCH: Key<Int> = Key("torch", TORCH_OFF, KeyConfig.NO_SERIALIZATION)
    @JvmField val FOCUS_MODE: Key<Int> = Key("focus_mode", AutoFocus.AUTO)
    @JvmField val SW_FLASH: Key<Int> = Key("sw_flash", SW_FLASH_OFF, KeyConfig.NO_SERIALIZATION)
    @JvmField val FACE_DETECT_ALWAYS_SHOW: Key<Boolean> = Key("face_detect_always_show", false)
    @JvmField val HW_FLASH: Key<Int> = Key("hw_flash", HWFlash.OFF, KeyConfig.NO_SERIALIZATION)
    /**
     * Three separate keys for general, front and back, each with its own name; all of them start
     * at HDR_AUTO.
     */
    @JvmField val HDR: Key<Int> = Key("hdr", HDR_AUTO)
    @JvmField val HDR_FRONT: Key<Int> = Key("hdr_front", HDR_AUTO)
    @JvmField val HDR_BACK: Key<Int> = Key("hdr_back", HDR_AUTO)
    @JvmField val WATER_MARK: Key<Boolean> = Key("water_mark", false)
    @JvmField val WATERMARK_TIMESTAMP: Key<Boolean> = Key("watermark_timestamp", false)
    @JvmField val CAPTURE_INTENT: Key<CaptureIntent> =
        Key("intent", CaptureIntent.NORMAL, KeyConfig.NO_SERIALIZATION)
    @JvmField val CAMERA_FACING: Key<Int> = Key("camera_facing", CAMERA_FACING_BACK)
    @JvmField val SHUTTER_TONE: Key<Boolean> = Key("shutter_tone", true)
    @JvmField val VIDEO_STABILIZATION: Key<Int> = Key("video_stabilization", STABILIZATION_OFF)
    @JvmField val VSTAB_IHC_SUPPORT: Key<Int> =
        Key("vstab_ihc_support", IspIHCConfig.UNDEFINED_SUPPORT_MODE, KeyConfig.NO_SERIALIZATION)
    @JvmField val VSTAB_IHC_RESOLUTION: Key<VideoFormat> =
        Key("vstab_ihc_resolution", null, KeyConfig.NO_SERIALIZATION)
    @JvmField val VSTAB_IHC_TYPE: Key<Int> =
        Key("vstab_ihc_type", IspIHCConfig.TYPE_DIS, KeyConfig.NO_SERIALIZATION)
    @JvmField val VIDEO_NIGHT_VISION: Key<Int> = Key("video_night_vision", AUTO)
    @JvmField val MICROPHONE: Key<Int> = Key("microphone", READY)
    /**
     * The default is chosen once, when this object is first initialised: MICROPHONE_EXTERNAL on
     * SDK versions above R (API 31 and later), NONE on R and below.
     */
    @JvmField val EXTERNAL_MICROPHONE: Key<Int> = Key("external_microphone",
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) MICROPHONE_EXTERNAL else NONE)
    @JvmField val STORAGE: Key<Int> = Key("storage", INTERNAL_STORAGE)
    @JvmField val HEVC: Key<Boolean> = Key("hevc", false)
    @JvmField val ROI_WEIGHT: Key<Int> = Key("roi_weight", 0)
    /**
     * An array of camera2 MeteringRectangle entries, null until regions are set.
     */
    @JvmField val ROI: Key<Array<MeteringRectangle>> = Key("roi", null, KeyConfig.NO_SERIALIZATION)
    @JvmField val ROI_LOCK: Key<Boolean> = Key("roi_lock", true, KeyConfig.NO_SERIALIZATION)
    @JvmField val AF_LOCK: Key<Boolean> = Key("af_lock", false)
    @JvmField val DOC_POINTS: Key<Point> = Key("doc_points", Point(0, 0))
    @JvmField val DTFE: Key<Boolean> = Key("dtfe", true, KeyConfig.NO_SERIALIZATION)
    @JvmField val DTFE_DIALOG: Key<Boolean> = Key("dtfe_dialog", true)
    @JvmField val QUICK_DRAW: Key<Boolean> = Key("quick_draw", false)
    @JvmField val QUICK_DRAW_TUTORIAL: Key<Boolean> = Key("quick_draw_tutorial", true)

    // Geo location
    @JvmField val GEO_LOCATION_ALLOW: Key<Boolean> =
        Key("geo_location_allow", null, KeyConfig.NO_SERIALIZATION)
    /**
     * A Boolean with a null default holds three states: unset, true and false. Callers have to
     * handle null separately from false.
     */
    @JvmField val GEO_LOCATION_EULA: Key<Boolean> = Key("geo_location_eula", null)
    @JvmField val GEO_LOCATION_STATE: Key<Boolean> = Key("geo_location_state", false)
    /**
     * The default Location is built once, at object initialisation, with the GPS provider name and
     * no latitude or longitude set.
     */
    @JvmField val GEO_LOCATION: Key<Location> =
        Key("geo_location", Location(LocationManager.GPS_PROVIDER), KeyConfig.NO_SERIALIZATION)
    @JvmField val GEO_LOCATION_STATUS: Key<Int> =
        Key("geo_location_status", LOCATION_STATUS_FAIL, KeyConfig.NO_SERIALIZATION)

    @JvmField val TIMER: Key<Int> = Key("timer", TIMER_ZERO)
    @JvmField val AF_CALIBRATION: Key<String> = Key("af_calibration", "")
    @JvmField val AWB_CALIBRATION: Key<String> = Key("awb_calibration", "")
    @JvmField val LENS_SHADING_CALIBRATION: Key<String> = Key("lens_shadding_calibration", "")
    /**
     * Starts at camera2's CONTROL_AWB_MODE_AUTO. WHITE_BALANCE_KELVIN below has no default and
     * starts at null.
     */
    @JvmField val WHITE_BALANCE: Key<Int> = Key("white_balance", CameraMetadata.CONTROL_AWB_MODE_AUTO)
    @JvmField val WHITE_BALANCE_KELVIN: Key<Int> = Key("white_balance_kelvin", null)
    @JvmField val OUTPUT_YUV_SIZE: Key<Size> = Key("picture_size", null)
    @JvmField val INPUT_YUV_SIZE: Key<Size> = Key("input_yuv_size", null)
    @JvmField val OUTPUT_SURFACE_TEX_SIZE: Key<Size> = Key("output_surface_tex_size", null)
    @JvmField val PICTURE_SIZE: Key<Size> = Key("picture_size", null)
    @JvmField val PICTURE_SIZE_REAR: Key<Size> = Key("picture_size_rear", null)
    @JvmField val PICTURE_SIZE_FRONT: Key<Size> = Key("picture_size_front", null)
    @JvmField val ASPECT_RATIO: Key<PreviewSize.AspectRatio> =
        Key("aspect_ratio", PreviewSize.AspectRatio.RATIO_4_3)
    @JvmField val QUICK_CAPTURE_CAMERA_FACING: Key<Int> = Key("quick_capture_camera_facing", 0)
    @JvmField val PICTURE_SIZE_CLI: Key<Size> = Key("picture_size_cli", null)
    @JvmField val PICTURE_SIZE_PREVIOUS: Key<Size> = Key("picture_size_previous", null)
    @JvmField val CAPTURE_TAP_ANYWHERE: Key<Boolean> = Key("capture_anywhere", false)
    @JvmField val AUTO_SMILE_CAPTURE: Key<Boolean> = Key("smile_capture", false)
    @JvmField val GESTURE_CAPTURE: Key<Boolean> = Key("gesture_capture", false)
    @JvmField val GESTURE_CAPTURE_PHOTO_BOOTH: Key<Boolean> = Key("gesture_capture_photo_booth", false)
    @JvmField val SMART_COMPOSITION: Key<Boolean> = Key("smart_composition", false)
    @JvmField val AUDIO_ZOOM_ENABLED: Key<Boolean> = Key("audio_zoom_enabled", false)
    @JvmField val VIDEO_HDR10: Key<Boolean> = Key("video_hdr10", false)

    @JvmField val AUTO_FOCUS_TRACKING: Key<Boolean> = Key("auto_focus_tracking", false)
    @JvmField val AUTO_FOCUS_TRACKING_MODE: Key<Int> = Key("auto_focus_tracking_mode", AUTO_FOCUS_TRACKING_OFF)
    @JvmField val MTK_VIDEO_SHDR_ENABLE: Key<Boolean> = Key("mtk_video_shdr_enabled", false)

    @JvmField val CAMERA_STOP_COUNT: Key<Int> = Key("camera_stop_count", 0)
    @JvmField val PREVIEW_SIZE: Key<Size> = Key("preview_size", null)
    @JvmField val PREVIEW_SIZE_DEBUG_ENABLE: Key<Boolean> =
        Key("preview_size_debug_enable", false, KeyConfig.NO_SERIALIZATION)
    @JvmField val VIDEO_SIZE: Key<VideoFormat> = Key("video_size", null)
    @JvmField val VIDEO_SLOW_MO_SIZE: Key<VideoFormat> = Key("video_slow_mo_size", null)
    @JvmField val VIDEO_ASPECT_RATIO: Key<PreviewSize.AspectRatio> = Key("video_aspect_ratio", null)
    @JvmField val VIDEO_RESOLUTION: Key<Size> = Key("video_resolution", null)
    @JvmField val VIDEO_FRAME_RATE: Key<Int> = Key("video_frame_rate", 30)
    @JvmField val VIDEO_SLOW_MO_ASPECT_RATIO: Key<PreviewSize.AspectRatio> =
        Key("video_slow_mo_aspect_ratio", null)
    @JvmField val VIDEO_SLOW_MO_RESOLUTION: Key<Size> = Key("video_slow_mo_resolution", null)
    /**
     * Normal and slow-motion video keep separate size, aspect ratio, resolution and frame rate
     * keys. The slow-motion rate starts at 240, the normal rate at 30.
     */
    @JvmField val VIDEO_SLOW_MO_FRAME_RATE: Key<Int> = Key("video_slow_mo_frame_rate", 240)
    @JvmField val VIDEO_TIMELAPSE: Key<Float> = Key("video_timelapse", 1f)
    @JvmField val AE_COMPENSATION: Key<Int> = Key( "ae_compensation", 1)
    // Separate ae compensation value for pro. This variable would not change
    // when we switch between pro and camera app. So pro could use extact value it used lastly.
    @JvmField val AE_COMPENSATION_PRO: Key<Int> = Key( "ae_compensation_pro", 1)
    @JvmField val AE_FPS_DEBUG_ENABLE: Key<Boolean> = Key("ae_fps_debug_enable", false)
    /**
     * Range<*> leaves the element type open, so a reader has to cast the bounds to the type it
     * expects. The front and back override keys below use the same type and also start at null.
     */
    @JvmField val AE_FPS_RANGE: Key<Range<*>> = Key("ae_fps_range", null)
    @JvmField val AE_FPS_RANGE_FRNT_OVR: Key<Range<*>> = Key("ae_fps_range_frnt_ovr", null)
    @JvmField val AE_FPS_RANGE_BACK_OVR: Key<Range<*>> = Key("ae_fps_range_back_ovr", null)
    @JvmField val ZOOM: Key<Float> = Key("zoom", 1.0f)
    @JvmField val ZOOM_LIMIT_MAX: Key<Float> = Key("zoom_limit_max", 0f)
    // BSG camera crop region.
    @JvmField val ZOOM_CROP_REGION: Key<Rect> = Key("zoom_crop", null)
    // SLV camera crop region.
    @JvmField val ZOOM_CROP_REGION_SLV: Key<Rect> = Key("zoom_crop_slv", null)
    /**
     * Holds the last zoom segment and starts at SEG_ULTRA_WIDE.
     */
    @JvmField val ZOOM_SEGMENT: Key<ZoomHelper.ZoomSegment> = Key("last_zoom_segment", SEG_ULTRA_WIDE)
    @JvmField val ALWAYS_AWARE: Key<Int> = Key("always_aware_mode", SensorEvent.SENSOR_OFF)
    @JvmField val APP_INFO: Key<Boolean> = Key("app_info", false)
    @JvmField val MEMORY_STATS: Key<Boolean> = Key("memory_stats", false)

    @JvmField val MODE: Key<Int> = Key("camera_mode", CAMERA_VIDEO_MULTIMODE)

    // store previous mode in mode menu
    @JvmField val MODE_MENU: Key<Int> = Key("camera_mode_menu", null)

    // store mode menu list order for toq quick switch.
    @JvmField val MODE_MENU_LIST: Key<String> = Key("last_mode_menu_list", null)

    // store mode menu all mode list orders for TOQ WCS
    @JvmField val MODE_MENU_ORDER: Key<String> = Key("mode_menu_order", null)

    // Keep track of selected capture actions
    @JvmField val CAPTURE_ACTION: Key<Int> = Key("capture_action", 1)

    @JvmField val COMPOSITION_GUIDE: Key<Int> = Key("composition_guide", 0)

    @JvmField val POST_CAPTURE_REVIEW: Key<Int> = Key("post_capture_review", 0)

    @JvmField val ASSISTIVE_GRID: Key<Boolean> = Key("assistive_grid", false)

    @JvmField val KEEP_LAST_MODE: Key<Boolean> = Key("keep_last_mode", true)

    @JvmField val FRONT_MIRROR: Key<Boolean> = Key("front_mirror", false)

    @JvmField val GOOGLE_LENS: Key<Boolean> = Key("google_lens", false)

    @JvmField val AUTO_MACRO: Key<Boolean> = Key("auto_macro", false, KeyConfig.NO_SERIALIZATION)

    @JvmField val MANUAL_FOCUS: Key<Float> = Key("manual_focus", -1f, KeyConfig.NO_SERIALIZATION)

    @JvmField val FACE_BEAUTY_REGION_CONFIG: Key<String> = Key("face_beauty_dr_config", "")

    @JvmField val FACE_BEAUTY_REGION_CONFIG_CACHE: Key<String> = Key("face_beauty_dr_config_cache", "")

    @JvmField val FACE_BEAUTY: Key<Int> = Key("face_beauty", FB_UNSET)

    /**
     * This level and the fine-tune levels below start at -1 rather than 0, so the starting value
     * stays distinct from a stored 0.
     */
    @JvmField val FACE_BEAUTY_LEVEL: Key<Int> = Key("face_beauty_level", -1)

    @JvmField val FACE_BEAUTY_FINETUNE_SMOOTH_LEVEL: Key<Int> = Key("face_beauty_finetune_smooth_level", -1)

    @JvmField val FACE_BEAUTY_FINETUNE_TONING_WHITE: Key<Int> = Key("face_beauty_finetune_toning_white", -1)

    @JvmField val FACE_BEAUTY_FINETUNE_TONING_TAN: Key<Int> = Key("face_beauty_finetune_tan_head", -1)

    @JvmField val FACE_BEAUTY_FINETUNE_TONING_RED: Key<Int> = Key("face_beauty_finetune_red_head", -1)

    @JvmField val FACE_BEAUTY_FINETUNE_TONING_TYPE: Key<Int> = Key("face_beauty_finetune_toning_type", CONFIG_TYPE_NONE)

    @JvmField val FACE_BEAUTY_FINETUNE_TONING_LEVEL: Key<Int> = Key("face_beauty_finetune_toning_level", -1)

    @JvmField val FACE_BEAUTY_FINETUNE_SLIM_LEVEL: Key<Int> = Key("face_beauty_finetune_slim_level", -1)

    @JvmField val FACE_BEAUTY_FINETUNE_EYE_ENLARGE_LEVEL: Key<Int> = Key("face_beauty_finetune_eye_enlarge_level", -1)

    @JvmField val FACE_BEAUTY_FINETUNE_NOSE_SLIM_LEVEL: Key<Int> = Key("face_beauty_finetune_nose_slim_level", -1)

    @JvmField val FACE_BEAUTY_FIRST_USE: Key<Boolean> = Key("face_beauty_first_use", true)

    @JvmField val FACE_BEAUTY_DEFAULT_FEATURES: Key<String> = Key("face_beauty_default_features", "")

    // Preview Tap To Take Photo
    @JvmField val TOGGLE_TAP_PREVIEW: Key<Boolean> = Key("toggle_tap_preview", false)

    @JvmField val VIDEO_PORTRAIT: Key<Boolean> = Key("video_portrait", false)

    @JvmField val VIDEO_PORTRAIT_LEVEL: Key<Float> = Key("video_portrait_level", 0.1f)

    @JvmField val VOIDE_PORTRAIT_SHOW_SLIDER: Key<Boolean> = Key("video_portrait_show_slider", false)

    @JvmField val VOIDE_PORTRAIT_ZOOM: Key<Float> = Key("video_portrait_zoom", -1f)

    @JvmField val VOIDE_PORTRAIT_BLUR_RESULT: Key<Int> = Key("video_portrait_blur", FB_UNSET)

    // Select Color is On
    @JvmField val SELECTIVE_COLOR: Key<Boolean> = Key("selective_color", false)

    // Selective color pixel to select
    @JvmField val SELECTIVE_COLOR_PIXEL: Key<Int> = Key("selective_color_pixel", null)

    // Selective color threshold
    @JvmField val SELECTIVE_COLOR_THRESHOLD: Key<Int> = Key("selective_color_threhold", 0)

    // The ROI position ratio which is calculated by the selective pixel position divided
    // by the image width and height.
    @JvmField val SELECTIVE_COLOR_ROI: Key<PointF> = Key("selective_color_roi", PointF(0f, 0f))

    @JvmField val CUTOUT_DEFAULT_LEVEL: Key<Int> = Key("cutout_default_level", 0)

    @JvmField val RTBOKEH_LEVEL: Key<Int> = Key("rtbokeh_level", 7)
    /**
     * (-1, -1) lies outside any image grid, so the starting value cannot match a real tapped
     * pixel.
     */
    @JvmField val RTBOKEH_ROI: Key<Point> = Key("rtbokeh_roi", Point(-1, -1))
    @JvmField val RTBOKEH_STATES: Key<Int> = Key("rtbokeh_states", RTBOKEH_STATE_OFF)
    @JvmField val PORTRAIT_LENS_FV_BOKEH_LEVEL: Key<Int> = Key("portrait_lens_fv_bokeh_level", 255)
    @JvmField val PORTRAIT_LENS_WIDE_BOKEH_LEVEL: Key<Int> = Key("portrait_lens_wide_bokeh_level", 255)
    @JvmField val PORTRAIT_LENS_ST_BOKEH_LEVEL: Key<Int> = Key("portrait_lens_st_bokeh_level", 255)
    @JvmField val PORTRAIT_LENS_CU_BOKEH_LEVEL: Key<Int> = Key("portrait_lens_cu_bokeh_level", 255)
    @JvmField val SINGLE_BOKEH_LEVEL: Key<Int> = Key("single_bokeh_level", 255)
    @JvmField val SINGLE_BOKEH: Key<Int> = Key("single_bokeh", Configs.SINGLE_BOKEH_DEFAULT)
    @JvmField val PORTRAIT_LENS_ZOOM: Key<Float> = Key("portrait_lens_zoom", -1f)
    @JvmField val PORTRAIT_LENS_FOCAL_SEGMENT: Key<Int> = Key("portrait_lens_focal_segment", -1)

    // PROC Reprocessing
    @JvmField val REPROC_ALLOW: Key<Boolean> = Key("reproc_allow", true)

    @JvmField val ISO: Key<Int> = Key("iso", 0)

    @JvmField val EXPOSURE_TIME: Key<Long> = Key("exposure_time", 5000000L)
    @JvmField val NATIVE_MAX_EXPOSURE_TIME: Key<Long> = Key("native_max_exposure_time", 0L)

    @JvmField val MCF_ALLOW: Key<Boolean> = Key("mcf_allow", false)

    // mcf ddt debug keys
    @JvmField val MCF_DEBUG_MASK0: Key<Int> = Key("mcf_debug_mask0", 0)
    @JvmField val MCF_DEBUG_MASK1: Key<Int> = Key("mcf_debug_mask1", 0)
    @JvmField val MCF_DEBUG_MASK2: Key<Int> = Key("mcf_debug_mask2", 0)
    @JvmField val MCF_DEBUG_LOGDD_MASK: Key<Int> = Key("mcf_debug_logdd_mask", 0)
    @JvmField val MCF_DEBUG_LOGAD_MASK: Key<String> = Key("mcf_debug_logad_mask", "")
    @JvmField val MCF_DEBUG_LOGML_MASK: Key<Int> = Key("mcf_debug_logml_mask", 0)

    // mcf Scene detection and Smart pano
    @JvmField val MCF_SN_ENABLE: Key<Boolean> = Key("mcf_sn_enable", false)
    @JvmField val MCF_SP_ENABLE: Key<Boolean> = Key("mcf_sp_enable", false)

    @JvmField val ACTIVITY_TIMEOUT: Key<Boolean> = Key("activity_timeout", true, KeyConfig.NO_SERIALIZATION)
    @JvmField val MS_AVG_CAPTURE_TIME: Key<Int> = Key("ms_avg_capture_time", 3000)
    @JvmField val DUAL_CAMERA_MODE: Key<Int> = Key("dual_camera_mode", 0)

    @JvmField val DUAL_CAMERA_MODE_SHOW_SLAVE: Key<Boolean> = Key("dual_camera_mode_show_slave", true)

    // real time depth
    @JvmField val DUAL_RT_DEPTH: Key<Boolean> = Key("dual_rt_depth", false)

    @JvmField val DUAL_SUPPORT_ALL_SIZES: Key<Boolean> = Key("dual_support_all_sizes", true)

    @JvmField val BACK_TYPE: Key<CameraType> = Key("back_type", CameraType.Wide)
    @JvmField val BACK_PHYSICAL_TYPE: Key<CameraType> = Key("back_physical_type", CameraType.Other)
    @JvmField val FRONT_PHYSICAL_TYPE: Key<CameraType> = Key("front_physical_type", CameraType.Other)
    @JvmField val ULTRA_WIDE_FACING: Key<Int> = Key("ultra_wide_facing", CAMERA_FACING_BACK)

    @JvmField val BATTERY_SAVER_LIMIT_OVR: Key<Boolean> = Key("battery_saver_limit_override", false)
    @JvmField val BATTERY_LIMIT_OVR: Key<Boolean> = Key("battery_limit_override", false)

    @JvmField val BATTERY_FEATURE_LIMITED_SHOW_TOAST: Key<Boolean> =
        Key("battery_feature_limitol_show_toast", true)

    @JvmField val LIMITED_TOAST_PANO_CONTROL: Key<Boolean> =
        Key("limited_toast_pano_control", false)

    @JvmField val PRO_LEVELER: Key<Boolean> =
        Key("pro_leveler", false)

    @JvmField val CAMERA_LAST_USE: Key<Long> = Key("camera_last_use", 0L)

    @JvmField val CINEMAGRAPH_DEBUG: Key<Boolean> = Key("cinemagraph_debug", false)

    // Cinemagraph file format
    @JvmField val CINEMAGRAPH_FILE_FORMAT: Key<Int> = Key("cinemagraph_file_format", GIF_FORMAT)

    @JvmField val FILE_FORMAT: Key<Int> = Key("file_format", JPEG_FORMAT)

    @JvmField val MCF_AISD: Key<Boolean> = Key("mcf_aisd", false)

    // Key for saving default camera ID
    @JvmField val DEBUG_CAMERA_ID_ENABLE : Key<Boolean> = Key("set_camera_id_enable", false)
    /**
     * The camera ID is held as a String, not an Int, and starts at "0".
     */
    @JvmField val DEBUG_CAMERA_ID : Key<String> = Key("set_camera_id", "0")

    // Dump Capture info
    @JvmField val DUMP_CAPTURE_INFO : Key<Boolean> = Key("dump_capture_device_info", false)

    // Dump Face Detect info per frame
    @JvmField val DUMP_FACE_DETECT_INFO_PER_FRAME : Key<Boolean> = Key("dump_face_detect_info_per_frame", false)

    // Gesture model display dialog.
    @JvmField val GESTURE_MODEL_DISPLAY_DIALOG : Key<Boolean> = Key("gesture_model_display_dialog", false)

    // Scene detect model name display dialog.
    @JvmField val MOT_SCENE_DETECT_MODEL_DISPLAY_DIALOG : Key<Boolean>
            = Key("mot_scene_detect_model_display_dialog", false)

    // Smile detect model name display dialog.
    @JvmField val MOT_SMILE_DETECT_MODEL_DISPLAY_DIALOG : Key<Boolean>
            = Key("mot_smile_detect_model_display_dialog", false)

    // Low light selfie model name display dialog.
    @JvmField val MOT_AI_LOW_LIGHT_SELFIE_MODEL_DISPLAY_DIALOG : Key<Boolean>
            = Key("mot_ai_low_light_selfie_model_display_dialog", false)

    // AIS model name display dialog.
    @JvmField val MOT_AI_IMAGE_STABILIZATION_MODEL_DISPLAY_DIALOG : Key<Boolean>
            = Key("mot_ai_ais_model_display_dialog", false)

    // CUD model name display dialog.
    @JvmField val MOT_CUD_MODEL_DISPLAY_DIALOG : Key<Boolean>
            = Key("mot_cud_model_display_dialog", false)

    // AFDoc model dialog
    @JvmField val MOT_DOC_SCAN_CAPTURE_DIALOG : Key<Boolean>
            = Key("mot_doc_scan_capture_dialog", false)

    // Slide Scan model dialog
    @JvmField val MOT_SLIDE_SCAN_CAPTURE_DIALOG : Key<Boolean>
            = Key("mot_slide_scan_capture_dialog", false)

    //Hidden setting to decide the quality for output image from camera HAL.
    @JvmField val JPEG_QUALITY : Key<Int> = Key("jpeg_quality" , CaptureSession.JPEG_QUALITY_NONE)

    @JvmField val DEBUG_INITIAL_PREVIEW : Key<Boolean> = Key("debug_initial_preview", false)

    @JvmField val DEBUG_INITIAL_PREVIEW_MAX_COUNT : Key<Int> = Key("debug_initial_preview_max_count", 3)

    @JvmField val DEBUG_DUMP_PREVIEW_ON_SHUTTER_UP : Key<Boolean> = Key("debug_dump_preview_on_shutter_up", false)

    @JvmField val LIMIT_SURFACE_SIZE : Key<Boolean> = Key("limit_surface_size", false)

    @JvmField val DEBUG_ALWAYS_LOG_SHUTTER_LAG : Key<Boolean> = Key("debug_always_log_shutter_lag", false)

    @JvmField val DEBUG_DISABLE_BG_SERVICE : Key<Boolean> = Key("debug_disable_bg_service", false)

    // update
    @JvmField val UPDATE_PROMPT_TIMES_SHOWN: Key<Int> = Key("update_prompt_times_shown", 0)
    @JvmField val UPDATE_PROMPT_LAST_AVAILABLE_VERSION: Key<Int> =
        Key("update_prompt_last_available_version", -1)
    @JvmField val UPDATE_INSTALLED_NEW_VERSION: Key<Boolean> =
        Key("update_installed_new_version", true)
    @JvmField val UPDATE_LAST_CHECK: Key<Long> = Key("UPDATE_TIME", 0L)
    @JvmField val UPDATE_DOWNLOAD_STARTED: Key<Boolean> = Key("update_download_started", false)

    // Panorama parameters
    @JvmField val PANO_PREVIEW_SIZE: Key<Size> = Key("pano_preview_size", null)

    @JvmField val PANO_FOCUS_MODE: Key<String> = Key("pano_focus_mode", null)

    @JvmField val PANO_SENSOR_MODE: Key<String> = Key("pano_sensor_mode", null)

    @JvmField val PANO_AUTO_END_SENSOR_MODE: Key<String> = Key("pano_auto_end_sensor_mode", null)

    @JvmField val PANO_CAPTURE_MODE: Key<String> = Key("pano_capture_mode", null)

    @JvmField val PANO_AUTO_ROUND_END: Key<Boolean> = Key("pano_auto_round_end", false)

    @JvmField val PANO_MAKE_360_MODE: Key<Boolean> = Key("pano_make_360_mode", false)

    @JvmField val PANO_DUMP_INPUT_IMAGE: Key<Boolean> = Key("pano_dump_input_image", false)

    @JvmField val PANO_SAVE_OUTPUT_BY_ENGINE: Key<Boolean> = Key("pano_save_output_by_engine", false)

    @JvmField val PANO_GOAL_ANGLE: Key<Float> = Key("pano_goal_angle", 0f)

    @JvmField val PANO_PROJECTION_MODE: Key<String> = Key("pano_projection_mode", null)

    @JvmField val PANO_MOTION_DETECTION_MODE: Key<String> = Key("pano_motion_detection_mode", null)

    @JvmField val PANO_SELFIE_PREVIEW_SIZE: Key<Size> = Key("pano_selfie_preview_size", null)

    @JvmField val PANO_SELFIE_PICTURE_SIZE: Key<Size> = Key("pano_selfie_picture_size", null)

    @JvmField val PANO_SELFIE_DUMP_INPUT_IMAGE: Key<Boolean> = Key("pano_selfie_dump_input_image", false)

    @JvmField val PANO_ASPECT_RATION_GAIN: Key<Float> = Key("pano_aspect_ration_gain", 1f)

    /**
     * Starts at camera2's 60 Hz antibanding mode rather than CONTROL_AE_ANTIBANDING_MODE_AUTO.
     */
    @JvmField val PANO_ANTI_FLICKER_MODE: Key<Int> =
        Key("pano_anti_flicker_mode", CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_60HZ)

    @JvmField val PANO_AUTO_EX_MODE: Key<Boolean> = Key("pano_automex_mode", true)

    // QCFA
    @JvmField val QCFA_SESSION: Key<Int> = Key("qcfa_session", Session.QCFA_NONE)

    @JvmField val QCFA_REMOSAIC_FINISHED: Key<Boolean> = Key("qcfa_remosaic_finished", true)

    @JvmField val QCFA_DEBUG_FORCE_SINGLE_SESSION_REMOSAIC_MODE: Key<Boolean> =
        Key("qcfa_force_singlesession_remosaic_mode", false)

    @JvmField val QCFA_DEBUG_IGNORE_SHOT_CONDITIONS: Key<Boolean> =
        Key("qcfa_ignore_shot_conditions", false)

    @JvmField val QCFA_DEBUG_FORCE_FOUR_STREAMS_QCFA: Key<Boolean> =
        Key("qcfa_force_four_stream_mode", false)

    // Motion Photos
    @JvmField val MOTION_PHOTOS: Key<Int> = Key("motion_photos", MotionPhotosMode.MOTION_PHOTOS_OFF)

    @JvmField val MOTION_PHOTOS_DURATIONS: Key<Long> = Key("motion_photos_durations", -1L)

    @JvmField val MCF_AUTO_CAPTURE_SMILE: Key<Int> = Key("mcf_auto_capture_smile", CONFIG_SMILE_CAPTURE_DISABLE)
    @JvmField val MCF_AUTO_CAPTURE_GESTURE: Key<Int> = Key("mcf_auto_capture_gesture", CONFIG_GESTURE_CAPTURE_DISABLE)

    // MCF Composition guide state
    @JvmField val MCF_COMPOSITION_CAPTURE: Key<Int> = Key("mcf_composition_shot", 0)

    // For Scene, Smile and Cinemagraph ground truths
    @JvmField val MCF_MLRN_GROUND_TRUTHS: Key<String> = Key("mcf_mlrn_ground_truths", "")
    @JvmField val MCF_ML_MODEL_SCENE_DETECTION: Key<Boolean> = Key("scene_detect_ml_model", true)

    // Photos App Stabilization
    @JvmField val PHOTOS_APP_STABILIZATION: Key<Int> = Key("photos_app_stabilization", AIS_DISABLED)

    // Dual-Screen Review
    @JvmField val DUAL_SCREEN_REVIEW: Key<Boolean> = Key("dual_screen_review", false)

    @JvmField val DUAL_SCREEN_ANIMATION: Key<Boolean> = Key("dual_screen_animation", true)

    @JvmField val DUAL_SCREEN_PREVIEW_MODE: Key<Int> = Key("dual_screen_preview_mode", DsPreviewMode.DS_PREVIEW_MODE_UNKNOWN)

    @JvmField val TIPS_TO_SHOW_QUANTITY: Key<Int> = Key("tips_to_show_quantity", 3)
    // Persists the unread tips badge state for Photo Mode long press.
    @JvmField val TIPS_UNREAD_BADGE_COUNT: Key<Int> = Key("tips_unread_badge_count", 1)

    @JvmField val AI_SCENE_DETECTION_DEBUG: Key<Boolean> = Key("ai_scene_detection_debug", false)
    @JvmField val AI_SCENE_DETECTION_AUTO_CAPTURE_DEBUG: Key<Boolean> = Key("ai_scene_detection_auto_capture_debug", false)
    @JvmField val AI_SCENE_DETECTION_GROUPSHOT_JUMP: Key<Boolean> = Key("ai_scene_detection_group_shot_jump", false)
    @JvmField val OIS: Key<Int> = Key("ois", OIS_ON)
    @JvmField val AI_SCENE_DETECTION: Key<Boolean> = Key("ai_scene_detection", true)
    @JvmField val AI_SCENE_ADJUSTMENT_FOOD: Key<Boolean> = Key("ai_scene_adjustment_food", true)
    @JvmField val AI_SCENE_ADJUSTMENT_PET_MOTION: Key<Boolean> = Key("ai_scene_adjustment_pet_motion", true)
    @JvmField val AI_SCENE_ADJUSTMENT_PET_STILL: Key<Boolean> = Key("ai_scene_adjustment_pet_still", true)
    @JvmField val AI_SCENE_ADJUSTMENT_TODDLER_STILL: Key<Boolean> = Key("ai_scene_adjustment_toddler_still", true)
    @JvmField val AI_SCENE_ADJUSTMENT_TODDLER_MOTION: Key<Boolean> = Key("ai_scene_adjustment_toddler_motion", true)
    @JvmField val AI_SCENE_ADJUSTMENT_HOLIDAY_LIGHTS: Key<Boolean> = Key("ai_scene_adjustment_holiday_lights", true)

}
