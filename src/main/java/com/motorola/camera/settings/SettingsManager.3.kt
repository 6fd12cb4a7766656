package com.motorola.camera.settings

import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.hardware.camera2.params.MeteringRectangle
import android.location.Location
import android.util.Range
import android.util.Size
import com.motorola.camera.PreviewSize
import com.motorola.camera.VideoFormat
import com.motorola.camera.launch.OnLaunchAction
import com.motorola.camera.utility.ZoomHelper
import com.motorola.camera3.R

class SettingsManager {

    /**
     * Companion properties are initialized once, top to bottom, when the companion is first
     * touched. A list that refers to keys, such as AI_SCENE_ADJUSTMENT_TYPES, must stay below the
     * keys it holds. Otherwise it would read them before they are set.
     */
    companion object {
        /**
         * The elements are Byte, not Int. In Kotlin, look one up with a Byte, such as
         * contains(2.toByte()). From Java, a boxed Integer 2 never equals a Byte 2, so contains
         * returns false for it. The unmodifiableList wrapper throws UnsupportedOperationException
         * on any write.
         */
        val LOGICAL_ZOOM_TYPES: List<Byte> = java.util.Collections.unmodifiableList(listOf<Byte>(2, 6))

        /**
         * The same Byte rule as LOGICAL_ZOOM_TYPES applies: test membership with 7.toByte(), not
         * the Int 7. DUAL_MODE_VALUES_LOGICAL holds 7 and 8 as Int, so a value taken from there
         * must be converted before it matches here.
         */
        val LOGICAL_DEPTH_TYPES: List<Byte> = java.util.Collections.unmodifiableList(listOf<Byte>(1, 7, 8))

        /**
         * This is declared as MutableSet, but the unmodifiableSet wrapper throws
         * UnsupportedOperationException on add, remove or clear. Copying into a HashSet drops the
         * listed order, so iteration need not run BACK_TELE, BACK_MACRO, BACK_WIDE, BACK_DEPTH. No
         * null is added, so contains(null) is false.
         */
        val SECONDARY_CAMERA_TYPES: MutableSet<CameraType?> = java.util.Collections.unmodifiableSet<CameraType?>(
            HashSet<CameraType?>(
                mutableListOf<CameraType?>(
                    CameraType.BACK_TELE,
                    CameraType.BACK_MACRO,
                    CameraType.BACK_WIDE,
                    CameraType.BACK_DEPTH
                )
            )
        )

        /**
         * javaPrimitiveType gives the primitive boolean class, and javaObjectType gives the boxed
         * java.lang.Boolean. Neither is null for Boolean, so the Boolean keys in this file always
         * hand a non-null class to Key.
         */
        val CTA_PERMISSION_CLICK: Key<Boolean> = Key<Boolean>("com.motorola.camera.cta_permission_click", Boolean::class.javaPrimitiveType)

        /**
         * Setting Key to enable the camera to play the tutorial video.
         */
        val PLAY_TUTORIAL_USE: Key<Boolean> = Key<Boolean>("com.motorola.camera.play_tutorial", Boolean::class.javaPrimitiveType)

        /**
         * Setting Key to determine if this is the first time the camera has
         * been used by the user.
         */
        val FIRST_TIME_USE: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_tutorial", Boolean::class.javaPrimitiveType)
        val FIRST_TIME_USE_TOOLTIP: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_tooltip", Boolean::class.javaPrimitiveType)
        val FIRST_TIME_USE_TOOLTIP_INDEX: Key<Int> = Key<Int>("com.motorola.camera.first_time_use_tooltip_index", Int::class.javaPrimitiveType)

        /**
         * Setting Key to determine if this is the first time that single bokeh
         * sub mode is being used by the user.
         */
        val FIRST_TIME_USE_SINGLE_BOKEH_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_single_bokeh_tutrial", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_USE_PHOTO_DEPTH_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_photo_depth_tutrial", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_USE_SELFIE_PORTRAIT_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_selfie_portrait_tutorial", Boolean::class.javaPrimitiveType)

        /**
         * Setting Key to determine if this is the first time that cinemagraph
         * sub mode is being used by the user.
         */
        val FIRST_TIME_USE_CINEMAGRAPH_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_cinemagraph_tutorial", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_USE_SPOT_COLOR_PHOTO_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_spot_color_photo_tutorial", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_USE_SPOT_COLOR_VIDEO_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_spot_color_video_tutorial", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_USE_SEGMENTATION_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_segmentation_tutorial", Boolean::class.javaPrimitiveType)

        /**
         * Setting Key to detremine if this is the first time tthat panorama sub mode is
         * being used by the user.
         */
        val FIRST_TIME_USE_PANORAMA_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_panorama_tutorial", Boolean::class.javaPrimitiveType)
        val FIRST_TIME_USE_HIGH_MP_REMOSAIC_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_high_mp_remosaic_tutorial", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_USE_MACRO_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_macro_tutorial", Boolean::class.javaPrimitiveType)

        /**
         * Setting Key to determine if this is the first time the slow motion
         * tutorial is shown.
         */
        val FIRST_TIME_USE_SLOW_MOTION_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_slow_motion_tutorial", Boolean::class.javaPrimitiveType)

        val FIRST_USE_WIDGET_SETTING_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_widget_setting_tutorial", Boolean::class.javaPrimitiveType)

        /**
         * Setting Key to determine if this is the first time that dual capture
         * sub mode is being used by the user.
         */
        val FIRST_TIME_USE_DUAL_CAPTURE: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_dual_capture", Boolean::class.javaPrimitiveType)
        val FIRST_TIME_USE_DUAL_CAPTURE_VIDEO: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_dual_capture_video", Boolean::class.javaPrimitiveType)
        val FIRST_TIME_USE_DUAL_CAPTURE_AUDIO_LENS_SWITCH: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_dual_capture_audio_lens_switch", Boolean::class.javaPrimitiveType)

        /**
         * Setting Key to determine if this is the first time that vstab ihc is used.
         */
        val FIRST_TIME_USE_VSTAB_IHC: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_vstab_ihc", Boolean::class.javaPrimitiveType)
        val FIRST_TIME_USE_TIMELAPSE_PHOTO: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_timelapse_photo", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_USE_ZOOM_SLIDER: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_zoom_slider", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_USE_MODE_DRAG: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_mode_drag", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_EXIT_CAMERA_AFTER_SUB_MODE: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_exit_camera_after_sub_mode", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_USE_EXITED_SUB_MODE: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_exited_sub_mode", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_CHECK_LOCATION_PERMISSION: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_check_location_permission", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_USE_CINEMAGRAPH: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_cinemagraph", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_CAPTURE_CINEMAGRAPH_DRAW: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_capture_cinemagraph_draw", Boolean::class.javaPrimitiveType)
        val FIRST_TIME_CAPTURE_CINEMAGRAPH_CLEAR: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_capture_cinemagraph_clear", Boolean::class.javaPrimitiveType)
        val FIRST_TIME_CAPTURE_CINEMAGRAPH_TIMELINE: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_capture_cinemagraph_timeline", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_REQUEST_DND_PERMISSION: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_check_dnd_permission", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_USE_LEVELER_STEP: Key<Int> = Key<Int>("com.motorola.camera.first_use_leveler_step", Int::class.javaPrimitiveType)
        val FIRST_NO_LEVELER_CAPTURE_IMAGE_COUNT: Key<Int> = Key<Int>("com.motorola.camera.first_no_leveler_capture_image_count", Int::class.javaPrimitiveType)

        /**
         * Setting Key to determine if this is the first time the CLI
         */
        val FIRST_TIME_USE_CLI: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_cli", Boolean::class.javaPrimitiveType)
        /**
         * Setting Key to determine if this is the first time the SDcard get inserted
         */
        val FIRST_TIME_SDCARD_INSERTED: Key<Boolean?> = Key<Boolean?>("com.motorola.camera.first_time_sdcard_inserted", Boolean::class.javaObjectType)

        val FIRST_TIME_USE_SELECT_COLOR: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_select_color", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_ADJUST_SELECT_COLOR_LEVEL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_adjust_select_color_level", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_SUPER_SLOW_MOTION: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_super_slow_motion", Boolean::class.javaPrimitiveType)
        val FIRST_TIME_SUPER_SLOW_MOTION_EDIT: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_super_slow_motion_edit", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_USE_SLIDE_SCAN: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_slide_scan", Boolean::class.javaPrimitiveType)

        val FIRST_TIME_USE_CONTROL_PANEL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_control_panel", Boolean::class.javaPrimitiveType)
        val FIRST_TIME_USE_CONTROL_PANEL_COUNT: Key<Int> = Key<Int>("com.motorola.camera.first_time_use_control_panel_count", Int::class.javaPrimitiveType)

        /**
         * Setting Key recording that the camera has exited.
         */
        val EXITED_COUNT: Key<Int> = Key<Int>("com.motorola.camera.exited_time", Int::class.javaPrimitiveType)

        /**
         * This key, MODE_SORT_COUNT and the MODE keys start with com.motorola.camera4., not
         * com.motorola.camera. A test for the prefix "com.motorola.camera." therefore does not
         * match them, because the 4 comes before the dot.
         */
        val MODE_LAUNCH_COUNT: Key<Int> = Key<Int>("com.motorola.camera4.mode_launch_count", Int::class.javaPrimitiveType)
        /**
         * Setting Key tracking the launch count used to re-sort the mode menu.
         */
        val MODE_SORT_COUNT: Key<Int> = Key<Int>("com.motorola.camera4.mode_sort_count", Int::class.javaPrimitiveType)
        val AUTO_NIGHT_VISION: Key<Int> = Key<Int>("com.motorola.camera.auto_night_vision", Int::class.javaPrimitiveType)
        val AUTO_NIGHT_VISION_LIT: Key<Boolean> = Key<Boolean>("com.motorola.camera.auto_night_vision_lit", Boolean::class.javaPrimitiveType)
        val FLASH: Key<Int> = Key<Int>("com.motorola.camera.flash", Int::class.javaPrimitiveType)
        val TORCH: Key<Int> = Key<Int>("com.motorola.camera.torch", Int::class.javaPrimitiveType)
        val FOCUS_MODE: Key<Int> = Key<Int>("com.motorola.camera.focus_mode", Int::class.javaPrimitiveType)
        val SW_FLASH: Key<Int> = Key<Int>("com.motorola.camera.sw_flash", Int::class.javaPrimitiveType)
        val FACE_DETECT_ALWAYS_SHOW: Key<Boolean?> = Key<Boolean?>("com.motorola.camera.debug_face_detect_always_show", Boolean::class.javaObjectType)
        val HW_FLASH: Key<Int> = Key<Int>("com.motorola.camera.hw_flash", Int::class.javaPrimitiveType)
        val HDR: Key<Int> = Key<Int>("com.motorola.camera.hdr", Int::class.javaPrimitiveType)
        val HDR_FRONT: Key<Int> = Key<Int>("com.motorola.camera.hdr_front", Int::class.javaPrimitiveType)
        val HDR_BACK: Key<Int> = Key<Int>("com.motorola.camera.hdr_back", Int::class.javaPrimitiveType)

        /** Camera settings with resource Id as alternative key */
        val WATER_MARK: Key<Boolean> = Key<Boolean>(R.string.settings_list_water_mark_signature_enable_key, Boolean::class.javaPrimitiveType)

        /**
         * Like WATER_MARK, this key is built from a string resource id, not a literal key string.
         */
        val WATERMARK_TIMESTAMP: Key<Boolean> = Key<Boolean>(R.string.settings_list_water_mark_timestamp_key, Boolean::class.javaPrimitiveType)

        /**
         * The intent that the camera is being started with.
         *
         * @see    CaptureIntent
         */
        val CAPTURE_INTENT: Key<CaptureIntent?> = Key<CaptureIntent?>("com.motorola.camera.capture_intent", CaptureIntent::class.java)

        /** Camera Facing */
        val CAMERA_FACING: Key<Int> = Key<Int>("com.motorola.camera.camera_facing", Int::class.javaPrimitiveType)

        /** Shutter sound setting: on or off */
        val SHUTTER_TONE: Key<Boolean> = Key<Boolean>(R.string.settings_list_capture_settings_shutter_sound_key, Boolean::class.java)

        /** Video Stabilization Support */
        val VIDEO_STABILIZATION: Key<Int> = Key<Int>("com.motorola.camera.video_stabilization", Int::class.javaPrimitiveType)
        val VSTAB_IHC_SUPPORT: Key<Int> = Key<Int>("com.motorola.camera.vstab_ihc_support", Int::class.javaPrimitiveType)
        val VSTAB_IHC_RESOLUTION: Key<VideoFormat?> = Key<VideoFormat?>("com.motorola.camera.vstab_ihc_resolution", VideoFormat::class.java)
        val VSTAB_IHC_TYPE: Key<Int> = Key<Int>("com.motorola.camera.vstab_ihc_type", Int::class.javaPrimitiveType)

        /** Video Night Vision support */
        val VIDEO_NIGHT_VISION: Key<Int> = Key<Int>("com.motorola.camera.video_night_vision", Int::class.javaPrimitiveType)
        val MICROPHONE: Key<Int> = Key<Int>("com.motorola.camera.microphone", Int::class.javaPrimitiveType)
        val EXTERNAL_MICROPHONE: Key<Int> = Key<Int>("com.motorola.camera.external_mic", Int::class.javaPrimitiveType)
        val STORAGE: Key<Int> = Key<Int>("com.motorola.camera.storage", Int::class.javaPrimitiveType)
        val HEVC: Key<Boolean> = Key<Boolean>(R.string.settings_list_videos_efficient_video_key, Boolean::class.java)

        /** ROI indicator selection */
        val ROI_WEIGHT: Key<Int> = Key<Int>("com.motorola.camera.roi_weight", Int::class.javaPrimitiveType)
        /**
         * Array<MeteringRectangle?>::class.java is the MeteringRectangle[] class, and its entries
         * may be null by type. MeteringRectangle throws IllegalArgumentException on a negative x,
         * y, width or height, or on a weight outside 0..1000. Bad input therefore fails when a
         * rectangle is built, before any array is stored.
         */
        val ROI: Key<Array<MeteringRectangle?>?> = Key<Array<MeteringRectangle?>?>(
            "com.motorola.camera.roi",
            Array<MeteringRectangle?>::class.java
        )
        val ROI_LOCK: Key<Boolean> = Key<Boolean>("com.motorola.camera.roi_lock", Boolean::class.java)
        val AF_LOCK: Key<Boolean> = Key<Boolean>("com.motorola.camera.af_lock", Boolean::class.javaPrimitiveType)
        /**
         * Point has public mutable x and y, so writing into an instance changes it for every
         * holder of that same instance.
         */
        val DOC_POINTS: Key<Point?> = Key<Point?>("com.motorola.camera.doc.points", Point::class.java)

        val DTFE: Key<Boolean> = Key<Boolean>("com.motorola.camera.dtfe", Boolean::class.javaPrimitiveType)
        val DTFE_DIALOG: Key<Boolean> = Key<Boolean>("com.motorola.camera.dtfe_dialog", Boolean::class.javaPrimitiveType)

        val QUICK_DRAW: Key<Boolean> = Key<Boolean>(R.string.settings_list_quick_capture_enable_key, Boolean::class.java)
        val QUICK_DRAW_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.quick_draw_tutorial", Boolean::class.javaPrimitiveType)

        /** Granted location permission?  */
        val GEO_LOCATION_ALLOW: Key<Boolean> = Key<Boolean>("com.motorola.camera.geo_location_allow", Boolean::class.javaPrimitiveType)

        /** Geotagging status: on or off  */
        val GEO_LOCATION_STATE: Key<Boolean> = Key<Boolean>(R.string.settings_list_save_location_key, Boolean::class.java)

        /** Geotagging EULA  */
        val GEO_LOCATION_EULA: Key<Boolean> = Key<Boolean>("com.motorola.camera.geo_location_eula", Boolean::class.javaPrimitiveType)

        /** The last location update  */
        val GEO_LOCATION: Key<Location?> = Key<Location?>("com.motorola.camera.geo_location", Location::class.java)

        /** Geotagging activity state  */
        val GEO_LOCATION_STATUS: Key<Int> = Key<Int>("com.motorola.camera.geo_location_status", Int::class.javaPrimitiveType)

        /** Time Before Capture */
        val TIMER: Key<Int> = Key<Int>("com.motorola.camera.timer", Int::class.javaPrimitiveType)

        /** The key for the AF calibration data  */
        val AF_CALIBRATION: Key<String?> = Key<String?>("com.motorola.camera.af_calibration", String::class.java)

        /** The key for the AWB calibration data  */
        val AWB_CALIBRATION: Key<String?> = Key<String?>("com.motorola.camera.awb_calibration", String::class.java)

        /** The key for the LensShading calibration data  */
        val LENS_SHADING_CALIBRATION: Key<String?> = Key<String?>("com.motorola.camera.lens_shading_calibration", String::class.java)

        /** Key for selecting the white balance behavior  */
        val WHITE_BALANCE: Key<Int> = Key<Int>("com.motorola.camera.white_balance", Int::class.javaPrimitiveType)

        /** Key for selecting the Kelvin white balance behavior  */
        val WHITE_BALANCE_KELVIN: Key<Int> = Key<Int>("com.motorola.camera.white_balance_kelvin", Int::class.javaPrimitiveType)

        /** The output YUV size  */
        val OUTPUT_YUV_SIZE: Key<Size?> = Key<Size?>("com.motorola.camera.output_yuv_size", Size::class.java)

        /** The input YUV size  */
        val INPUT_YUV_SIZE: Key<Size?> = Key<Size?>("com.motorola.camera.input_yuv_size", Size::class.java)

        /** The texture size for the surface texture  */
        val OUTPUT_SURFACE_TEX_SIZE: Key<Size?> = Key<Size?>("com.motorola.camera.surface_tex_size", Size::class.java)

        /** The picture size  */
        val PICTURE_SIZE: Key<Size?> = Key<Size?>("com.motorola.camera.picture_size", Size::class.java)

        val PICTURE_SIZE_REAR: Key<Size?> = Key<Size?>(R.string.settings_list_photos_resolutions_rear_key, Size::class.java)
        val PICTURE_SIZE_FRONT: Key<Size?> = Key<Size?>(R.string.settings_list_photos_resolutions_front_key, Size::class.java)

        /**
         * ASPECT_RATIO_VALUES lists 14 PreviewSize.AspectRatio values, from SQUARE first to
         * CLI_VIDEO last, and any other value gives indexOf -1.
         */
        val ASPECT_RATIO: Key<PreviewSize.AspectRatio?> = Key<PreviewSize.AspectRatio?>("com.motorola.camera.aspect_ratio", PreviewSize.AspectRatio::class.java)


        /** Read or write: The most recent camera facing selected via the quick capture UI  */
        val QUICK_CAPTURE_CAMERA_FACING: Key<Int?> = Key<Int?>("com.motorola.camera.quick_capture_camera_facing", Int::class.javaObjectType)

        val PICTURE_SIZE_CLI: Key<Size?> = Key<Size?>("com.motorola.camera.picture_size_cli", Size::class.java)
        val PICTURE_SIZE_PREVIOUS: Key<Size?> = Key<Size?>("com.motorola.camera.picture_size_previous", Size::class.java)

        /** Capture camera state via touch anywhere in the UI  */
        val CAPTURE_TAP_ANYWHERE: Key<Boolean?> = Key<Boolean?>(R.string.settings_list_capture_settings_tap_anywhere_key, Boolean::class.java)

        /** ai smile capture key */
        val AUTO_SMILE_CAPTURE: Key<Boolean?> = Key<Boolean?>(R.string.settings_list_ai_smile_capture_key, Boolean::class.java)

        /** GESTURE capture key */
        val GESTURE_CAPTURE: Key<Boolean?> = Key<Boolean?>(R.string.settings_list_ai_gesture_capture_key, Boolean::class.java)
        val GESTURE_CAPTURE_PHOTO_BOOTH: Key<Boolean?> = Key<Boolean?>(R.string.settings_list_ai_gesture_capture_photo_booth_key, Boolean::class.java)

        /** SMART_COMPOSITION Guide key */
        val SMART_COMPOSITION: Key<Boolean?> = Key<Boolean?>(R.string.settings_list_ai_smart_composition_key, Boolean::class.java)

        val AUDIO_ZOOM_ENABLED: Key<Boolean?> = Key<Boolean?>(R.string.settings_list_videos_audio_zoom_key, Boolean::class.java)

        /** HDR10 Video capture */
        val VIDEO_HDR10: Key<Boolean> = Key<Boolean>("com.motorola.camera.video_hdr10", Boolean::class.javaPrimitiveType)

        val AUTO_FOCUS_TRACKING: Key<Boolean?> = Key<Boolean?>(R.string.settings_list_videos_auto_focus_tracking_key, Boolean::class.java)
        val AUTO_FOCUS_TRACKING_MODE: Key<Int?> = Key<Int?>("com.motorola.camera.auto_focus_tracking_mode", Int::class.javaObjectType)

        /** SHDR Video capture */
        val MTK_VIDEO_SHDR_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.mtk_video_shdr_enable", Boolean::class.javaPrimitiveType)

        /** Stores the camera stop count  */
        val CAMERA_STOP_COUNT: Key<Int> = Key<Int>("com.motorola.camera.stop_count", Int::class.javaPrimitiveType)
        val PREVIEW_SIZE: Key<Size?> = Key<Size?>("com.motorola.camera.preview_size", Size::class.java)
        val PREVIEW_SIZE_DEBUG_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_preview_size_enable", Boolean::class.javaPrimitiveType)
        val VIDEO_SIZE: Key<VideoFormat?> = Key<VideoFormat?>("com.motorola.camera.video_size", VideoFormat::class.java)
        val VIDEO_SLOW_MO_SIZE: Key<VideoFormat?> = Key<VideoFormat?>("com.motorola.camera.video_slow_mo_size", VideoFormat::class.java)
        val VIDEO_ASPECT_RATIO: Key<PreviewSize.AspectRatio?> = Key<PreviewSize.AspectRatio?>("com.motorola.camera.video_aspect_ratio", PreviewSize.AspectRatio::class.java)
        /**
         * VIDEO_RESOLUTION_VALUES puts 37 VideoFormat constants into a Size-typed list, so those
         * constants are Size values. Size.equals compares only width and height. Two constants
         * with the same dimensions therefore match each other, and indexOf returns the first of
         * them.
         */
        val VIDEO_RESOLUTION: Key<Size?> = Key<Size?>("com.motorola.camera.video_resolution", Size::class.java)
        /**
         * FRAME_RATE_VALUES lists 24, 30, 60, 120, 240, 360 and 960, in ascending order.
         */
        val VIDEO_FRAME_RATE: Key<Int> = Key<Int>("com.motorola.camera.video_frame_rate", Int::class.javaPrimitiveType)
        val VIDEO_SLOW_MO_ASPECT_RATIO: Key<PreviewSize.AspectRatio?> = Key<PreviewSize.AspectRatio?>("com.motorola.camera.video_slow_mo_aspect_ratio", PreviewSize.AspectRatio::class.java)
        val VIDEO_SLOW_MO_RESOLUTION: Key<Size?> = Key<Size?>("com.motorola.camera.video_slow_mo_resolution", Size::class.java)
        val VIDEO_SLOW_MO_FRAME_RATE: Key<Int> = Key<Int>("com.motorola.camera.video_slow_mo_frame_rate", Int::class.javaPrimitiveType)
        /**
         * The boxed Float class matches the nullable type, so null is a value apart from 0f.
         * TIMELAPSE_VALUES holds 30f/4 = 7.5, 30f/8 = 3.75, 30f/16 = 1.875 and 30f/32 = 0.9375.
         * Each is half the one before, and a power-of-two divisor makes each exact in binary, so a
         * stored 7.5f equals the first entry.
         */
        val VIDEO_TIMELAPSE: Key<Float?> = Key<Float?>("com.motorola.camera.video_timelapse", Float::class.javaObjectType)

        /** Control for auto exposure value (automatic, pro mode, settings)  */
        val AE_COMPENSATION: Key<Int> = Key<Int>("com.motorola.camera.ae.compensation", Int::class.javaPrimitiveType)
        val AE_COMPENSATION_PRO: Key<Int> = Key<Int>("com.motorola.camera.ae.compensation.pro", Int::class.javaPrimitiveType)
        val AE_FPS_DEBUG_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_preview_fps_enable", Boolean::class.javaPrimitiveType)

        /**
         * Control for auto exposure FPS range [min,max]
         */
        val AE_FPS_RANGE: Key<Range<Int?>?> = Key<Range<Int?>?>("com.motorola.camera.preview_fps_range", Range::class.java)
        /**
         * Range::class.java is the raw Range class, so the Int bounds are not checked against it
         * at runtime. android.util.Range throws NullPointerException on a null bound and
         * IllegalArgumentException when lower exceeds upper. So Range(15, 30) is valid, Range(30,
         * 15) throws, and Range(0, 0) is allowed.
         */
        val AE_FPS_RANGE_FRNT_OVR: Key<Range<Int?>?> = Key<Range<Int?>?>("com.motorola.camera.preview_fps_range_frnt_ovr", Range::class.java)
        /**
         * The same Range rules apply. A Range is immutable, so its bounds cannot change after
         * construction.
         */
        val AE_FPS_RANGE_BACK_OVR: Key<Range<Int?>?> = Key<Range<Int?>?>("com.motorola.camera.preview_fps_range_back_ovr", Range::class.java)
        /**
         * The boxed Float class goes with the nullable type, so null is distinct from 0f.
         * ZOOM_LIMIT_MAX and the DUAL_CAPTURE zoom keys follow the same pattern.
         */
        val ZOOM: Key<Float?> = Key<Float?>("com.motorola.camera.zoom", Float::class.javaObjectType)


        val ZOOM_LIMIT_MAX: Key<Float?> = Key<Float?>("com.motorola.camera.zoom_max_value", Float::class.javaObjectType)

        /** the scalar crop region  */
        val ZOOM_CROP_REGION: Key<Rect?> = Key<Rect?>("com.motorola.camera.zoom_crop_region", Rect::class.java)
        /**
         * Rect has public mutable fields, so anyone holding the same instance sees later writes to
         * left, top, right or bottom. A Rect() has all four at 0 and isEmpty() true.
         */
        val ZOOM_CROP_REGION_SLV: Key<Rect?> = Key<Rect?>("com.motorola.camera.zoom_crop_region_slv", Rect::class.java)
        val ZOOM_SEGMENT: Key<ZoomHelper.ZoomSegment?> = Key<ZoomHelper.ZoomSegment?>(
            "com.motorola.camera.zoom_segment",
            ZoomHelper.ZoomSegment::class.java
        )

        /** general camera settings  */
        val ALWAYS_AWARE: Key<Int> = Key<Int>("com.motorola.camera.always_aware_2", Int::class.javaPrimitiveType)
        val APP_INFO: Key<Boolean?> = Key<Boolean?>("com.motorola.camera.debug_app_info", Boolean::class.javaObjectType)
        val MEMORY_STATS: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.debug_app_info_memory_stats",
            Boolean::class.javaObjectType
        )

        /** The key for the current camera mode  */
        val MODE: Key<Int?> = Key<Int?>("com.motorola.camera4.mode", Int::class.javaObjectType)
        val MODE_MENU: Key<Int?> = Key<Int?>("com.motorola.camera4.mode.menu", Int::class.javaObjectType)

        /** The key for the current camera modes list order  */
        val MODE_MENU_LIST: Key<String?> = Key<String?>("com.motorola.camera4.mode.menu.list", String::class.java)

        /** The key for the current camera modes order  */
        val MODE_MENU_ORDER: Key<String?> = Key<String?>("com.motorola.camera4.mode.menu.order", String::class.java)

        /** Key for selecting the capture camera behavior  */
        val CAPTURE_ACTION: Key<Int?> = Key<Int?>("com.motorola.camera.capture_action", Int::class.javaObjectType)

        /** Key for selecting the composition guide key  */
        val COMPOSITION_GUIDE: Key<Int> = Key<Int>("com.motorola.camera.composition_guide", Int::class.javaPrimitiveType)

        /** Key for selecting the post capture review behavior */
        val POST_CAPTURE_REVIEW: Key<Int> = Key<Int>("com.motorola.camera.post_capture_review", Int::class.javaPrimitiveType)

        val ASSISTIVE_GRID: Key<Boolean?> = Key<Boolean?>(R.string.settings_list_capture_settings_grid_key, Boolean::class.java)
        val KEEP_LAST_MODE: Key<Boolean?> = Key<Boolean?>(R.string.settings_list_capture_settings_keep_last_mode_key, Boolean::class.java)
        val FRONT_MIRROR: Key<Boolean?> = Key<Boolean?>(R.string.settings_list_photos_selfie_mirror_key, Boolean::class.java)
        val GOOGLE_LENS: Key<Boolean?> = Key<Boolean?>(R.string.settings_list_ai_google_lens_key, Boolean::class.java)
        val AUTO_MACRO: Key<Boolean?> = Key<Boolean?>(R.string.settings_list_auto_macro_key, Boolean::class.java)
        val MANUAL_FOCUS: Key<Float> = Key<Float>("com.motorola.camera.manual_focus", Float::class.javaPrimitiveType)

        /** Face Beauty debug settings  */
        val FACE_BEAUTY_REGION_CONFIG: Key<String?> = Key<String?>("com.motorola.camera.tuning_debug_face_beauty_region", String::class.java)
        val FACE_BEAUTY_REGION_CONFIG_CACHE: Key<String?> = Key<String?>("com.motorola.camera.face_beauty_region.cache", String::class.java)
        val FACE_BEAUTY: Key<Int> = Key<Int>("com.motorola.camera.face_beauty", Int::class.javaPrimitiveType)
        val FACE_BEAUTY_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_level", Int::class.javaPrimitiveType)
        val FACE_BEAUTY_FIRST_USE: Key<Boolean?> = Key<Boolean?>("com.motorola.camera.face_beauty_first_use", Boolean::class.java)

        /** Face Beauty fine-tune levels  */
        val FACE_BEAUTY_FINETUNE_SMOOTH_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_smooth_level", Int::class.javaPrimitiveType)
        val FACE_BEAUTY_FINETUNE_TONING_WHITE: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_toning_white", Int::class.javaPrimitiveType)
        val FACE_BEAUTY_FINETUNE_TONING_TAN: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_toning_tan", Int::class.javaPrimitiveType)
        val FACE_BEAUTY_FINETUNE_TONING_RED: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_toning_red", Int::class.javaPrimitiveType)
        val FACE_BEAUTY_FINETUNE_TONING_TYPE: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_toning_type", Int::class.javaPrimitiveType)
        val FACE_BEAUTY_FINETUNE_TONING_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_toning_level", Int::class.javaPrimitiveType)
        val FACE_BEAUTY_FINETUNE_SLIM_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_slim_level", Int::class.javaPrimitiveType)
        val FACE_BEAUTY_FINETUNE_EYE_ENLARGE_LEVEL: Key<Int> = Key<Int>(
            "com.motorola.camera.face_beauty_finetune_eye_enlarge_level",
            Int::class.javaPrimitiveType
        )
        val FACE_BEAUTY_FINETUNE_NOSE_SLIM_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_nose_slim_level", Int::class.javaPrimitiveType)
        val FACE_BEAUTY_DEFAULT_FEATURES: Key<String?> = Key<String?>("com.motorola.camera.face_beauty_default_features", String::class.java)

        /** Toggle Tap Preview settings  */
        val TOGGLE_TAP_PREVIEW: Key<Boolean> = Key<Boolean>("com.motorola.camera.toggle_tap_preview", Boolean::class.javaPrimitiveType)
        val VIDEO_PORTRAIT: Key<Boolean> = Key<Boolean>("com.motorola.camera.video_portrait", Boolean::class.javaPrimitiveType)

        val VIDEO_PORTRAIT_LEVEL: Key<Float> = Key<Float>("com.motorola.camera.video_portrait_level", Float::class.javaPrimitiveType)
        val VOIDE_PORTRAIT_SHOW_SLIDER: Key<Boolean?> = Key<Boolean?>("com.motorola.camera.video_portrait_show_slider", Boolean::class.javaPrimitiveType)
        val VOIDE_PORTRAIT_ZOOM: Key<Float?> = Key<Float?>("com.motorola.camera.video_portrait_zoom", Float::class.javaObjectType)
        val VOIDE_PORTRAIT_BLUR_RESULT: Key<Int> = Key<Int>(
            "com.motorola.camera.video_portrait_blur_result", Int::class.javaPrimitiveType
        )

        val SELECTIVE_COLOR: Key<Boolean> = Key<Boolean>("com.motorola.camera.selective_color", Boolean::class.javaPrimitiveType)
        val SELECTIVE_COLOR_PIXEL: Key<Int> = Key<Int>("com.motorola.camera.selective_color_pixel", Int::class.javaPrimitiveType)
        val SELECTIVE_COLOR_THRESHOLD: Key<Int> = Key<Int>("com.motorola.camera.selective_color_threshold", Int::class.javaPrimitiveType)
        /**
         * PointF keeps float coordinates, unlike the int Point used by RTBOKEH_ROI and DOC_POINTS.
         * Converting with toInt() truncates: 12.7f.toInt() is 12.
         */
        val SELECTIVE_COLOR_ROI: Key<PointF?> = Key<PointF?>("com.motorola.camera.selective_color_roi", PointF::class.java)
        val CUTOUT_DEFAULT_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.cutout_default_level", Int::class.javaPrimitiveType)


        val RTBOKEH_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.rtbokeh_level", Int::class.javaPrimitiveType)
        val RTBOKEH_ROI: Key<Point?> = Key<Point?>("com.motorola.camera.rtbokeh_roi", Point::class.java)
        val RTBOKEH_STATES: Key<Int> = Key<Int>("com.motorola.camera.rtbokeh_states", Int::class.javaPrimitiveType)
        val PORTRAIT_LENS_FV_BOKEH_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.portrait_lens_fv_bokeh_level", Int::class.javaPrimitiveType)
        val PORTRAIT_LENS_WIDE_BOKEH_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.portrait_lens_wide_bokeh_level", Int::class.javaPrimitiveType)
        val PORTRAIT_LENS_ST_BOKEH_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.portrait_lens_st_bokeh_level", Int::class.javaPrimitiveType)
        val PORTRAIT_LENS_CU_BOKEH_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.portrait_lens_cu_bokeh_level", Int::class.javaPrimitiveType)

        val SINGLE_BOKEH_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.single_bokeh_level", Int::class.javaPrimitiveType)
        val SINGLE_BOKEH: Key<Int> = Key<Int>("com.motorola.camera.single_bokeh", Int::class.javaPrimitiveType)
        val PORTRAIT_LENS_ZOOM: Key<Float> = Key<Float>("com.motorola.camera.portrait_lens_zoom", Float::class.javaPrimitiveType)
        val PORTRAIT_LENS_FOCAL_SEGMENT: Key<Int> = Key<Int>("com.motorola.camera.portrait_lens_focal_segment", Int::class.javaPrimitiveType)
        val REPROC_ALLOW: Key<Boolean> = Key<Boolean>("com.motorola.camera.mcf_debug_reproc_allow", Boolean::class.javaPrimitiveType)

        /** Set ISO in Pro Mode  */
        val ISO: Key<Int> = Key<Int>("com.motorola.camera.iso", Int::class.javaPrimitiveType)

        /**
         * Set Exposure Time in Pro Mode
         */
        val EXPOSURE_TIME: Key<Long> = Key<Long>("com.motorola.camera.exposure_time", Long::class.javaPrimitiveType)

        /** Key which allows reading native max exposure time (in nanoseconds)  */
        val NATIVE_MAX_EXPOSURE_TIME: Key<Long> = Key<Long>("com.motorola.camera.native_max_exposure_time", Long::class.javaPrimitiveType)

        /**
         * Settings for camera stack debug
         */
        val MCF_ALLOW: Key<Boolean> = Key<Boolean>("com.motorola.camera.mcf_debug_allow", Boolean::class.javaPrimitiveType)
        val MCF_DEBUG_MASK0: Key<Int> = Key<Int>("com.motorola.camera.mcf_debug_mask0", Int::class.javaPrimitiveType)
        val MCF_DEBUG_MASK1: Key<Int> = Key<Int>("com.motorola.camera.mcf_debug_mask1", Int::class.javaPrimitiveType)
        val MCF_DEBUG_MASK2: Key<Int> = Key<Int>("com.motorola.camera.mcf_debug_mask2", Int::class.javaPrimitiveType)
        val MCF_DEBUG_LOGDD_MASK: Key<Int> = Key<Int>("com.motorola.camera.mcf_debug_logdd_mask", Int::class.javaPrimitiveType)
        /**
         * The other MCF debug masks hold an Int, but this one holds a String.
         */
        val MCF_DEBUG_LOGAD_MASK: Key<String?> = Key<String?>("com.motorola.camera.mcf_debug_logad_mask", String::class.java)
        val MCF_DEBUG_LOGML_MASK: Key<Int> = Key<Int>("com.motorola.camera.mcf_debug_logml_mask", Int::class.javaPrimitiveType)
        val MCF_SN_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.mcf_sn_enable", Boolean::class.javaPrimitiveType)
        val MCF_SP_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.mcf_sp_enable", Boolean::class.javaPrimitiveType)

        /**
         * Camera activity timeout setting
         */
        val ACTIVITY_TIMEOUT: Key<Boolean> = Key<Boolean>("com.motorola.camera.activity_timeout", Boolean::class.javaPrimitiveType)

        /**
         * Camera performance debugging settings
         */
        val MS_AVG_CAPTURE_TIME: Key<Int> = Key<Int>(
            "com.motorola.camera.ms_avg_capture_time", Int::class.javaPrimitiveType
        )

        val DUAL_CAMERA_MODE: Key<Int> = Key<Int>("com.motorola.camera.dual_camera_mode", Int::class.javaPrimitiveType)
        /**
         * Boolean::class.java here is the primitive boolean class, the same as javaPrimitiveType.
         */
        val DUAL_CAMERA_MODE_SHOW_SLAVE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_dual_camera_show_slave",
            Boolean::class.java
        )

        /** Debug setting for Dual Camera RT Depth  */
        val DUAL_RT_DEPTH: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_dual_rt_depth",
            Boolean::class.java
        )
        val DUAL_SUPPORT_ALL_SIZES: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.dual_support_all_sizes",
            Boolean::class.java
        )

        /** Type of back camera selected by the user  */
        val BACK_TYPE: Key<CameraType?> = Key<CameraType?>("com.motorola.camera.back_type", CameraType::class.java)

        /** Which physical back camera, regardless of what the back type is set to  */
        val BACK_PHYSICAL_TYPE: Key<CameraType?> = Key<CameraType?>("com.motorola.camera.back_physical_type", CameraType::class.java)

        /** Type of front camera, as detected.  */
        val FRONT_PHYSICAL_TYPE: Key<CameraType?> = Key<CameraType?>("com.motorola.camera.front_physical_type", CameraType::class.java)

        /** Which facing the ultra-wide camera is selected  */
        val ULTRA_WIDE_FACING: Key<Int> = Key<Int>("com.motorola.camera.ultra_wide_facing", Int::class.javaPrimitiveType)

        /** Debug setting for the battery saver limited feature  */
        val BATTERY_SAVER_LIMIT_OVR: Key<Boolean> = Key<Boolean>("com.motorola.camera.batter_saver_limit_ovr", Boolean::class.javaPrimitiveType)
        val BATTERY_LIMIT_OVR: Key<Boolean> = Key<Boolean>("com.motorola.camera.battery_limit_ovr", Boolean::class.javaPrimitiveType)
        val BATTERY_FEATURE_LIMITED_SHOW_TOAST: Key<Boolean> = Key<Boolean>("com.motorola.camera.battery_save_show_toast", Boolean::class.javaPrimitiveType)
        val LIMITED_TOAST_PANO_CONTROL: Key<Boolean> = Key<Boolean>("com.motorola.camera.limit_toast_pano_control", Boolean::class.javaPrimitiveType)

        /** This key is to indicate whether show the leveler when capture photos.  */
        val PRO_LEVELER: Key<Boolean?> = Key<Boolean?>(R.string.settings_list_capture_settings_leveler_key, Boolean::class.java)

        /** last camera use  */
        val CAMERA_LAST_USE: Key<Long> = Key<Long>("com.motorola.camera.last_use", Long::class.javaPrimitiveType)

        /** settings for cinemagraph capture results  */
        val CINEMAGRAPH_DEBUG: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_cinemagraph", Boolean::class.javaPrimitiveType)
        val CINEMAGRAPH_FILE_FORMAT: Key<Int> = Key<Int>("com.motorola.camera.cinemagraph_file_format", Int::class.javaPrimitiveType)

        /** key for selecting the capture file format behavior  */
        val FILE_FORMAT: Key<Int> = Key<Int>("com.motorola.camera.file_format", Int::class.javaPrimitiveType)

        /** Settings for face detection using Aisd library  */
        val MCF_AISD: Key<Boolean> = Key<Boolean>("com.motorola.camera.mcf_aisd", Boolean::class.javaPrimitiveType)

        /*Debug Camera Id Selection*/
        val DEBUG_CAMERA_ID_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_camera_id_enable", Boolean::class.javaPrimitiveType)
        val DEBUG_CAMERA_ID: Key<String?> = Key<String?>("com.motorola.camera.debug_camera_id", String::class.java)

        /*Debug results*/
        val DUMP_CAPTURE_INFO: Key<Boolean> = Key<Boolean>("com.motorola.camera.dump_capture_info", Boolean::class.javaPrimitiveType)
        val DUMP_FACE_DETECT_INFO_PER_FRAME: Key<Boolean> = Key<Boolean>("com.motorola.camera.dump_face_detect_info_per_frame", Boolean::class.javaPrimitiveType)

        val GESTURE_MODEL_DISPLAY_DIALOG: Key<Boolean> = Key<Boolean>("com.motorola.camera.gesture_model_display_dialog", Boolean::class.javaPrimitiveType)

        /** debug dialog box to display scene detect input/output on UI  */
        val MOT_SCENE_DETECT_MODEL_DISPLAY_DIALOG: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mot_scene_detect_model_display_dialog",
            Boolean::class.javaPrimitiveType
        )

        /** debug dialog box to display smile detect input/output on UI  */
        val MOT_SMILE_DETECT_MODEL_DISPLAY_DIALOG: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mot_smile_detect_model_display_dialog",
            Boolean::class.javaPrimitiveType
        )

        /** debug dialog box to display ai low light selfie input/output on UI  */
        val MOT_AI_LOW_LIGHT_SELFIE_MODEL_DISPLAY_DIALOG: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mot_ai_low_light_selfie_model_display_dialog", Boolean::class.javaPrimitiveType
        )

        /** debug dialog box to display ai image stabilization input/output on UI  */
        val MOT_AI_IMAGE_STABILIZATION_MODEL_DISPLAY_DIALOG: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mot_ai_image_stabilization_model_display_dialog", Boolean::class.javaPrimitiveType
        )

        /** debug dialog box to display ai cud input/output on UI  */
        val MOT_CUD_MODEL_DISPLAY_DIALOG: Key<Boolean> = Key<Boolean>("com.motorola.camera.mot_cud_model_display_dialog", Boolean::class.javaPrimitiveType)

        /** debug dialog box to display doc scan capture paraneter on UI  */
        val MOT_DOC_SCAN_CAPTURE_DIALOG: Key<Boolean> = Key<Boolean>("com.motorola.camera.mot_doc_scan_capture_dialog", Boolean::class.javaPrimitiveType)

        /** debug dialog box to display slide scan capture parameter on UI  */
        val MOT_SLIDE_SCAN_CAPTURE_DIALOG: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mot_slide_scan_capture_dialog",
            Boolean::class.javaPrimitiveType
        )

        /** The JPEG quality set for the main image in still capture  */
        val JPEG_QUALITY: Key<Int?> = Key<Int?>("com.motorola.camera.jpeg_quality", Int::class.javaPrimitiveType)

        /** Initial Preview Test  */
        val DEBUG_INITIAL_PREVIEW: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_initial_preview", Boolean::class.javaPrimitiveType)

        /** Initial Preview Loop Count  */
        val DEBUG_INITIAL_PREVIEW_MAX_COUNT: Key<Int> = Key<Int>("com.motorola.camera.debug_initial_preview_max_count", Int::class.javaPrimitiveType)

        /** Debug: dump preview on shutter up  */
        val DEBUG_DUMP_PREVIEW_ON_SHUTTER_UP: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_dump_preview_on_shutter_up", Boolean::class.javaPrimitiveType)

        /** debug key to limit the surface size  */
        val LIMIT_SURFACE_SIZE: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_limit_surface_size", Boolean::class.javaPrimitiveType)

        /** Always log shutter lag times  */
        val DEBUG_ALWAYS_LOG_SHUTTER_LAG: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_always_log_shutter_lag", Boolean::class.javaPrimitiveType)

        /** debug: disable the background service  */
        val DEBUG_DISABLE_BG_SERVICE: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_disable_bg_service", Boolean::class.javaPrimitiveType)

        val UPDATE_PROMPT_TIMES_SHOWN: Key<Int> = Key<Int>("com.motorola.camera.update_prompt_times_shown", Int::class.javaPrimitiveType)

        val UPDATE_PROMPT_LAST_AVAILABLE_VERSION: Key<Int> = Key<Int>("com.motorola.camera.update_prompt_last_available_version", Int::class.javaPrimitiveType)
        val UPDATE_INSTALLED_NEW_VERSION: Key<Boolean> = Key<Boolean>("com.motorola.camera.update_installed_new_version", Boolean::class.javaPrimitiveType)
        val UPDATE_LAST_CHECK: Key<Long> = Key<Long>("com.motorola.camera.update_last_check", Long::class.javaPrimitiveType)
        val UPDATE_DOWNLOAD_STARTED: Key<Boolean> = Key<Boolean>("com.motorola.camera.update_download_started", Boolean::class.javaPrimitiveType)


        val PANO_PREVIEW_SIZE: Key<Size?> = Key<Size?>("com.motorola.camera.pano_preview_size", Size::class.java)
        val PANO_FOCUS_MODE: Key<String?> = Key<String?>("com.motorola.camera.pano_focus_mode", String::class.java)
        val PANO_SENSOR_MODE: Key<String?> = Key<String?>("com.motorola.camera.pano_sensor_mode", String::class.java)
        val PANO_AUTO_END_SENSOR_MODE: Key<String?> = Key<String?>("com.motorola.camera.pano_auto_end_sensor_mode", String::class.java)
        val PANO_CAPTURE_MODE: Key<String?> = Key<String?>("com.motorola.camera.pano_capture_mode", String::class.java)
        val PANO_AUTO_ROUND_END: Key<Boolean> = Key<Boolean>("com.motorola.camera.pano_auto_round_end", Boolean::class.javaPrimitiveType)
        val PANO_MAKE_360_MODE: Key<Boolean> = Key<Boolean>("com.motorola.camera.pano_make_360_mode", Boolean::class.javaPrimitiveType)
        val PANO_DUMP_INPUT_IMAGE: Key<Boolean> = Key<Boolean>("com.motorola.camera.dump_pano_input_image", Boolean::class.javaPrimitiveType)
        val PANO_SAVE_OUTPUT_BY_ENGINE: Key<Boolean> = Key<Boolean>("com.motorola.camera.pano_save_output_by_engine", Boolean::class.javaPrimitiveType)
        /**
         * In Kotlin, Float::class.java is the primitive float class. GOAL_ANGLE_VALUES holds Float
         * entries from 360f to 480f.
         */
        val PANO_GOAL_ANGLE: Key<Float?> = Key<Float?>("com.motorola.camera.pano_goal_angle", Float::class.java)
        val PANO_PROJECTION_MODE: Key<String?> = Key<String?>("com.motorola.camera.pano_projection_mode", String::class.java)
        val PANO_MOTION_DETECTION_MODE: Key<String?> = Key<String?>("com.motorola.camera.pano_motion_detection_mode", String::class.java)
        val PANO_SELFIE_PREVIEW_SIZE: Key<Size?> = Key<Size?>("com.motorola.camera.pano_selfie_preview_size", Size::class.java)
        val PANO_SELFIE_PICTURE_SIZE: Key<Size?> = Key<Size?>("com.motorola.camera.pano_selfie_picture_size", Size::class.java)
        val PANO_SELFIE_DUMP_INPUT_IMAGE: Key<Boolean> = Key<Boolean>("com.motorola.camera.dump_pano_selfie_input_image", Boolean::class.javaPrimitiveType)
        val PANO_ASPECT_RATION_GAIN: Key<Float?> = Key<Float?>("com.motorola.camera.pano_aspect_ratio_gain", Float::class.java)
        /**
         * In Kotlin, Int::class.java is the primitive int class, the same as javaPrimitiveType.
         */
        val PANO_ANTI_FLICKER_MODE: Key<Int?> = Key<Int?>("com.motorola.camera.debug_pano_anti_flicker_mode", Int::class.java)
        val PANO_AUTO_EX_MODE: Key<Boolean> = Key<Boolean>("com.motorola.camera.pano_auto_ex_mode", Boolean::class.javaPrimitiveType)

        private val DEFAULT_ROI_RECT: MutableList<MeteringRectangle?> = java.util.Collections.singletonList<MeteringRectangle?>(
            MeteringRectangle(
                0, 0, 0, 0,
                0
            )
        )
        private val DEFAULT_LOCATION: Location = Location("")
        private val DEFAULT_SIZE: Size = Size(0, 0)
        private val AE_FPS_DEFAULT: Range<Int?>? = Range<Int?>(0, 0)
        private val SCALAR_CROP_DEFAULT: Rect = Rect()
        private val SCALAR_CROP_DEFAULT_SLV: Rect = Rect()
        private val ZOOM_SEGMENT_DEFAULT: ZoomHelper.ZoomSegment = ZoomHelper.ZoomSegment.W
        private val DEFAULT_SURFACE_SIZE: Point = Point()
        private val DEFAULT_DOC_POINT: Point = Point(-1, -1)

        /**
         * QCFA_SESSIONS lists 0, 1 and 2, and any other Int gives indexOf -1.
         */
        val QCFA_SESSION: Key<Int> = Key<Int>("com.motorola.camera.qcfa_session", Int::class.javaPrimitiveType)
        val QCFA_REMOSAIC_FINISHED: Key<Boolean> = Key<Boolean>("com.motorola.camera.qcfa_remosaic_finished", Boolean::class.javaPrimitiveType)
        val QCFA_DEBUG_FORCE_SINGLE_SESSION_REMOSAIC_MODE: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_qcfa_force_single_session_remosaic", Boolean::class.javaPrimitiveType)
        val QCFA_DEBUG_IGNORE_SHOT_CONDITIONS: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_qcfa_ignore_shot_conditions", Boolean::class.javaPrimitiveType)
        val QCFA_DEBUG_FORCE_FOUR_STREAMS_QCFA: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_qcfa_four_streams_mode", Boolean::class.javaPrimitiveType)

        /** Motion Photos flag indicating whether the feature is turned on  */
        val MOTION_PHOTOS: Key<Int?> = Key<Int?>("com.motorola.camera.motion_photos", Int::class.javaObjectType)

        /** flag indicating the selected duration for Motion Photos video  */
        val MOTION_PHOTOS_DURATIONS: Key<Long> = Key<Long>("com.motorola.camera.motion_photos_durations", Long::class.javaPrimitiveType)

        /**
         *  Smile capture feature setting
         */
        val MCF_AUTO_CAPTURE_SMILE: Key<Int?> = Key<Int?>("com.motorola.camera.mcf_auto_capture_smile", Int::class.javaObjectType)

        /**
         *  Gesture capture feature setting
         */
        val MCF_AUTO_CAPTURE_GESTURE: Key<Int?> = Key<Int?>("com.motorola.camera.mcf_auto_capture_gesture", Int::class.javaObjectType)

        /**
         *  mcf composition stting
         */
        val MCF_COMPOSITION_CAPTURE: Key<Int?> = Key<Int?>("com.motorola.camera.mcf_composition", Int::class.javaObjectType)

        @JvmField
        val MLRN_GROUND_TRUTHS_VALUES: MutableList<String?> =
            java.util.Collections.singletonList<String?>(
                ""
            )

        val MCF_MLRN_GROUND_TRUTHS: Key<String?> = Key<String?>(
            "com.motorola.camera.mcf_mlrn_ground_truths",
            String::class.java
        )
        val MCF_ML_MODEL_SCENE_DETECTION: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.mcf_ml_model_scene_detection",
            Boolean::class.javaObjectType
        )

        val PHOTOS_APP_STABILIZATION: Key<Int> = Key<Int>("com.motorola.camera.photos_app_stabilization", Int::class.javaPrimitiveType)

        val DUAL_SCREEN_REVIEW: Key<Boolean?> = Key<Boolean?>(R.string.settings_list_external_display_instant_review_key, Boolean::class.java)

        val DUAL_SCREEN_ANIMATION: Key<Boolean?> = Key<Boolean?>(R.string.settings_list_external_display_camera_cartoon_key, Boolean::class.java)

        val DUAL_SCREEN_PREVIEW_MODE: Key<Int> = Key<Int>("com.motorola.camera.dual_screen_preview_mode", Int::class.javaPrimitiveType)
        /**
         * The boxed Int class goes with the nullable type, so null is distinct from 0.
         * TIPS_UNREAD_BADGE_COUNT below is built the same way.
         */
        val TIPS_TO_SHOW_QUANTITY: Key<Int?> = Key<Int?>("com.motorola.camera.tips_to_show_quantity", Int::class.javaObjectType)

        /**
         * Count of tips shown but not yet seen.
         */
        val TIPS_UNREAD_BADGE_COUNT: Key<Int?> = Key<Int?>("com.motorola.camera.tips_unread_badge_count", Int::class.javaObjectType)

        /** AI */
        val AI_SCENE_DETECTION_DEBUG: Key<Boolean?> = Key<Boolean?>("com.motorola.camera.ai_debug_scene_detection", Boolean::class.javaObjectType)
        val AI_SCENE_DETECTION_AUTO_CAPTURE_DEBUG: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_detection_auto_capture_debug",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_DETECTION_GROUPSHOT_JUMP: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_detection_groupshot_jump",
            Boolean::class.javaObjectType
        )

        val OIS: Key<Int?> = Key<Int?>("com.motorola.camera.ois", Int::class.javaObjectType)
        val AI_SCENE_DETECTION: Key<Boolean?> = Key<Boolean?>(
            R.string.settings_list_ai_shot_optimization_key,
            Boolean::class.javaObjectType
        )
        val AI_SCENE_ADJUSTMENT_FOOD: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_adjustment_food",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_ADJUSTMENT_PET_MOTION: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_adjustment_pet_motion",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_ADJUSTMENT_PET_STILL: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_adjustment_pet_still",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_ADJUSTMENT_TODDLER_STILL: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_adjustment_toddler_still",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_ADJUSTMENT_TODDLER_MOTION: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_adjustment_toddler_motion",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_ADJUSTMENT_HOLIDAY_LIGHTS: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_adjustment_holiday_lights",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_ADJUSTMENT_SUNSET_SUNRISE: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_adjustment_sunset_sunrise",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_ADJUSTMENT_MOON: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_adjustment_moon",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_ADJUSTMENT_FIREWORKS: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_adjustment_fireworks",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_ADJUSTMENT_MACRO: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_adjustment_macro",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_ADJUSTMENT_TEXT: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_adjustment_text",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_ADJUSTMENT_BLUESKY: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_adjustment_bluesky",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_ADJUSTMENT_FLOWER: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_adjustment_flower",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_ADJUSTMENT_GREENERY: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_adjustment_greenery",
            Boolean::class.javaObjectType
        )

        /**
         * The fourteen keys keep the listed order, from FOOD at index 0 to GREENERY at index 13.
         * Each entry is the same Key instance as the constant above, so both identity and equals
         * checks match. Writes through the MutableList type throw UnsupportedOperationException.
         */
        val AI_SCENE_ADJUSTMENT_TYPES: MutableList<Key<Boolean?>?> =
            java.util.Collections.unmodifiableList<Key<Boolean?>?>(
                listOf<Key<Boolean?>?>(
                    AI_SCENE_ADJUSTMENT_FOOD,
                    AI_SCENE_ADJUSTMENT_PET_MOTION,
                    AI_SCENE_ADJUSTMENT_PET_STILL,
                    AI_SCENE_ADJUSTMENT_TODDLER_STILL,
                    AI_SCENE_ADJUSTMENT_TODDLER_MOTION,
                    AI_SCENE_ADJUSTMENT_HOLIDAY_LIGHTS,
                    AI_SCENE_ADJUSTMENT_SUNSET_SUNRISE,
                    AI_SCENE_ADJUSTMENT_MOON,
                    AI_SCENE_ADJUSTMENT_FIREWORKS,
                    AI_SCENE_ADJUSTMENT_MACRO,
                    AI_SCENE_ADJUSTMENT_TEXT,
                    AI_SCENE_ADJUSTMENT_BLUESKY,
                    AI_SCENE_ADJUSTMENT_FLOWER,
                    AI_SCENE_ADJUSTMENT_GREENERY
                )
            )

        val AI_SCENE_SUGGESTION_NIGHT: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_suggestion_night",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_SUGGESTION_PORTRAIT: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_suggestion_portrait",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_SUGGESTION_MACRO: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_suggestion_macro",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_SUGGESTION_PHOTO: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_suggestion_photo",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_SUGGESTION_GROUPSHOT: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_suggestion_groupshot",
            Boolean::class.javaObjectType
        )
        val AI_SCENE_SUGGESTION_NONE: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.ai_scene_suggestion_none",
            Boolean::class.javaObjectType
        )

        /**
         * This list holds five of the six suggestion keys declared above. AI_SCENE_SUGGESTION_NONE
         * is not in it, so a loop over this list never visits that key. The entries keep the
         * listed order, from NIGHT at index 0 to GROUPSHOT at index 4.
         */
        val AI_SCENE_SUGGESTION_TYPES: MutableList<Key<Boolean?>?> =
            java.util.Collections.unmodifiableList<Key<Boolean?>?>(
                listOf<Key<Boolean?>?>(
                    AI_SCENE_SUGGESTION_NIGHT,
                    AI_SCENE_SUGGESTION_PORTRAIT,
                    AI_SCENE_SUGGESTION_MACRO,
                    AI_SCENE_SUGGESTION_PHOTO,
                    AI_SCENE_SUGGESTION_GROUPSHOT
                )
            )

        val AI_LOW_LIGHT_SELFIE_BESTSHOT: Key<String?> = Key<String?>(
            "com.motorola.camera.ai_low_light_selfie_bestshot",
            String::class.java
        )

        /**
         * This is a resource-id key built with the boxed Boolean class, while several resource-id
         * keys above pass Boolean::class.java.
         */
        val MCF_AI_LOW_LIGHT_SELFIE_CAPTURE: Key<Boolean?> = Key<Boolean?>(
            R.string.settings_list_low_light_key,
            Boolean::class.javaObjectType
        )

        val AI_IMAGE_STABILIZATION_BESTSHOT: Key<String?> = Key<String?>(
            "com.motorola.camera.ai_image_stabilization_bestshot", String::class.java
        )

        /**
         * The type argument of Key is inferred from the declared Key<Boolean?>. The key is built
         * from a string resource id with the boxed Boolean class.
         */
        val MCF_AI_IMAGE_STABILIZATION_CAPTURE: Key<Boolean?> = Key(
            R.string.settings_list_ai_image_stab_key,
            Boolean::class.javaObjectType
        )

        val AI_CUD_BESTSHOT: Key<String?> = Key<String?>(
            "com.motorola.camera.ai_cud_bestshot",
            String::class.java
        )

        /**
         *  Key for background processing service status
         */
        val BG_SERVICE_PROCESSING: Key<Int?> = Key<Int?>(
            "com.motorola.camera.bg_service_processing",
            Int::class.javaObjectType
        )

        /**
         * Key for background service use it as sequence ID
         */
        val SEQ_ID: Key<Int?> = Key<Int?>("com.motorola.camera.seqID", Int::class.javaObjectType)

        /**
         * The key for camera launch action.
         */
        val ON_LAUNCH_ACTION: Key<OnLaunchAction?> = Key<OnLaunchAction?>(
            "com.motorola.camera.on_launch_action",
            OnLaunchAction::class.java
        )

        /**
         * Files GO Dialog key saving the last date the dialog was shown
         */
        val FILES_GO_DIALOG_LAST: Key<Long?> = Key<Long?>(
            "com.motorola.camera.files_go_dialog_last",
            Long::class.java
        )
        /**
         * Files GO Dialog key saving the current date when it was started
         */
        val FILES_GO_DIALOG_TIME: Key<Long?> = Key<Long?>(
            "com.motorola.camera.files_go_dialog_time",
            Long::class.java
        )
        /**
         * Files GO Dialog key counting how many times it has been shown
         */
        val FILES_GO_DIALOG_COUNT: Key<Int?> = Key<Int?>(
            "com.motorola.camera.files_go_dialog_count",
            Int::class.java
        )

        /**
         * Cache Key for cached config file metadata
         */
        val CACHE_TAG: Key<String?> = Key<String?>(
            "com.motorola.camera.cache.tag",
            String::class.java
        )
        /**
         * Splash Key for previous config file metadata
         */
        val SPLASH_TAG: Key<String?> = Key<String?>(
            "com.motorola.camera.splash.tag",
            String::class.java
        )
        /**
         * Splash Key for default config file metadata
         */
        val SPLASH_DEF_TAG: Key<String?> = Key<String?>(
            "com.motorola.camera.splash.def.tag",
            String::class.java
        )
        /**
         * Cache Key for shortcuts
         */
        val CACHE_SHORTCUT_TAG: Key<String?> = Key<String?>(
            "com.motorola.camera.cache.shortcut.tag",
            String::class.java
        )

        /** Display flash processing state  */
        val DISPLAY_FLASH_PROCESS: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.display_flash_process",
            Boolean::class.javaPrimitiveType
        )

        /** User configured settings for auto display flash fire  */
        val AUTO_DISPLAY_FLASH_FIRE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.auto_display_flash_fire",
            Boolean::class.javaPrimitiveType
        )
        /** Settings for auto display flash turn ON lux limit  */
        val AUTO_DISPLAY_FLASH_TURN_ON_LUX: Key<Float> = Key<Float>(
            "com.motorola.camera.debug_auto_display_flash_turn_on_lux",
            Float::class.javaPrimitiveType
        )
        /** Settings for auto display flash turn OFF lux limit  */
        val AUTO_DISPLAY_FLASH_TURN_OFF_LUX: Key<Float> = Key<Float>(
            "com.motorola.camera.debug_auto_display_flash_turn_off_lux",
            Float::class.javaPrimitiveType
        )

        val DUAL_CAPTURE_FRONT_CAMERA_TYPE: Key<CameraType?> = Key<CameraType?>(
            "com.motorola.camera.dual_capture_front_camera_type",
            CameraType::class.java
        )
        val DUAL_CAPTURE_REAR_MASTER_CAMERA_TYPE: Key<CameraType?> = Key<CameraType?>(
            "com.motorola.camera.dual_capture_rear_master_camera_type",
            CameraType::class.java
        )
        val DUAL_CAPTURE_REAR_SLAVE_CAMERA_TYPE: Key<CameraType?> = Key<CameraType?>(
            "com.motorola.camera.dual_capture_rear_slave_camera_type",
            CameraType::class.java
        )
        val DUAL_CAPTURE_PREVIEW_TYPE: Key<Int?> = Key<Int?>(
            "com.motorola.camera.dual_capture_preview_type",
            Int::class.javaObjectType
        )
        val DUAL_CAPTURE_LAYOUT_TYPE: Key<Int?> = Key<Int?>(
            "com.motorola.camera.dual_capture_layout_type",
            Int::class.javaObjectType
        )
        val DUAL_CAPTURE_CAMERA_GROUP_TYPE: Key<Int?> = Key<Int?>(
            "com.motorola.camera.dual_capture_camera_group_type",
            Int::class.javaObjectType
        )

        /** Read or write: The most recent zoom selected by the user. */
        val DUAL_CAPTURE_REAR_MASTER_ZOOM: Key<Float?> = Key<Float?>(
            "com.motorola.camera.dual_capture_rear_master_zoom",
            Float::class.javaObjectType
        )
        val DUAL_CAPTURE_REAR_SLAVE_ZOOM: Key<Float?> = Key<Float?>(
            "com.motorola.camera.dual_capture_rear_slave_zoom",
            Float::class.javaObjectType
        )
        val DUAL_CAPTURE_FRONT_ZOOM: Key<Float?> = Key<Float?>(
            "com.motorola.camera.dual_capture_front_zoom",
            Float::class.javaObjectType
        )

        /** Read or write: The most recent maximum zoom value. */
        val DUAL_CAPTURE_REAR_MASTER_ZOOM_LIMIT_MAX: Key<Float?> = Key<Float?>(
            "com.motorola.camera.dual_capture_rear_master_zoom_max_value", Float::class.javaObjectType
        )
        val DUAL_CAPTURE_REAR_SLAVE_ZOOM_LIMIT_MAX: Key<Float?> = Key<Float?>(
            "com.motorola.camera.dual_capture_rear_slave_zoom_max_value",
            Float::class.javaObjectType
        )
        val DUAL_CAPTURE_FRONT_ZOOM_LIMIT_MAX: Key<Float?> = Key<Float?>(
            "com.motorola.camera.dual_capture_front_zoom_max_value", Float::class.javaObjectType
        )

        val DUAL_CAPTURE_AUDIO_LENS_SWITCH: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.dual_capture_audio_lens_switch_enable",
            Boolean::class.java
        )
        val DUAL_CAPTURE_AUDIO_LENS_SWITCH_PIP_WINDOW: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.dual_capture_audio_lens_switch_pip_window_enable",
            Boolean::class.java
        )

        val BACK_KNIFE_SWITCH: Key<Int?> = Key<Int?>(
            "com.motorola.camera.back_knife_switch",
            Int::class.javaObjectType
        )

        /**
         * Key for selfie capture animation enabled/disabled.  Used for debugging.
         */
        val SELFIE_ANIMATION_ENABLE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_selfie_animation_enable",
            Boolean::class.javaPrimitiveType
        )

        /**
         * Key for selfie capture animation scaling factor.  Used for debugging.
         */
        val SELFIE_ANIMATION_SCALE: Key<Int?> = Key<Int?>(
            "com.motorola.camera.debug_selfie_animation_scale",
            Int::class.javaObjectType
        )

        /**
         * Key for scan auto zoom enabled/disabled.
         */
        val SCAN_AUTO_ZOOM_ENABLE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.scan_auto_zoom",
            Boolean::class.javaPrimitiveType
        )
        val SCAN_SLIDE_ROW_ENABLE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_scan_slide_row_enable",
            Boolean::class.javaPrimitiveType
        )

        /**
         * Key for scan auto capture enabled/disabled.
         */
        val SCAN_AUTO_CAPTURE_ENABLE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.scan_auto_capture",
            Boolean::class.javaPrimitiveType
        )

        /**
         * Key for migrate CameraId to CameraType enabled/disabled.
         */
        val MIGRATE_CAMERA_ID_TO_CAMERA_TYPE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.migrate_camera_id_to_camera_type",
            Boolean::class.javaPrimitiveType
        )


        val MTK_SMVR_MODE_AVAILABLE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mtk_smvr_mode_available",
            Boolean::class.javaPrimitiveType
        )

        /**
         * Key used to enable/disable Super Slow motion mode feature
         */
        val SUPER_SLOW_MOTION_ENABLE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.super_slow_motion_enable",
            Boolean::class.javaPrimitiveType
        )

        val DEBUG_SUPER_SLOW_MOTION_KEEP_FILE: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_super_slow_motion_keep_file", Boolean::class.javaPrimitiveType)

        val MTK_QUICK_PREVIEW: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mtk_quick_preview",
            Boolean::class.javaPrimitiveType
        )

        val LAST_DEBUG_UI_SETTING_SEARCH_QUERY: Key<String?> = Key<String?>(
            "com.motorola.camera.last_debug_ui_setting_search_query",
            String::class.java
        )

        val MCF_MEISHE_EFFECTS_MODE: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.mcf_meishe_effects_mode",
            Boolean::class.javaObjectType
        )

        val MEISHE_LUT_FILE_NAME: Key<String?> = Key<String?>(
            "com.motorola.camera.meishe_lut_file_name",
            String::class.java
        )

        val MCF_DEBUG_TETRAS_PORTRAIT_REPAIR_MODE: Key<Boolean?> = Key<Boolean?>(
            "com.motorola.camera.mcf_debug_tetras_portrait_repair_mode",
            Boolean::class.javaObjectType
        )

        val GLOBAL_SYSTEM_SETTING_TRANSITION_ANIMATION_SCALE: Key<Float?> = Key<Float?>(
            "com.motorola.camera.transition_animation_scale",
            Float::class.javaObjectType
        )

        /**
         * Key used to enable/disable SHDR manual control feature
         */
        val DEBUG_SHDR_MANUAL_CONTROL: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_shdr_manual_control",
            Boolean::class.javaPrimitiveType
        )

        val DEBUG_SHDR_ENABLE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_shdr_enable",
            Boolean::class.javaPrimitiveType
        )

        /**
         * Key to enable high res in high quality photos with high quality mode.
         * */
        val HIGH_RES_IN_PHOTO_MODE_ENABLED: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.high_res_in_photo_mode_enabled",
            Boolean::class.javaPrimitiveType
        )

        /**
         * Key used to track the state of the feature: SMART HIGH RES.
         */
        val SMART_HIGH_RES: Key<Int> = Key<Int>(
            "com.motorola.camera.smart_high_res",
            Int::class.javaPrimitiveType
        )

        val DEBUG_PREVIEW_ERROR_DELAY_TIME: Key<Int> = Key<Int>(
            "com.motorola.camera.debug_preview_error_delay_time",
            Int::class.javaPrimitiveType
        )

        val GLOBAL_SESSION_UUID: Key<Long> = Key<Long>(
            "com.motorola.camera.global_session_uuid",
            Long::class.javaPrimitiveType
        )

        val DEBUG_SMOOTH_ZOOM_JUMP: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_smooth_zoom_jump",
            Boolean::class.javaPrimitiveType
        )

        val DEBUG_TO_HIGH_RES_RG_THRESHOLD: Key<Float?> = Key<Float?>(
            "com.motorola.camera.tuning_debug_to_high_res_rg_threshold",
            Float::class.javaObjectType
        )

        val DEBUG_TO_NORMAL_RES_RG_THRESHOLD: Key<Float?> = Key<Float?>(
            "com.motorola.camera.tuning_debug_to_normal_res_rg_threshold",
            Float::class.javaObjectType
        )

        /**
         * Key used to track the state of the feature: Google Auto Enhance
         */
        val GOOGLE_AUTO_ENHANCE: Key<Int> = Key<Int>(
            R.string.settings_list_google_auto_enhance_key,
            Int::class.javaPrimitiveType
        )

        val DEBUG_AUTO_ENHANCE_KEEP_FILE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_auto_enhance_keep_file",
            Boolean::class.javaPrimitiveType
        )

        /**
         * This and the value lists below are declared as MutableList but wrapped by
         * unmodifiableList or singletonList, so add, remove and set throw
         * UnsupportedOperationException. The exception is CINEMAGRAPH_FILE_FORMATS, built with
         * Arrays.asList. That list rejects add and remove but accepts set, and a set changes it
         * for every reader. Element types are nullable, but no list holds null, so contains(null)
         * is false and indexOf(null) is -1.
         */
        val SINGLE_BOKEH_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(
                    1,
                    0
                )
            )

        /** Auto = 2, On = 1, Off = 0  */
        val AUTO_ON_OFF: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(2, 1, 0)
            )

        /**
         * These are the codes documented on AUTO_ON_OFF and FLASH_TORCH_OFF, in this order: Auto
         * 2, On 1, Torch 3, Off 0. Torch sits between On and Off, so index 2 holds 3 here, while
         * index 2 of AUTO_ON_OFF holds 0.
         */
        val AUTO_ON_TORCH_OFF: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(2, 1, 3, 0)
            )

        /** Torch = 3, Off = 0  */
        val FLASH_TORCH_OFF: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(3, 0)
            )

        /**  Auto = 2,  Off = 0  */
        val AUTO_OFF: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(2, 0)
            )

        /**
         * This list holds all four codes, 0 to 3, in ascending order. The other MIC lists are
         * subsets of it: MIC_INTERNAL_EXTERNAL_OFF drops 2, MIC_INTERNAL_EXTERNAL keeps 0 and 1,
         * and MIC_ON_OFF keeps 2 and 3.
         */
        val MIC_INTERNAL_EXTERNAL_ON_OFF: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(0, 1, 2, 3)
            )

        /**
         * This list omits 2, so indexOf(3) is 2 here but 3 in MIC_INTERNAL_EXTERNAL_ON_OFF.
         */
        val MIC_INTERNAL_EXTERNAL_OFF: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(0, 1, 3)
            )

        /**
         * These are the first two codes of MIC_INTERNAL_EXTERNAL_ON_OFF, in the same order, so the
         * index equals the value.
         */
        val MIC_INTERNAL_EXTERNAL: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(0, 1)
            )

        /**
         * Only 2 and 3 are here, so 0 or 1 gives indexOf -1.
         */
        val MIC_ON_OFF: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(2, 3)
            )

        /**
         * This list starts with 2, then 0 and 1, and leaves out 3. It is not ascending, so
         * indexOf(0) is 1 and indexOf(2) is 0.
         */
        val MIC_ON_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(2, 0, 1)
            )

        /** On = 1, Off = 0  */
        val ON_OFF: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(1, 0)
            )

        /**
         * It has the same entries and order as TRUE_FALSE but is a separate instance, so equals
         * holds while === does not.
         */
        val BOOL_ON_OFF: MutableList<Boolean?> =
            java.util.Collections.unmodifiableList<Boolean?>(
                listOf<Boolean?>(
                    true,
                    false
                )
            )

        /** On = 1, Off = 0  */
        val OFF_ON: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(0, 1)
            )

        /** 0  */
        val OFF_LIST: MutableList<Int?> =
            java.util.Collections.singletonList<Int?>(
                0
            )

        /** 1  */
        val ON_LIST: MutableList<Int?> =
            java.util.Collections.singletonList<Int?>(
                1
            )

        /** true, false  */
        val TRUE_FALSE: MutableList<Boolean?> =
            java.util.Collections.unmodifiableList<Boolean?>(
                listOf<Boolean?>(
                    true,
                    false
                )
            )

        /** false  */
        val FALSE_LIST: MutableList<Boolean?> =
            java.util.Collections.singletonList<Boolean?>(false)

        /** true  */
        val TRUE_LIST: MutableList<Boolean?> =
            java.util.Collections.singletonList<Boolean?>(true)

        /**
         * It has the same entries and order as AUTO_ON_OFF, held in its own list.
         */
        val VSTAB_IHC_ON_OFF: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(2, 1, 0)
            )

        /**
         * 0 is absent, so a stored 0 gives indexOf -1.
         */
        val STORAGE_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(1, 2)
            )

        /** 3 sec, 10 sec, Off = 0  */
        val TIMER_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(
                    3,
                    10,
                    0
                )
            )

        /**
         * It has the same entries, 1 then 0, as ULTRA_WIDE_FACING_VALUES, but as a separate
         * instance.
         */
        val FACING_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(1, 0)
            )

        val ULTRA_WIDE_FACING_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(1, 0)
            )

        val AA_OCR_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(
                    0,
                    1,
                    2
                )
            )

        /**
         * These are the AA_OCR_VALUES with -1 put first, which shifts every index by one. For
         * example, 0 is at index 0 in AA_OCR_VALUES but at index 1 here.
         */
        val AA_FIRST_USE_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(
                    -1,
                    0,
                    1,
                    2
                )
            )

        /**
         * The 24 entries are not in numeric order: 12 comes before 3, and 39 before 29. Because
         * the order is carried by position, use indexOf, not binarySearch. For example, indexOf(9)
         * is 3 and indexOf(44) is 23. A value that is absent, such as 5, gives -1.
         */
        val MODE_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(
                    0,
                    1,
                    2,
                    9,
                    12,
                    3,
                    4,
                    6,
                    16,
                    10,
                    13,
                    18,
                    19,
                    24,
                    39,
                    29,
                    31,
                    34,
                    35,
                    36,
                    38,
                    40,
                    41,
                    44
                )
            )

        /**
         * The entries are 0 then 1, so the index equals the value.
         */
        val CAPTURE_ACTION_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(0, 1)
            )

        val QUICK_CAPTURE_CAMERA_FACING_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(0, 1)
            )

        /**
         * The values run from 0 to 4 in ascending order, so the index equals the value and 5 gives
         * -1.
         */
        val COMPOSITION_GUIDE_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(0, 1, 2, 3, 4)
            )

        /**
         * This list is not sorted; -1 comes last, after 3. indexOf(-1) is 2, and 1 or 2 gives -1.
         */
        val POST_CAPTURE_REVIEW_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(0, 3, -1)
            )

        val FOCUS_MODE_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(0, 1)
            )


        /**
         * It has the same entries and order as AUTO_ON_OFF, in a separate list.
         */
        val FACE_BEAUTY_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(2, 1, 0)
            )

        /**
         * This list drops 1 from FACE_BEAUTY_VALUES, so indexOf(0) is 1 here but 2 there.
         */
        val FACE_BEAUTY_CLI_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(2, 0)
            )

        /**
         * Levels run from 1 to 7 with no 0, so the index is level - 1, and a level of 0 gives
         * indexOf -1.
         */
        val FACE_BEAUTY_LEVEL_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(1, 2, 3, 4, 5, 6, 7)
            )

        /**
         * There are seven levels from 0f to 1f with uneven steps; 0.1, 0.5, 0.7 and 0.9 are
         * absent. Values such as .2f are not exact in binary, so a level computed by arithmetic
         * may miss its entry. Compare against the same literals.
         */
        val VIDEO_PORTRAIT_LEVEL_VALUES: MutableList<Float?> =
            java.util.Collections.unmodifiableList<Float?>(
                listOf<Float?>(
                    0f,
                    .2f,
                    .3f,
                    .4f,
                    .6f,
                    .8f,
                    1f
                )
            )

        /**
         * These are five values with 4 absent, so past 3 the index no longer equals value - 1: 5
         * sits at index 3 and 6 at index 4.
         */
        val WHITE_BALANCE_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(
                    1,
                    2,
                    3,
                    5,
                    6
                )
            )
        /** Camera ISO settings  */
        val ISO_SUPPORT_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(
                    0,
                    100,
                    200,
                    400,
                    800,
                    1600,
                    3200
                )
            )
        /**
         * Every value of ISO_SUPPORT_VALUES (0, then 100 doubling up to 3200) is also here. This
         * list adds 50 and 60 between 0 and 100. Its nine entries are ascending, so 100 sits at
         * index 3.
         */
        val ISO_ALLOW_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(
                    0,
                    50,
                    60,
                    100,
                    200,
                    400,
                    800,
                    1600,
                    3200
                )
            )
        /**
         * The 34 entries rise strictly from 0L to 32000000000L. From 3000000000L upward they are
         * larger than Int.MAX_VALUE (2147483647), so they must stay Long. For example,
         * 3000000000L.toInt() wraps to -1294967296. The largest entry that still fits in an Int is
         * 2000000000L. A stored value only matches an equal Long, so a value that falls between
         * two entries is found by neither contains nor indexOf.
         */
        val EXPOSURE_TIME_VALUES: MutableList<Long?> =
            java.util.Collections.unmodifiableList<Long?>(
                listOf<Long?>(
                    0L,
                    166667L,
                    250000L,
                    333333L,
                    500000L,
                    666667L,
                    1000000L,
                    1333333L,
                    2000000L,
                    2857143L,
                    4000000L,
                    5555556L,
                    8000000L,
                    11111111L,
                    16666667L,
                    22222222L,
                    33333333L,
                    50000000L,
                    66666667L,
                    100000000L,
                    125000000L,
                    166666667L,
                    250000000L,
                    333333333L,
                    500000000L,
                    1000000000L,
                    2000000000L,
                    3000000000L,
                    4000000000L,
                    6000000000L,
                    8000000000L,
                    12000000000L,
                    16000000000L,
                    32000000000L
                )
            )

        /**
         * There are 25 angles from 360f to 480f in steps of 5, so an angle's index is (angle -
         * 360) / 5. For example, 420f is at index 12. Whole numbers are exact in float, so
         * equality with a stored 420f holds.
         */
        val GOAL_ANGLE_VALUES: MutableList<Float?> =
            java.util.Collections.unmodifiableList<Float?>(
                listOf<Float?>(
                    360f,
                    365f,
                    370f,
                    375f,
                    380f,
                    385f,
                    390f,
                    395f,
                    400f,
                    405f,
                    410f,
                    415f,
                    420f,
                    425f,
                    430f,
                    435f,
                    440f,
                    445f,
                    450f,
                    455f,
                    460f,
                    465f,
                    470f,
                    475f,
                    480f
                )
            )

        /**
         * There are 31 gains: 0.91f and 0.915f, then 0.92f to 1.20f in steps of 0.01. 0.915f is
         * the only half step, and it shifts every later index by one, so 1.00f sits at index 10.
         * Most of these decimals are not exact in float, so compare a stored gain only against
         * these same literals.
         */
        val ASPECT_RATIO_GAIN_VALUES: MutableList<Float?> =
            java.util.Collections.unmodifiableList<Float?>(
                listOf<Float?>(
                    0.91f,
                    0.915f,
                    0.92f,
                    0.93f,
                    0.94f,
                    0.95f,
                    0.96f,
                    0.97f,
                    0.98f,
                    0.99f,
                    1.00f,
                    1.01f,
                    1.02f,
                    1.03f,
                    1.04f,
                    1.05f,
                    1.06f,
                    1.07f,
                    1.08f,
                    1.09f,
                    1.10f,
                    1.11f,
                    1.12f,
                    1.13f,
                    1.14f,
                    1.15f,
                    1.16f,
                    1.17f,
                    1.18f,
                    1.19f,
                    1.20f
                )
            )

        /**
         * Only 0, 2 and 4 are here; odd values give indexOf -1.
         */
        val DUAL_MODE_VALUES_1: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(
                    0,
                    2,
                    4
                )
            )
        /**
         * These are Int 7 and 8. The Byte list LOGICAL_DEPTH_TYPES also holds 7 and 8, and
         * comparing across the two lists needs a toByte() or toInt() conversion.
         */
        val DUAL_MODE_VALUES_LOGICAL: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(7, 8)
            )

        /** Supported durations for Time Lapse mode  */
        val TIMELAPSE_VALUES: MutableList<Float?> =
            java.util.Collections.unmodifiableList<Float?>(
                listOf<Float?>(
                    30f / 4,
                    30f / 8,
                    30f / 16,
                    30f / 32
                )
            )

        /**
         * String entries match by equals, so "auto" does not match "Auto".
         */
        val PANO_FOCUS_MODE_VALUES: MutableList<String?> =
            java.util.Collections.unmodifiableList<String?>(
                listOf<String?>(
                    "Auto",
                    "Infinity"
                )
            )

        /**
         * "Rotation Vector" contains a space, so "RotationVector" is not an entry. Strings match
         * by equals, so case and spacing both count.
         */
        val SENSOR_MODE_VALUES: MutableList<String?> =
            java.util.Collections.unmodifiableList<String?>(
                listOf<String?>(
                    "Off",
                    "GyroScope",
                    "Rotation Vector"
                )
            )

        /**
         * Both entries are upper case with an underscore, so a lower-case value does not match.
         */
        val PANO_CAPTURE_MODE_VALUES: MutableList<String?> =
            java.util.Collections.unmodifiableList<String?>(
                listOf<String?>(
                    "REPEATING_REQUEST",
                    "REPEATING_BURST"
                )
            )

        /**
         * "CentralCylindrical" has no space, unlike "Rotation Vector" in SENSOR_MODE_VALUES.
         */
        val PROJECTION_MODE_VALUES: MutableList<String?> =
            java.util.Collections.unmodifiableList<String?>(
                listOf<String?>(
                    "Equirectangular",
                    "CentralCylindrical"
                )
            )

        val PANO_FLICKER_MODE_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(1, 0)
            )

        val MOTION_DETECTION_MODE_VALUES: MutableList<String?> =
            java.util.Collections.unmodifiableList<String?>(
                listOf<String?>(
                    "Fast",
                    "HighQuality"
                )
            )

        /** Supported QCFA Sessions  */
        val QCFA_SESSIONS: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(
                    0,
                    1,
                    2
                )
            )

        /**
         * There are seven durations from 4000L to 10000L in steps of 1000, so the index is value /
         * 1000 - 4. For example, 7000L is at index 3. The entries are Long: a boxed Integer 7000
         * from Java does not equal Long 7000, and Kotlin needs 7000L.
         */
        val MOTION_PHOTOS_DURATIONS_VALUES: MutableList<Long?> =
            java.util.Collections.unmodifiableList<Long?>(
                listOf<Long?>(
                    4000L,
                    5000L,
                    6000L,
                    7000L,
                    8000L,
                    9000L,
                    10000L
                )
            )

        /**  Supported capture formats **/
        val FILE_FORMATS: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(
                    0,
                    1,
                    2
                )
            )

        /**  Supported cinemagraph capture formats **/
        val CINEMAGRAPH_FILE_FORMATS: MutableList<Int?> = java.util.Arrays.asList<Int?>(
            0,
            1
        )

        /**
         * It has the same entries and order as AUTO_ON_OFF, held in its own list, so editing one
         * declaration leaves the other as it was.
         */
        val HDR_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(
                    2,
                    1,
                    0
                )
            )

        val DUAL_SCREEN_PREVIEW_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(
                    0,
                    1,
                    2
                )
            )

        /** Supported frame rates  */
        val FRAME_RATE_VALUES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(
                    24,
                    30,
                    60,
                    120,
                    240,
                    360,
                    960
                )
            )

        /** Supported Aspect Ratios  */
        val ASPECT_RATIO_VALUES: MutableList<PreviewSize.AspectRatio?> =
            java.util.Collections.unmodifiableList<PreviewSize.AspectRatio?>(
                listOf<PreviewSize.AspectRatio?>(
                    PreviewSize.AspectRatio.SQUARE,
                    PreviewSize.AspectRatio.STANDARD,
                    PreviewSize.AspectRatio.HD_WIDESCREEN,
                    PreviewSize.AspectRatio.EQUIRECTANGULAR,
                    PreviewSize.AspectRatio.RECTANGLE,
                    PreviewSize.AspectRatio.RECTANGLE19P5V9,
                    PreviewSize.AspectRatio.RECTANGLE20V9,
                    PreviewSize.AspectRatio.RECTANGLE20P5V9,
                    PreviewSize.AspectRatio.RECTANGLE21V9,
                    PreviewSize.AspectRatio.RECTANGLE22V9,
                    PreviewSize.AspectRatio.RECTANGLE18V7P7,
                    PreviewSize.AspectRatio.CLI_PHOTO,
                    PreviewSize.AspectRatio.CLI_PHOTO_ALT,
                    PreviewSize.AspectRatio.CLI_VIDEO
                )
            )

        /** Supported Resolutions  */
        val VIDEO_RESOLUTION_VALUES: MutableList<Size?> =
            java.util.Collections.unmodifiableList<Size?>(
                listOf<Size?>(
                    VideoFormat.VGA,
                    VideoFormat.QHD,
                    VideoFormat.HD_18V9,
                    VideoFormat.HD_19V9,
                    VideoFormat.HD_19P5V9,
                    VideoFormat.HD_20V9,
                    VideoFormat.HD_20P5V9,
                    VideoFormat.HD_20P5V9_2,
                    VideoFormat.HD,
                    VideoFormat.EQU_FHD,
                    VideoFormat.FHD_18V9,
                    VideoFormat.FHD_19V9,
                    VideoFormat.FHD_19P5V9,
                    VideoFormat.FHD_20V9,
                    VideoFormat.FHD_20P5V9,
                    VideoFormat.FHD_21V9,
                    VideoFormat.FHD_21V9_2,
                    VideoFormat.FHD_22V9,
                    VideoFormat.FHD,
                    VideoFormat.UHD_4K_21V9,
                    VideoFormat.UHD_4K_21V9_2,
                    VideoFormat.UHD_4K_21V9_3,
                    VideoFormat.UHD_4K_22V9,
                    VideoFormat.EQU_4K,
                    VideoFormat.UHD_4K_19V9,
                    VideoFormat.UHD_4K_19P5V9,
                    VideoFormat.UHD_4K_20V9,
                    VideoFormat.UHD_4K_20V9_2,
                    VideoFormat.UHD_4K_20P5V9,
                    VideoFormat.UHD_4K,
                    VideoFormat.UHD_5K,
                    VideoFormat.UHD_6K_39V18,
                    VideoFormat.UHD_6K,
                    VideoFormat.UHD_6K_21V9,
                    VideoFormat.UHD_8K,
                    VideoFormat.UHD_8K_20V9,
                    VideoFormat.UHD_8K_20P5V9
                )
            )

        /** Low light selfie settings */
        val AI_LOW_LIGHT_SELFIE_VALUES: MutableList<String?> = java.util.Collections.unmodifiableList<String?>(
            listOf<String?>("OFF", "ON", "AUTO")
        )

        /** AI Image Stabilization settings */
        val AI_IMAGE_STABILIZATION_VALUES: MutableList<String?> = java.util.Collections.unmodifiableList<String?>(
            listOf<String?>("OFF", "ON", "AUTO")
        )

        /**
         * There are six delays from 0 to 5000 in steps of 1000, so the index is value / 1000. For
         * example, 3000 is at index 3.
         */
        val PREVIEW_ERROR_DELAY_TIMES: MutableList<Int?> =
            java.util.Collections.unmodifiableList<Int?>(
                listOf<Int?>(
                    0,
                    1000,
                    2000,
                    3000,
                    4000,
                    5000
                )
            )

        /** CUD settings */
        val AI_CUD_VALUES: MutableList<String?> = java.util.Collections.unmodifiableList<String?>(
            listOf<String?>("OFF", "ON", "AUTO")
        )

        /**
         * These lower-case strings match exactly, so "VFDE" would not match "vfde".
         */
        val GERMANY_PREPERTY_CARRIER_VALUES: MutableList<String?> = java.util.Collections.unmodifiableList<String?>(
            mutableListOf("retde", "vfde", "o2de")
        )

        private const val ASPECT_TOLERANCE: Double = 0.05

        private val mLock: Any = Any()

        private val mSmileCaptureRunnable: Runnable = Runnable { }

        private val mGestureCaptureRunnable: Runnable = Runnable { }
    }
}
