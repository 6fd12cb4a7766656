package com.motorola.camera.settings

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.hardware.camera2.params.StreamConfigurationMap
import android.location.Location
import android.location.LocationManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.text.TextUtils
import android.util.ArraySet
import android.util.Log
import android.util.Range
import android.util.Size
import androidx.annotation.Keep
import com.motorola.android.provider.MotorolaSettings
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.CountryDetector
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.IqConfigManager
import com.motorola.camera.JsonConfig
import com.motorola.camera.MtkAvailableSmvrModeData
import com.motorola.camera.Notifier
import com.motorola.camera.PreviewSize
import com.motorola.camera.PreviewSize.AspectRatio
import com.motorola.camera.QuickLaunch
import com.motorola.camera.StreamRequest
import com.motorola.camera.Util
import com.motorola.camera.VideoFormat
import com.motorola.camera.VideoHelper
import com.motorola.camera.fsm.camera.Constants.SwitchCase
import com.motorola.camera.launch.OnLaunchAction
import com.motorola.camera.limitfunctionality.FeatureLimiter
import com.motorola.camera.limitfunctionality.ThermalHandler
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.mcf.McfCustomKeyHelper
import com.motorola.camera.shared.McfUtil
import com.motorola.camera.shared.OrientationEvent
import com.motorola.camera.storage.MediaVolumesHolder
import com.motorola.camera.storage.StorageUtils
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask
import com.motorola.camera.ui.widgets.gl.textures.meishe.render.effect.RenderEffectItem
import com.motorola.camera.utility.DisplayMetricsHelper
import com.motorola.camera.utility.Flags
import com.motorola.camera.utility.PortraitLensUtil
import com.motorola.camera.utility.SizeUtility
import com.motorola.camera.utility.TiltShiftUtil
import com.motorola.camera.utility.ZoomHelper
import com.motorola.camera.utility.ZoomSegment
import com.motorola.camera3.R
import java.io.Serializable
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.EnumMap
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.Objects
import java.util.function.Consumer
import java.util.stream.Collectors
import kotlin.math.abs
import kotlin.math.floor
import org.json.JSONException

/**
 * Holds every setting Key, the lists of values the settings allow, the camera state read from the
 * camera characteristics (camera types to ids, physical cameras, capabilities) and the functions
 * that set the settings up per camera and mode.
 *
 * The properties are initialized once, top to bottom, when SettingsManager is first touched. A
 * list that refers to keys, such as AI_SCENE_ADJUSTMENT_TYPES, and the settings map that
 * SettingsFactory builds from the keys must stay below the keys they read.
 *
 * Java reaches the keys as static fields and the functions as static methods; the camera state
 * is also read through LazyLoader.INSTANCE.
 */
object SettingsManager {

        /**
         * The elements are Byte, not Int. In Kotlin, look one up with a Byte, such as
         * contains(2.toByte()). From Java, a boxed Integer 2 never equals a Byte 2, so contains
         * returns false for it. The unmodifiableList wrapper throws UnsupportedOperationException
         * on any write.
         */
        @JvmField
        val LOGICAL_ZOOM_TYPES: List<Byte> = java.util.Collections.unmodifiableList(listOf<Byte>(2, 6))

        /**
         * The same Byte rule as LOGICAL_ZOOM_TYPES applies: test membership with 7.toByte(), not
         * the Int 7. DUAL_MODE_VALUES_LOGICAL holds 7 and 8 as Int, so a value taken from there
         * must be converted before it matches here.
         */
        @JvmField
        val LOGICAL_DEPTH_TYPES: List<Byte> = java.util.Collections.unmodifiableList(listOf<Byte>(1, 7, 8))

        /**
         * This is declared as MutableSet, but the unmodifiableSet wrapper throws
         * UnsupportedOperationException on add, remove or clear. Copying into a HashSet drops the
         * listed order, so iteration need not run BACK_TELE, BACK_MACRO, BACK_WIDE, BACK_DEPTH. No
         * null is added, so contains(null) is false.
         */
        @JvmField
        val SECONDARY_CAMERA_TYPES: MutableSet<CameraType> = java.util.Collections.unmodifiableSet<CameraType>(
            HashSet<CameraType>(
                mutableListOf<CameraType>(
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
        @JvmField
        val CTA_PERMISSION_CLICK: Key<Boolean> = Key<Boolean>("com.motorola.camera.cta_permission_click", Boolean::class.javaPrimitiveType)

        /**
         * Setting Key to enable the camera to play the tutorial video.
         */
        @JvmField
        val PLAY_TUTORIAL_USE: Key<Boolean> = Key<Boolean>("com.motorola.camera.play_tutorial", Boolean::class.javaPrimitiveType)

        /**
         * Setting Key to determine if this is the first time the camera has
         * been used by the user.
         */
        @JvmField
        val FIRST_TIME_USE: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_tutorial", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_TOOLTIP: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_tooltip", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_TOOLTIP_INDEX: Key<Int> = Key<Int>("com.motorola.camera.first_time_use_tooltip_index", Int::class.javaPrimitiveType)

        /**
         * Setting Key to determine if this is the first time that single bokeh
         * sub mode is being used by the user.
         */
        @JvmField
        val FIRST_TIME_USE_SINGLE_BOKEH_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_single_bokeh_tutrial", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_USE_PHOTO_DEPTH_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_photo_depth_tutrial", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_USE_SELFIE_PORTRAIT_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_selfie_portrait_tutorial", Boolean::class.javaPrimitiveType)

        /**
         * Setting Key to determine if this is the first time that cinemagraph
         * sub mode is being used by the user.
         */
        @JvmField
        val FIRST_TIME_USE_CINEMAGRAPH_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_cinemagraph_tutorial", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_USE_SPOT_COLOR_PHOTO_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_spot_color_photo_tutorial", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_USE_SPOT_COLOR_VIDEO_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_spot_color_video_tutorial", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_USE_SEGMENTATION_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_segmentation_tutorial", Boolean::class.javaPrimitiveType)

        /**
         * Setting Key to detremine if this is the first time tthat panorama sub mode is
         * being used by the user.
         */
        @JvmField
        val FIRST_TIME_USE_PANORAMA_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_panorama_tutorial", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_HIGH_MP_REMOSAIC_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_high_mp_remosaic_tutorial", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_USE_MACRO_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_macro_tutorial", Boolean::class.javaPrimitiveType)

        /**
         * Setting Key to determine if this is the first time the slow motion
         * tutorial is shown.
         */
        @JvmField
        val FIRST_TIME_USE_SLOW_MOTION_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_slow_motion_tutorial", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_USE_WIDGET_SETTING_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_widget_setting_tutorial", Boolean::class.javaPrimitiveType)

        /**
         * Setting Key to determine if this is the first time that dual capture
         * sub mode is being used by the user.
         */
        @JvmField
        val FIRST_TIME_USE_DUAL_CAPTURE: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_dual_capture", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_DUAL_CAPTURE_VIDEO: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_dual_capture_video", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_DUAL_CAPTURE_AUDIO_LENS_SWITCH: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_dual_capture_audio_lens_switch", Boolean::class.javaPrimitiveType)

        /**
         * Setting Key to determine if this is the first time that vstab ihc is used.
         */
        @JvmField
        val FIRST_TIME_USE_VSTAB_IHC: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_vstab_ihc", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_TIMELAPSE_PHOTO: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_timelapse_photo", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_USE_ZOOM_SLIDER: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_zoom_slider", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_USE_MODE_DRAG: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_mode_drag", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_EXIT_CAMERA_AFTER_SUB_MODE: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_exit_camera_after_sub_mode", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_USE_EXITED_SUB_MODE: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_exited_sub_mode", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_CHECK_LOCATION_PERMISSION: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_check_location_permission", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_USE_CINEMAGRAPH: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_use_cinemagraph", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_CAPTURE_CINEMAGRAPH_DRAW: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_capture_cinemagraph_draw", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_CAPTURE_CINEMAGRAPH_CLEAR: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_capture_cinemagraph_clear", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_CAPTURE_CINEMAGRAPH_TIMELINE: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_capture_cinemagraph_timeline", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_REQUEST_DND_PERMISSION: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_check_dnd_permission", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_USE_LEVELER_STEP: Key<Int> = Key<Int>("com.motorola.camera.first_use_leveler_step", Int::class.javaPrimitiveType)
        @JvmField
        val FIRST_NO_LEVELER_CAPTURE_IMAGE_COUNT: Key<Int> = Key<Int>("com.motorola.camera.first_no_leveler_capture_image_count", Int::class.javaPrimitiveType)

        /**
         * Setting Key to determine if this is the first time the CLI
         */
        @JvmField
        val FIRST_TIME_USE_CLI: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_cli", Boolean::class.javaPrimitiveType)
        /**
         * Setting Key to determine if this is the first time the SDcard get inserted
         */
        @JvmField
        val FIRST_TIME_SDCARD_INSERTED: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_sdcard_inserted", Boolean::class.javaObjectType)

        @JvmField
        val FIRST_TIME_USE_SELECT_COLOR: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_select_color", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_ADJUST_SELECT_COLOR_LEVEL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_adjust_select_color_level", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_SUPER_SLOW_MOTION: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_super_slow_motion", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_SUPER_SLOW_MOTION_EDIT: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_super_slow_motion_edit", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_USE_SLIDE_SCAN: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_slide_scan", Boolean::class.javaPrimitiveType)

        @JvmField
        val FIRST_TIME_USE_CONTROL_PANEL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_control_panel", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_CONTROL_PANEL_COUNT: Key<Int> = Key<Int>("com.motorola.camera.first_time_use_control_panel_count", Int::class.javaPrimitiveType)

        /**
         * Setting Key recording that the camera has exited.
         */
        @JvmField
        val EXITED_COUNT: Key<Int> = Key<Int>("com.motorola.camera.exited_time", Int::class.javaPrimitiveType)

        /**
         * This key, MODE_SORT_COUNT and the MODE keys start with com.motorola.camera4., not
         * com.motorola.camera. A test for the prefix "com.motorola.camera." therefore does not
         * match them, because the 4 comes before the dot.
         */
        @JvmField
        val MODE_LAUNCH_COUNT: Key<Int> = Key<Int>("com.motorola.camera4.mode_launch_count", Int::class.javaPrimitiveType)
        /**
         * Setting Key tracking the launch count used to re-sort the mode menu.
         */
        @JvmField
        val MODE_SORT_COUNT: Key<Int> = Key<Int>("com.motorola.camera4.mode_sort_count", Int::class.javaPrimitiveType)
        @JvmField
        val AUTO_NIGHT_VISION: Key<Int> = Key<Int>("com.motorola.camera.auto_night_vision", Int::class.javaPrimitiveType)
        @JvmField
        val AUTO_NIGHT_VISION_LIT: Key<Boolean> = Key<Boolean>("com.motorola.camera.auto_night_vision_lit", Boolean::class.javaPrimitiveType)
        @JvmField
        val FLASH: Key<Int> = Key<Int>("com.motorola.camera.flash", Int::class.javaPrimitiveType)
        @JvmField
        val TORCH: Key<Int> = Key<Int>("com.motorola.camera.torch", Int::class.javaPrimitiveType)
        @JvmField
        val FOCUS_MODE: Key<Int> = Key<Int>("com.motorola.camera.focus_mode", Int::class.javaPrimitiveType)
        @JvmField
        val SW_FLASH: Key<Int> = Key<Int>("com.motorola.camera.sw_flash", Int::class.javaPrimitiveType)
        @JvmField
        val FACE_DETECT_ALWAYS_SHOW: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_face_detect_always_show", Boolean::class.javaObjectType)
        @JvmField
        val HW_FLASH: Key<Int> = Key<Int>("com.motorola.camera.hw_flash", Int::class.javaPrimitiveType)
        @JvmField
        val HDR: Key<Int> = Key<Int>("com.motorola.camera.hdr", Int::class.javaPrimitiveType)
        @JvmField
        val HDR_FRONT: Key<Int> = Key<Int>("com.motorola.camera.hdr_front", Int::class.javaPrimitiveType)
        @JvmField
        val HDR_BACK: Key<Int> = Key<Int>("com.motorola.camera.hdr_back", Int::class.javaPrimitiveType)

        /** Camera settings with resource Id as alternative key */
        @JvmField
        val WATER_MARK: Key<Boolean> = Key<Boolean>(R.string.settings_list_water_mark_signature_enable_key, Boolean::class.javaPrimitiveType)

        /**
         * Like WATER_MARK, this key is built from a string resource id, not a literal key string.
         */
        @JvmField
        val WATERMARK_TIMESTAMP: Key<Boolean> = Key<Boolean>(R.string.settings_list_water_mark_timestamp_key, Boolean::class.javaPrimitiveType)

        /**
         * The intent that the camera is being started with.
         *
         * @see    CaptureIntent
         */
        @JvmField
        val CAPTURE_INTENT: Key<CaptureIntent> = Key<CaptureIntent>("com.motorola.camera.capture_intent", CaptureIntent::class.java)

        /** Camera Facing */
        @JvmField
        val CAMERA_FACING: Key<Int> = Key<Int>("com.motorola.camera.camera_facing", Int::class.javaPrimitiveType)

        /** Shutter sound setting: on or off */
        @JvmField
        val SHUTTER_TONE: Key<Boolean> = Key<Boolean>(R.string.settings_list_capture_settings_shutter_sound_key, Boolean::class.java)

        /** Video Stabilization Support */
        @JvmField
        val VIDEO_STABILIZATION: Key<Int> = Key<Int>("com.motorola.camera.video_stabilization", Int::class.javaPrimitiveType)
        @JvmField
        val VSTAB_IHC_SUPPORT: Key<Int> = Key<Int>("com.motorola.camera.vstab_ihc_support", Int::class.javaPrimitiveType)
        @JvmField
        val VSTAB_IHC_RESOLUTION: Key<VideoFormat> = Key<VideoFormat>("com.motorola.camera.vstab_ihc_resolution", VideoFormat::class.java)
        @JvmField
        val VSTAB_IHC_TYPE: Key<Int> = Key<Int>("com.motorola.camera.vstab_ihc_type", Int::class.javaPrimitiveType)

        /** Video Night Vision support */
        @JvmField
        val VIDEO_NIGHT_VISION: Key<Int> = Key<Int>("com.motorola.camera.video_night_vision", Int::class.javaPrimitiveType)
        @JvmField
        val MICROPHONE: Key<Int> = Key<Int>("com.motorola.camera.microphone", Int::class.javaPrimitiveType)
        @JvmField
        val EXTERNAL_MICROPHONE: Key<Int> = Key<Int>("com.motorola.camera.external_mic", Int::class.javaPrimitiveType)
        @JvmField
        val STORAGE: Key<Int> = Key<Int>("com.motorola.camera.storage", Int::class.javaPrimitiveType)
        @JvmField
        val HEVC: Key<Boolean> = Key<Boolean>(R.string.settings_list_videos_efficient_video_key, Boolean::class.java)

        /** ROI indicator selection */
        @JvmField
        val ROI_WEIGHT: Key<Int> = Key<Int>("com.motorola.camera.roi_weight", Int::class.javaPrimitiveType)
        /**
         * Array<MeteringRectangle?>::class.java is the MeteringRectangle[] class, and its entries
         * may be null by type. MeteringRectangle throws IllegalArgumentException on a negative x,
         * y, width or height, or on a weight outside 0..1000. Bad input therefore fails when a
         * rectangle is built, before any array is stored.
         */
        @JvmField
        val ROI: Key<Array<MeteringRectangle>> = Key<Array<MeteringRectangle>>(
            "com.motorola.camera.roi",
            Array<MeteringRectangle>::class.java
        )
        @JvmField
        val ROI_LOCK: Key<Boolean> = Key<Boolean>("com.motorola.camera.roi_lock", Boolean::class.java)
        @JvmField
        val AF_LOCK: Key<Boolean> = Key<Boolean>("com.motorola.camera.af_lock", Boolean::class.javaPrimitiveType)
        /**
         * Point has public mutable x and y, so writing into an instance changes it for every
         * holder of that same instance.
         */
        @JvmField
        val DOC_POINTS: Key<Point> = Key<Point>("com.motorola.camera.doc.points", Point::class.java)

        @JvmField
        val DTFE: Key<Boolean> = Key<Boolean>("com.motorola.camera.dtfe", Boolean::class.javaPrimitiveType)
        @JvmField
        val DTFE_DIALOG: Key<Boolean> = Key<Boolean>("com.motorola.camera.dtfe_dialog", Boolean::class.javaPrimitiveType)

        @JvmField
        val QUICK_DRAW: Key<Boolean> = Key<Boolean>(R.string.settings_list_quick_capture_enable_key, Boolean::class.java)
        @JvmField
        val QUICK_DRAW_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.quick_draw_tutorial", Boolean::class.javaPrimitiveType)

        /** Granted location permission?  */
        @JvmField
        val GEO_LOCATION_ALLOW: Key<Boolean> = Key<Boolean>("com.motorola.camera.geo_location_allow", Boolean::class.javaPrimitiveType)

        /** Geotagging status: on or off  */
        @JvmField
        val GEO_LOCATION_STATE: Key<Boolean> = Key<Boolean>(R.string.settings_list_save_location_key, Boolean::class.java)

        /** Geotagging EULA  */
        @JvmField
        val GEO_LOCATION_EULA: Key<Boolean> = Key<Boolean>("com.motorola.camera.geo_location_eula", Boolean::class.javaPrimitiveType)

        /** The last location update  */
        @JvmField
        val GEO_LOCATION: Key<Location> = Key<Location>("com.motorola.camera.geo_location", Location::class.java)

        /** Geotagging activity state  */
        @JvmField
        val GEO_LOCATION_STATUS: Key<Int> = Key<Int>("com.motorola.camera.geo_location_status", Int::class.javaPrimitiveType)

        /** Time Before Capture */
        @JvmField
        val TIMER: Key<Int> = Key<Int>("com.motorola.camera.timer", Int::class.javaPrimitiveType)

        /** The key for the AF calibration data  */
        @JvmField
        val AF_CALIBRATION: Key<String> = Key<String>("com.motorola.camera.af_calibration", String::class.java)

        /** The key for the AWB calibration data  */
        @JvmField
        val AWB_CALIBRATION: Key<String> = Key<String>("com.motorola.camera.awb_calibration", String::class.java)

        /** The key for the LensShading calibration data  */
        @JvmField
        val LENS_SHADING_CALIBRATION: Key<String> = Key<String>("com.motorola.camera.lens_shading_calibration", String::class.java)

        /** Key for selecting the white balance behavior  */
        @JvmField
        val WHITE_BALANCE: Key<Int> = Key<Int>("com.motorola.camera.white_balance", Int::class.javaPrimitiveType)

        /** Key for selecting the Kelvin white balance behavior  */
        @JvmField
        val WHITE_BALANCE_KELVIN: Key<Int> = Key<Int>("com.motorola.camera.white_balance_kelvin", Int::class.javaPrimitiveType)

        /** The output YUV size  */
        @JvmField
        val OUTPUT_YUV_SIZE: Key<Size> = Key<Size>("com.motorola.camera.output_yuv_size", Size::class.java)

        /** The input YUV size  */
        @JvmField
        val INPUT_YUV_SIZE: Key<Size> = Key<Size>("com.motorola.camera.input_yuv_size", Size::class.java)

        /** The texture size for the surface texture  */
        @JvmField
        val OUTPUT_SURFACE_TEX_SIZE: Key<Size> = Key<Size>("com.motorola.camera.surface_tex_size", Size::class.java)

        /** The picture size  */
        @JvmField
        val PICTURE_SIZE: Key<Size> = Key<Size>("com.motorola.camera.picture_size", Size::class.java)

        @JvmField
        val PICTURE_SIZE_REAR: Key<Size> = Key<Size>(R.string.settings_list_photos_resolutions_rear_key, Size::class.java)
        @JvmField
        val PICTURE_SIZE_FRONT: Key<Size> = Key<Size>(R.string.settings_list_photos_resolutions_front_key, Size::class.java)

        /**
         * ASPECT_RATIO_VALUES lists 14 PreviewSize.AspectRatio values, from SQUARE first to
         * CLI_VIDEO last, and any other value gives indexOf -1.
         */
        @JvmField
        val ASPECT_RATIO: Key<PreviewSize.AspectRatio> = Key<PreviewSize.AspectRatio>("com.motorola.camera.aspect_ratio", PreviewSize.AspectRatio::class.java)

        /** Read or write: The most recent camera facing selected via the quick capture UI  */
        @JvmField
        val QUICK_CAPTURE_CAMERA_FACING: Key<Int> = Key<Int>("com.motorola.camera.quick_capture_camera_facing", Int::class.javaObjectType)

        @JvmField
        val PICTURE_SIZE_CLI: Key<Size> = Key<Size>("com.motorola.camera.picture_size_cli", Size::class.java)
        @JvmField
        val PICTURE_SIZE_PREVIOUS: Key<Size> = Key<Size>("com.motorola.camera.picture_size_previous", Size::class.java)

        /** Capture camera state via touch anywhere in the UI  */
        @JvmField
        val CAPTURE_TAP_ANYWHERE: Key<Boolean> = Key<Boolean>(R.string.settings_list_capture_settings_tap_anywhere_key, Boolean::class.java)

        /** ai smile capture key */
        @JvmField
        val AUTO_SMILE_CAPTURE: Key<Boolean> = Key<Boolean>(R.string.settings_list_ai_smile_capture_key, Boolean::class.java)

        /** GESTURE capture key */
        @JvmField
        val GESTURE_CAPTURE: Key<Boolean> = Key<Boolean>(R.string.settings_list_ai_gesture_capture_key, Boolean::class.java)
        @JvmField
        val GESTURE_CAPTURE_PHOTO_BOOTH: Key<Boolean> = Key<Boolean>(R.string.settings_list_ai_gesture_capture_photo_booth_key, Boolean::class.java)

        /** SMART_COMPOSITION Guide key */
        @JvmField
        val SMART_COMPOSITION: Key<Boolean> = Key<Boolean>(R.string.settings_list_ai_smart_composition_key, Boolean::class.java)

        @JvmField
        val AUDIO_ZOOM_ENABLED: Key<Boolean> = Key<Boolean>(R.string.settings_list_videos_audio_zoom_key, Boolean::class.java)

        /** HDR10 Video capture */
        @JvmField
        val VIDEO_HDR10: Key<Boolean> = Key<Boolean>("com.motorola.camera.video_hdr10", Boolean::class.javaPrimitiveType)

        @JvmField
        val AUTO_FOCUS_TRACKING: Key<Boolean> = Key<Boolean>(R.string.settings_list_videos_auto_focus_tracking_key, Boolean::class.java)
        @JvmField
        val AUTO_FOCUS_TRACKING_MODE: Key<Int> = Key<Int>("com.motorola.camera.auto_focus_tracking_mode", Int::class.javaObjectType)

        /** SHDR Video capture */
        @JvmField
        val MTK_VIDEO_SHDR_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.mtk_video_shdr_enable", Boolean::class.javaPrimitiveType)

        /** Stores the camera stop count  */
        @JvmField
        val CAMERA_STOP_COUNT: Key<Int> = Key<Int>("com.motorola.camera.stop_count", Int::class.javaPrimitiveType)
        @JvmField
        val PREVIEW_SIZE: Key<Size> = Key<Size>("com.motorola.camera.preview_size", Size::class.java)
        @JvmField
        val PREVIEW_SIZE_DEBUG_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_preview_size_enable", Boolean::class.javaPrimitiveType)
        @JvmField
        val VIDEO_SIZE: Key<VideoFormat> = Key<VideoFormat>("com.motorola.camera.video_size", VideoFormat::class.java)
        @JvmField
        val VIDEO_SLOW_MO_SIZE: Key<VideoFormat> = Key<VideoFormat>("com.motorola.camera.video_slow_mo_size", VideoFormat::class.java)
        @JvmField
        val VIDEO_ASPECT_RATIO: Key<PreviewSize.AspectRatio> = Key<PreviewSize.AspectRatio>("com.motorola.camera.video_aspect_ratio", PreviewSize.AspectRatio::class.java)
        /**
         * VIDEO_RESOLUTION_VALUES puts 37 VideoFormat constants into a Size-typed list, so those
         * constants are Size values. Size.equals compares only width and height. Two constants
         * with the same dimensions therefore match each other, and indexOf returns the first of
         * them.
         */
        @JvmField
        val VIDEO_RESOLUTION: Key<Size> = Key<Size>("com.motorola.camera.video_resolution", Size::class.java)
        /**
         * FRAME_RATE_VALUES lists 24, 30, 60, 120, 240, 360 and 960, in ascending order.
         */
        @JvmField
        val VIDEO_FRAME_RATE: Key<Int> = Key<Int>("com.motorola.camera.video_frame_rate", Int::class.javaPrimitiveType)
        @JvmField
        val VIDEO_SLOW_MO_ASPECT_RATIO: Key<PreviewSize.AspectRatio> = Key<PreviewSize.AspectRatio>("com.motorola.camera.video_slow_mo_aspect_ratio", PreviewSize.AspectRatio::class.java)
        @JvmField
        val VIDEO_SLOW_MO_RESOLUTION: Key<Size> = Key<Size>("com.motorola.camera.video_slow_mo_resolution", Size::class.java)
        @JvmField
        val VIDEO_SLOW_MO_FRAME_RATE: Key<Int> = Key<Int>("com.motorola.camera.video_slow_mo_frame_rate", Int::class.javaPrimitiveType)
        /**
         * The boxed Float class matches the nullable type, so null is a value apart from 0f.
         * TIMELAPSE_VALUES holds 30f/4 = 7.5, 30f/8 = 3.75, 30f/16 = 1.875 and 30f/32 = 0.9375.
         * Each is half the one before, and a power-of-two divisor makes each exact in binary, so a
         * stored 7.5f equals the first entry.
         */
        @JvmField
        val VIDEO_TIMELAPSE: Key<Float> = Key<Float>("com.motorola.camera.video_timelapse", Float::class.javaObjectType)

        /** Control for auto exposure value (automatic, pro mode, settings)  */
        @JvmField
        val AE_COMPENSATION: Key<Int> = Key<Int>("com.motorola.camera.ae.compensation", Int::class.javaPrimitiveType)
        @JvmField
        val AE_COMPENSATION_PRO: Key<Int> = Key<Int>("com.motorola.camera.ae.compensation.pro", Int::class.javaPrimitiveType)
        @JvmField
        val AE_FPS_DEBUG_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_preview_fps_enable", Boolean::class.javaPrimitiveType)

        /**
         * Control for auto exposure FPS range [min,max]
         */
        @JvmField
        val AE_FPS_RANGE: Key<Range<Int>> = Key<Range<Int>>("com.motorola.camera.preview_fps_range", Range::class.java)
        /**
         * Range::class.java is the raw Range class, so the Int bounds are not checked against it
         * at runtime. android.util.Range throws NullPointerException on a null bound and
         * IllegalArgumentException when lower exceeds upper. So Range(15, 30) is valid, Range(30,
         * 15) throws, and Range(0, 0) is allowed.
         */
        @JvmField
        val AE_FPS_RANGE_FRNT_OVR: Key<Range<Int>> = Key<Range<Int>>("com.motorola.camera.preview_fps_range_frnt_ovr", Range::class.java)
        /**
         * The same Range rules apply. A Range is immutable, so its bounds cannot change after
         * construction.
         */
        @JvmField
        val AE_FPS_RANGE_BACK_OVR: Key<Range<Int>> = Key<Range<Int>>("com.motorola.camera.preview_fps_range_back_ovr", Range::class.java)
        /**
         * The boxed Float class goes with the nullable type, so null is distinct from 0f.
         * ZOOM_LIMIT_MAX and the DUAL_CAPTURE zoom keys follow the same pattern.
         */
        @JvmField
        val ZOOM: Key<Float> = Key<Float>("com.motorola.camera.zoom", Float::class.javaObjectType)

        @JvmField
        val ZOOM_LIMIT_MAX: Key<Float> = Key<Float>("com.motorola.camera.zoom_max_value", Float::class.javaObjectType)

        /** the scalar crop region  */
        @JvmField
        val ZOOM_CROP_REGION: Key<Rect> = Key<Rect>("com.motorola.camera.zoom_crop_region", Rect::class.java)
        /**
         * Rect has public mutable fields, so anyone holding the same instance sees later writes to
         * left, top, right or bottom. A Rect() has all four at 0 and isEmpty() true.
         */
        @JvmField
        val ZOOM_CROP_REGION_SLV: Key<Rect> = Key<Rect>("com.motorola.camera.zoom_crop_region_slv", Rect::class.java)
        @JvmField
        val ZOOM_SEGMENT: Key<ZoomSegment> = Key<ZoomSegment>(
            "com.motorola.camera.zoom_segment",
            ZoomSegment::class.java
        )

        /** general camera settings  */
        @JvmField
        val ALWAYS_AWARE: Key<Int> = Key<Int>("com.motorola.camera.always_aware_2", Int::class.javaPrimitiveType)
        @JvmField
        val APP_INFO: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_app_info", Boolean::class.javaObjectType)
        @JvmField
        val MEMORY_STATS: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_app_info_memory_stats",
            Boolean::class.javaObjectType
        )

        /** The key for the current camera mode  */
        @JvmField
        val MODE: Key<Int> = Key<Int>("com.motorola.camera4.mode", Int::class.javaObjectType)
        @JvmField
        val MODE_MENU: Key<Int> = Key<Int>("com.motorola.camera4.mode.menu", Int::class.javaObjectType)

        /** The key for the current camera modes list order  */
        @JvmField
        val MODE_MENU_LIST: Key<String> = Key<String>("com.motorola.camera4.mode.menu.list", String::class.java)

        /** The key for the current camera modes order  */
        @JvmField
        val MODE_MENU_ORDER: Key<String> = Key<String>("com.motorola.camera4.mode.menu.order", String::class.java)

        /** Key for selecting the capture camera behavior  */
        @JvmField
        val CAPTURE_ACTION: Key<Int> = Key<Int>("com.motorola.camera.capture_action", Int::class.javaObjectType)

        /** Key for selecting the composition guide key  */
        @JvmField
        val COMPOSITION_GUIDE: Key<Int> = Key<Int>("com.motorola.camera.composition_guide", Int::class.javaPrimitiveType)

        /** Key for selecting the post capture review behavior */
        @JvmField
        val POST_CAPTURE_REVIEW: Key<Int> = Key<Int>("com.motorola.camera.post_capture_review", Int::class.javaPrimitiveType)

        @JvmField
        val ASSISTIVE_GRID: Key<Boolean> = Key<Boolean>(R.string.settings_list_capture_settings_grid_key, Boolean::class.java)
        @JvmField
        val KEEP_LAST_MODE: Key<Boolean> = Key<Boolean>(R.string.settings_list_capture_settings_keep_last_mode_key, Boolean::class.java)
        @JvmField
        val FRONT_MIRROR: Key<Boolean> = Key<Boolean>(R.string.settings_list_photos_selfie_mirror_key, Boolean::class.java)
        @JvmField
        val GOOGLE_LENS: Key<Boolean> = Key<Boolean>(R.string.settings_list_ai_google_lens_key, Boolean::class.java)
        @JvmField
        val AUTO_MACRO: Key<Boolean> = Key<Boolean>(R.string.settings_list_auto_macro_key, Boolean::class.java)
        @JvmField
        val MANUAL_FOCUS: Key<Float> = Key<Float>("com.motorola.camera.manual_focus", Float::class.javaPrimitiveType)

        /** Face Beauty debug settings  */
        @JvmField
        val FACE_BEAUTY_REGION_CONFIG: Key<String> = Key<String>("com.motorola.camera.tuning_debug_face_beauty_region", String::class.java)
        @JvmField
        val FACE_BEAUTY_REGION_CONFIG_CACHE: Key<String> = Key<String>("com.motorola.camera.face_beauty_region.cache", String::class.java)
        @JvmField
        val FACE_BEAUTY: Key<Int> = Key<Int>("com.motorola.camera.face_beauty", Int::class.javaPrimitiveType)
        @JvmField
        val FACE_BEAUTY_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_level", Int::class.javaPrimitiveType)
        @JvmField
        val FACE_BEAUTY_FIRST_USE: Key<Boolean> = Key<Boolean>("com.motorola.camera.face_beauty_first_use", Boolean::class.java)

        /** Face Beauty fine-tune levels  */
        @JvmField
        val FACE_BEAUTY_FINETUNE_SMOOTH_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_smooth_level", Int::class.javaPrimitiveType)
        @JvmField
        val FACE_BEAUTY_FINETUNE_TONING_WHITE: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_toning_white", Int::class.javaPrimitiveType)
        @JvmField
        val FACE_BEAUTY_FINETUNE_TONING_TAN: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_toning_tan", Int::class.javaPrimitiveType)
        @JvmField
        val FACE_BEAUTY_FINETUNE_TONING_RED: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_toning_red", Int::class.javaPrimitiveType)
        @JvmField
        val FACE_BEAUTY_FINETUNE_TONING_TYPE: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_toning_type", Int::class.javaPrimitiveType)
        @JvmField
        val FACE_BEAUTY_FINETUNE_TONING_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_toning_level", Int::class.javaPrimitiveType)
        @JvmField
        val FACE_BEAUTY_FINETUNE_SLIM_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_slim_level", Int::class.javaPrimitiveType)
        @JvmField
        val FACE_BEAUTY_FINETUNE_EYE_ENLARGE_LEVEL: Key<Int> = Key<Int>(
            "com.motorola.camera.face_beauty_finetune_eye_enlarge_level",
            Int::class.javaPrimitiveType
        )
        @JvmField
        val FACE_BEAUTY_FINETUNE_NOSE_SLIM_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_nose_slim_level", Int::class.javaPrimitiveType)
        @JvmField
        val FACE_BEAUTY_DEFAULT_FEATURES: Key<String> = Key<String>("com.motorola.camera.face_beauty_default_features", String::class.java)

        /** Toggle Tap Preview settings  */
        @JvmField
        val TOGGLE_TAP_PREVIEW: Key<Boolean> = Key<Boolean>("com.motorola.camera.toggle_tap_preview", Boolean::class.javaPrimitiveType)
        @JvmField
        val VIDEO_PORTRAIT: Key<Boolean> = Key<Boolean>("com.motorola.camera.video_portrait", Boolean::class.javaPrimitiveType)

        @JvmField
        val VIDEO_PORTRAIT_LEVEL: Key<Float> = Key<Float>("com.motorola.camera.video_portrait_level", Float::class.javaPrimitiveType)
        @JvmField
        val VOIDE_PORTRAIT_SHOW_SLIDER: Key<Boolean> = Key<Boolean>("com.motorola.camera.video_portrait_show_slider", Boolean::class.javaPrimitiveType)
        @JvmField
        val VOIDE_PORTRAIT_ZOOM: Key<Float> = Key<Float>("com.motorola.camera.video_portrait_zoom", Float::class.javaObjectType)
        @JvmField
        val VOIDE_PORTRAIT_BLUR_RESULT: Key<Int> = Key<Int>(
            "com.motorola.camera.video_portrait_blur_result", Int::class.javaPrimitiveType
        )

        @JvmField
        val SELECTIVE_COLOR: Key<Boolean> = Key<Boolean>("com.motorola.camera.selective_color", Boolean::class.javaPrimitiveType)
        @JvmField
        val SELECTIVE_COLOR_PIXEL: Key<Int> = Key<Int>("com.motorola.camera.selective_color_pixel", Int::class.javaPrimitiveType)
        @JvmField
        val SELECTIVE_COLOR_THRESHOLD: Key<Int> = Key<Int>("com.motorola.camera.selective_color_threshold", Int::class.javaPrimitiveType)
        /**
         * PointF keeps float coordinates, unlike the int Point used by RTBOKEH_ROI and DOC_POINTS.
         * Converting with toInt() truncates: 12.7f.toInt() is 12.
         */
        @JvmField
        val SELECTIVE_COLOR_ROI: Key<PointF> = Key<PointF>("com.motorola.camera.selective_color_roi", PointF::class.java)
        @JvmField
        val CUTOUT_DEFAULT_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.cutout_default_level", Int::class.javaPrimitiveType)

        @JvmField
        val RTBOKEH_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.rtbokeh_level", Int::class.javaPrimitiveType)
        @JvmField
        val RTBOKEH_ROI: Key<Point> = Key<Point>("com.motorola.camera.rtbokeh_roi", Point::class.java)
        @JvmField
        val RTBOKEH_STATES: Key<Int> = Key<Int>("com.motorola.camera.rtbokeh_states", Int::class.javaPrimitiveType)
        @JvmField
        val PORTRAIT_LENS_FV_BOKEH_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.portrait_lens_fv_bokeh_level", Int::class.javaPrimitiveType)
        @JvmField
        val PORTRAIT_LENS_WIDE_BOKEH_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.portrait_lens_wide_bokeh_level", Int::class.javaPrimitiveType)
        @JvmField
        val PORTRAIT_LENS_ST_BOKEH_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.portrait_lens_st_bokeh_level", Int::class.javaPrimitiveType)
        @JvmField
        val PORTRAIT_LENS_CU_BOKEH_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.portrait_lens_cu_bokeh_level", Int::class.javaPrimitiveType)

        @JvmField
        val SINGLE_BOKEH_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.single_bokeh_level", Int::class.javaPrimitiveType)
        @JvmField
        val SINGLE_BOKEH: Key<Int> = Key<Int>("com.motorola.camera.single_bokeh", Int::class.javaPrimitiveType)
        @JvmField
        val PORTRAIT_LENS_ZOOM: Key<Float> = Key<Float>("com.motorola.camera.portrait_lens_zoom", Float::class.javaPrimitiveType)
        @JvmField
        val PORTRAIT_LENS_FOCAL_SEGMENT: Key<Int> = Key<Int>("com.motorola.camera.portrait_lens_focal_segment", Int::class.javaPrimitiveType)
        @JvmField
        val REPROC_ALLOW: Key<Boolean> = Key<Boolean>("com.motorola.camera.mcf_debug_reproc_allow", Boolean::class.javaPrimitiveType)

        /** Set ISO in Pro Mode  */
        @JvmField
        val ISO: Key<Int> = Key<Int>("com.motorola.camera.iso", Int::class.javaPrimitiveType)

        /**
         * Set Exposure Time in Pro Mode
         */
        @JvmField
        val EXPOSURE_TIME: Key<Long> = Key<Long>("com.motorola.camera.exposure_time", Long::class.javaPrimitiveType)

        /** Key which allows reading native max exposure time (in nanoseconds)  */
        @JvmField
        val NATIVE_MAX_EXPOSURE_TIME: Key<Long> = Key<Long>("com.motorola.camera.native_max_exposure_time", Long::class.javaPrimitiveType)

        /**
         * Settings for camera stack debug
         */
        @JvmField
        val MCF_ALLOW: Key<Boolean> = Key<Boolean>("com.motorola.camera.mcf_debug_allow", Boolean::class.javaPrimitiveType)
        @JvmField
        val MCF_DEBUG_MASK0: Key<Int> = Key<Int>("com.motorola.camera.mcf_debug_mask0", Int::class.javaPrimitiveType)
        @JvmField
        val MCF_DEBUG_MASK1: Key<Int> = Key<Int>("com.motorola.camera.mcf_debug_mask1", Int::class.javaPrimitiveType)
        @JvmField
        val MCF_DEBUG_MASK2: Key<Int> = Key<Int>("com.motorola.camera.mcf_debug_mask2", Int::class.javaPrimitiveType)
        @JvmField
        val MCF_DEBUG_LOGDD_MASK: Key<Int> = Key<Int>("com.motorola.camera.mcf_debug_logdd_mask", Int::class.javaPrimitiveType)
        /**
         * The other MCF debug masks hold an Int, but this one holds a String.
         */
        @JvmField
        val MCF_DEBUG_LOGAD_MASK: Key<String> = Key<String>("com.motorola.camera.mcf_debug_logad_mask", String::class.java)
        @JvmField
        val MCF_DEBUG_LOGML_MASK: Key<Int> = Key<Int>("com.motorola.camera.mcf_debug_logml_mask", Int::class.javaPrimitiveType)
        @JvmField
        val MCF_SN_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.mcf_sn_enable", Boolean::class.javaPrimitiveType)
        @JvmField
        val MCF_SP_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.mcf_sp_enable", Boolean::class.javaPrimitiveType)

        /**
         * Camera activity timeout setting
         */
        @JvmField
        val ACTIVITY_TIMEOUT: Key<Boolean> = Key<Boolean>("com.motorola.camera.activity_timeout", Boolean::class.javaPrimitiveType)

        /**
         * Camera performance debugging settings
         */
        @JvmField
        val MS_AVG_CAPTURE_TIME: Key<Int> = Key<Int>(
            "com.motorola.camera.ms_avg_capture_time", Int::class.javaPrimitiveType
        )

        @JvmField
        val DUAL_CAMERA_MODE: Key<Int> = Key<Int>("com.motorola.camera.dual_camera_mode", Int::class.javaPrimitiveType)
        /**
         * Boolean::class.java here is the primitive boolean class, the same as javaPrimitiveType.
         */
        @JvmField
        val DUAL_CAMERA_MODE_SHOW_SLAVE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_dual_camera_show_slave",
            Boolean::class.java
        )

        /** Debug setting for Dual Camera RT Depth  */
        @JvmField
        val DUAL_RT_DEPTH: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_dual_rt_depth",
            Boolean::class.java
        )
        @JvmField
        val DUAL_SUPPORT_ALL_SIZES: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.dual_support_all_sizes",
            Boolean::class.java
        )

        /** Type of back camera selected by the user  */
        @JvmField
        val BACK_TYPE: Key<CameraType> = Key<CameraType>("com.motorola.camera.back_type", CameraType::class.java)

        /** Which physical back camera, regardless of what the back type is set to  */
        @JvmField
        val BACK_PHYSICAL_TYPE: Key<CameraType> = Key<CameraType>("com.motorola.camera.back_physical_type", CameraType::class.java)

        /** Type of front camera, as detected.  */
        @JvmField
        val FRONT_PHYSICAL_TYPE: Key<CameraType> = Key<CameraType>("com.motorola.camera.front_physical_type", CameraType::class.java)

        /** Which facing the ultra-wide camera is selected  */
        @JvmField
        val ULTRA_WIDE_FACING: Key<Int> = Key<Int>("com.motorola.camera.ultra_wide_facing", Int::class.javaPrimitiveType)

        /** Debug setting for the battery saver limited feature  */
        @JvmField
        val BATTERY_SAVER_LIMIT_OVR: Key<Boolean> = Key<Boolean>("com.motorola.camera.batter_saver_limit_ovr", Boolean::class.javaPrimitiveType)
        @JvmField
        val BATTERY_LIMIT_OVR: Key<Boolean> = Key<Boolean>("com.motorola.camera.battery_limit_ovr", Boolean::class.javaPrimitiveType)
        @JvmField
        val BATTERY_FEATURE_LIMITED_SHOW_TOAST: Key<Boolean> = Key<Boolean>("com.motorola.camera.battery_save_show_toast", Boolean::class.javaPrimitiveType)
        @JvmField
        val LIMITED_TOAST_PANO_CONTROL: Key<Boolean> = Key<Boolean>("com.motorola.camera.limit_toast_pano_control", Boolean::class.javaPrimitiveType)

        /** This key is to indicate whether show the leveler when capture photos.  */
        @JvmField
        val PRO_LEVELER: Key<Boolean> = Key<Boolean>(R.string.settings_list_capture_settings_leveler_key, Boolean::class.java)

        /** last camera use  */
        @JvmField
        val CAMERA_LAST_USE: Key<Long> = Key<Long>("com.motorola.camera.last_use", Long::class.javaPrimitiveType)

        /** settings for cinemagraph capture results  */
        @JvmField
        val CINEMAGRAPH_DEBUG: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_cinemagraph", Boolean::class.javaPrimitiveType)
        @JvmField
        val CINEMAGRAPH_FILE_FORMAT: Key<Int> = Key<Int>("com.motorola.camera.cinemagraph_file_format", Int::class.javaPrimitiveType)

        /** key for selecting the capture file format behavior  */
        @JvmField
        val FILE_FORMAT: Key<Int> = Key<Int>("com.motorola.camera.file_format", Int::class.javaPrimitiveType)

        /** Settings for face detection using Aisd library  */
        @JvmField
        val MCF_AISD: Key<Boolean> = Key<Boolean>("com.motorola.camera.mcf_aisd", Boolean::class.javaPrimitiveType)

        /*Debug Camera Id Selection*/
        @JvmField
        val DEBUG_CAMERA_ID_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_camera_id_enable", Boolean::class.javaPrimitiveType)
        @JvmField
        val DEBUG_CAMERA_ID: Key<String> = Key<String>("com.motorola.camera.debug_camera_id", String::class.java)

        /*Debug results*/
        @JvmField
        val DUMP_CAPTURE_INFO: Key<Boolean> = Key<Boolean>("com.motorola.camera.dump_capture_info", Boolean::class.javaPrimitiveType)
        @JvmField
        val DUMP_FACE_DETECT_INFO_PER_FRAME: Key<Boolean> = Key<Boolean>("com.motorola.camera.dump_face_detect_info_per_frame", Boolean::class.javaPrimitiveType)

        @JvmField
        val GESTURE_MODEL_DISPLAY_DIALOG: Key<Boolean> = Key<Boolean>("com.motorola.camera.gesture_model_display_dialog", Boolean::class.javaPrimitiveType)

        /** debug dialog box to display scene detect input/output on UI  */
        @JvmField
        val MOT_SCENE_DETECT_MODEL_DISPLAY_DIALOG: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mot_scene_detect_model_display_dialog",
            Boolean::class.javaPrimitiveType
        )

        /** debug dialog box to display smile detect input/output on UI  */
        @JvmField
        val MOT_SMILE_DETECT_MODEL_DISPLAY_DIALOG: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mot_smile_detect_model_display_dialog",
            Boolean::class.javaPrimitiveType
        )

        /** debug dialog box to display ai low light selfie input/output on UI  */
        @JvmField
        val MOT_AI_LOW_LIGHT_SELFIE_MODEL_DISPLAY_DIALOG: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mot_ai_low_light_selfie_model_display_dialog", Boolean::class.javaPrimitiveType
        )

        /** debug dialog box to display ai image stabilization input/output on UI  */
        @JvmField
        val MOT_AI_IMAGE_STABILIZATION_MODEL_DISPLAY_DIALOG: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mot_ai_image_stabilization_model_display_dialog", Boolean::class.javaPrimitiveType
        )

        /** debug dialog box to display ai cud input/output on UI  */
        @JvmField
        val MOT_CUD_MODEL_DISPLAY_DIALOG: Key<Boolean> = Key<Boolean>("com.motorola.camera.mot_cud_model_display_dialog", Boolean::class.javaPrimitiveType)

        /** debug dialog box to display doc scan capture paraneter on UI  */
        @JvmField
        val MOT_DOC_SCAN_CAPTURE_DIALOG: Key<Boolean> = Key<Boolean>("com.motorola.camera.mot_doc_scan_capture_dialog", Boolean::class.javaPrimitiveType)

        /** debug dialog box to display slide scan capture parameter on UI  */
        @JvmField
        val MOT_SLIDE_SCAN_CAPTURE_DIALOG: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mot_slide_scan_capture_dialog",
            Boolean::class.javaPrimitiveType
        )

        /** The JPEG quality set for the main image in still capture  */
        @JvmField
        val JPEG_QUALITY: Key<Int> = Key<Int>("com.motorola.camera.jpeg_quality", Int::class.javaPrimitiveType)

        /** Initial Preview Test  */
        @JvmField
        val DEBUG_INITIAL_PREVIEW: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_initial_preview", Boolean::class.javaPrimitiveType)

        /** Initial Preview Loop Count  */
        @JvmField
        val DEBUG_INITIAL_PREVIEW_MAX_COUNT: Key<Int> = Key<Int>("com.motorola.camera.debug_initial_preview_max_count", Int::class.javaPrimitiveType)

        /** Debug: dump preview on shutter up  */
        @JvmField
        val DEBUG_DUMP_PREVIEW_ON_SHUTTER_UP: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_dump_preview_on_shutter_up", Boolean::class.javaPrimitiveType)

        /** debug key to limit the surface size  */
        @JvmField
        val LIMIT_SURFACE_SIZE: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_limit_surface_size", Boolean::class.javaPrimitiveType)

        /** Always log shutter lag times  */
        @JvmField
        val DEBUG_ALWAYS_LOG_SHUTTER_LAG: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_always_log_shutter_lag", Boolean::class.javaPrimitiveType)

        /** debug: disable the background service  */
        @JvmField
        val DEBUG_DISABLE_BG_SERVICE: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_disable_bg_service", Boolean::class.javaPrimitiveType)

        @JvmField
        val UPDATE_PROMPT_TIMES_SHOWN: Key<Int> = Key<Int>("com.motorola.camera.update_prompt_times_shown", Int::class.javaPrimitiveType)

        @JvmField
        val UPDATE_PROMPT_LAST_AVAILABLE_VERSION: Key<Int> = Key<Int>("com.motorola.camera.update_prompt_last_available_version", Int::class.javaPrimitiveType)
        @JvmField
        val UPDATE_INSTALLED_NEW_VERSION: Key<Boolean> = Key<Boolean>("com.motorola.camera.update_installed_new_version", Boolean::class.javaPrimitiveType)
        @JvmField
        val UPDATE_LAST_CHECK: Key<Long> = Key<Long>("com.motorola.camera.update_last_check", Long::class.javaPrimitiveType)
        @JvmField
        val UPDATE_DOWNLOAD_STARTED: Key<Boolean> = Key<Boolean>("com.motorola.camera.update_download_started", Boolean::class.javaPrimitiveType)

        @JvmField
        val PANO_PREVIEW_SIZE: Key<Size> = Key<Size>("com.motorola.camera.pano_preview_size", Size::class.java)
        @JvmField
        val PANO_FOCUS_MODE: Key<String> = Key<String>("com.motorola.camera.pano_focus_mode", String::class.java)
        @JvmField
        val PANO_SENSOR_MODE: Key<String> = Key<String>("com.motorola.camera.pano_sensor_mode", String::class.java)
        @JvmField
        val PANO_AUTO_END_SENSOR_MODE: Key<String> = Key<String>("com.motorola.camera.pano_auto_end_sensor_mode", String::class.java)
        @JvmField
        val PANO_CAPTURE_MODE: Key<String> = Key<String>("com.motorola.camera.pano_capture_mode", String::class.java)
        @JvmField
        val PANO_AUTO_ROUND_END: Key<Boolean> = Key<Boolean>("com.motorola.camera.pano_auto_round_end", Boolean::class.javaPrimitiveType)
        @JvmField
        val PANO_MAKE_360_MODE: Key<Boolean> = Key<Boolean>("com.motorola.camera.pano_make_360_mode", Boolean::class.javaPrimitiveType)
        @JvmField
        val PANO_DUMP_INPUT_IMAGE: Key<Boolean> = Key<Boolean>("com.motorola.camera.dump_pano_input_image", Boolean::class.javaPrimitiveType)
        @JvmField
        val PANO_SAVE_OUTPUT_BY_ENGINE: Key<Boolean> = Key<Boolean>("com.motorola.camera.pano_save_output_by_engine", Boolean::class.javaPrimitiveType)
        /**
         * In Kotlin, Float::class.java is the primitive float class. GOAL_ANGLE_VALUES holds Float
         * entries from 360f to 480f.
         */
        @JvmField
        val PANO_GOAL_ANGLE: Key<Float> = Key<Float>("com.motorola.camera.pano_goal_angle", Float::class.java)
        @JvmField
        val PANO_PROJECTION_MODE: Key<String> = Key<String>("com.motorola.camera.pano_projection_mode", String::class.java)
        @JvmField
        val PANO_MOTION_DETECTION_MODE: Key<String> = Key<String>("com.motorola.camera.pano_motion_detection_mode", String::class.java)
        @JvmField
        val PANO_SELFIE_PREVIEW_SIZE: Key<Size> = Key<Size>("com.motorola.camera.pano_selfie_preview_size", Size::class.java)
        @JvmField
        val PANO_SELFIE_PICTURE_SIZE: Key<Size> = Key<Size>("com.motorola.camera.pano_selfie_picture_size", Size::class.java)
        @JvmField
        val PANO_SELFIE_DUMP_INPUT_IMAGE: Key<Boolean> = Key<Boolean>("com.motorola.camera.dump_pano_selfie_input_image", Boolean::class.javaPrimitiveType)
        @JvmField
        val PANO_ASPECT_RATION_GAIN: Key<Float> = Key<Float>("com.motorola.camera.pano_aspect_ratio_gain", Float::class.java)
        /**
         * In Kotlin, Int::class.java is the primitive int class, the same as javaPrimitiveType.
         */
        @JvmField
        val PANO_ANTI_FLICKER_MODE: Key<Int> = Key<Int>("com.motorola.camera.debug_pano_anti_flicker_mode", Int::class.java)
        @JvmField
        val PANO_AUTO_EX_MODE: Key<Boolean> = Key<Boolean>("com.motorola.camera.pano_auto_ex_mode", Boolean::class.javaPrimitiveType)

        /**
         * Default key-value attributes.
         */
        @JvmField
        val DEFAULT_ROI_RECT = Collections.singletonList(MeteringRectangle(Rect(), MeteringRectangle.METERING_WEIGHT_DONT_CARE))
        /**
         * This is a single shared Location whose provider is "default_location". Location is
         * mutable, so setting latitude, longitude or time on it changes the default seen by every
         * reader. Copy it before changing anything.
         */
        @JvmField
        val DEFAULT_LOCATION = Location("default_location")
        /**
         * This is 640 x 480, a 4:3 size. DEFAULT_SURFACE_SIZE is built from it, so changing this
         * changes both.
         */
        @JvmField
        val DEFAULT_SIZE = Size(640, 480)
        /**
         * The lower bound is 0 and the upper bound is 30. Range throws IllegalArgumentException if
         * the lower bound is ever set above the upper.
         */
        @JvmField
        val AE_FPS_DEFAULT = Range(0, 30)
        /**
         * Rect() is empty, with all four edges at 0, and it is mutable. Callers must copy it
         * before offsetting or resizing, or every user of the default changes too.
         */
        @JvmField
        val SCALAR_CROP_DEFAULT = Rect()
        /**
         * This is a separate empty Rect from SCALAR_CROP_DEFAULT, so changing one never affects
         * the other.
         */
        @JvmField
        val SCALAR_CROP_DEFAULT_SLV = Rect()
        @JvmField
        val ZOOM_SEGMENT_DEFAULT: ZoomSegment = ZoomSegment.W
        /**
         * This is derived from DEFAULT_SIZE and gives 640 x 480. Point is mutable and shared, so
         * copy it before changing x or y.
         */
        @JvmField
        val DEFAULT_SURFACE_SIZE = Point(DEFAULT_SIZE.width, DEFAULT_SIZE.height)
        /**
         * Both coordinates are -1, which lies outside any non-negative pixel position. A
         * comparison against this value can therefore tell it apart from a real point.
         */
        @JvmField
        val DEFAULT_DOC_POINT = Point(-1, -1)

        /**
         * QCFA_SESSIONS lists 0, 1 and 2, and any other Int gives indexOf -1.
         */
        @JvmField
        val QCFA_SESSION: Key<Int> = Key<Int>("com.motorola.camera.qcfa_session", Int::class.javaPrimitiveType)
        @JvmField
        val QCFA_REMOSAIC_FINISHED: Key<Boolean> = Key<Boolean>("com.motorola.camera.qcfa_remosaic_finished", Boolean::class.javaPrimitiveType)
        @JvmField
        val QCFA_DEBUG_FORCE_SINGLE_SESSION_REMOSAIC_MODE: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_qcfa_force_single_session_remosaic", Boolean::class.javaPrimitiveType)
        @JvmField
        val QCFA_DEBUG_IGNORE_SHOT_CONDITIONS: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_qcfa_ignore_shot_conditions", Boolean::class.javaPrimitiveType)
        @JvmField
        val QCFA_DEBUG_FORCE_FOUR_STREAMS_QCFA: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_qcfa_four_streams_mode", Boolean::class.javaPrimitiveType)

        /** Motion Photos flag indicating whether the feature is turned on  */
        @JvmField
        val MOTION_PHOTOS: Key<Int> = Key<Int>("com.motorola.camera.motion_photos", Int::class.javaObjectType)

        /** flag indicating the selected duration for Motion Photos video  */
        @JvmField
        val MOTION_PHOTOS_DURATIONS: Key<Long> = Key<Long>("com.motorola.camera.motion_photos_durations", Long::class.javaPrimitiveType)

        /**
         *  Smile capture feature setting
         */
        @JvmField
        val MCF_AUTO_CAPTURE_SMILE: Key<Int> = Key<Int>("com.motorola.camera.mcf_auto_capture_smile", Int::class.javaObjectType)

        /**
         *  Gesture capture feature setting
         */
        @JvmField
        val MCF_AUTO_CAPTURE_GESTURE: Key<Int> = Key<Int>("com.motorola.camera.mcf_auto_capture_gesture", Int::class.javaObjectType)

        /**
         *  mcf composition stting
         */
        @JvmField
        val MCF_COMPOSITION_CAPTURE: Key<Int> = Key<Int>("com.motorola.camera.mcf_composition", Int::class.javaObjectType)

        @JvmField
        val MLRN_GROUND_TRUTHS_VALUES: MutableList<String> =
            java.util.Collections.singletonList<String>(
                ""
            )

        @JvmField
        val MCF_MLRN_GROUND_TRUTHS: Key<String> = Key<String>(
            "com.motorola.camera.mcf_mlrn_ground_truths",
            String::class.java
        )
        @JvmField
        val MCF_ML_MODEL_SCENE_DETECTION: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mcf_ml_model_scene_detection",
            Boolean::class.javaObjectType
        )

        @JvmField
        val PHOTOS_APP_STABILIZATION: Key<Int> = Key<Int>("com.motorola.camera.photos_app_stabilization", Int::class.javaPrimitiveType)

        @JvmField
        val DUAL_SCREEN_REVIEW: Key<Boolean> = Key<Boolean>(R.string.settings_list_external_display_instant_review_key, Boolean::class.java)

        @JvmField
        val DUAL_SCREEN_ANIMATION: Key<Boolean> = Key<Boolean>(R.string.settings_list_external_display_camera_cartoon_key, Boolean::class.java)

        @JvmField
        val DUAL_SCREEN_PREVIEW_MODE: Key<Int> = Key<Int>("com.motorola.camera.dual_screen_preview_mode", Int::class.javaPrimitiveType)
        /**
         * The boxed Int class goes with the nullable type, so null is distinct from 0.
         * TIPS_UNREAD_BADGE_COUNT below is built the same way.
         */
        @JvmField
        val TIPS_TO_SHOW_QUANTITY: Key<Int> = Key<Int>("com.motorola.camera.tips_to_show_quantity", Int::class.javaObjectType)

        /**
         * Count of tips shown but not yet seen.
         */
        @JvmField
        val TIPS_UNREAD_BADGE_COUNT: Key<Int> = Key<Int>("com.motorola.camera.tips_unread_badge_count", Int::class.javaObjectType)

        /** AI */
        @JvmField
        val AI_SCENE_DETECTION_DEBUG: Key<Boolean> = Key<Boolean>("com.motorola.camera.ai_debug_scene_detection", Boolean::class.javaObjectType)
        @JvmField
        val AI_SCENE_DETECTION_AUTO_CAPTURE_DEBUG: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_detection_auto_capture_debug",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_DETECTION_GROUPSHOT_JUMP: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_detection_groupshot_jump",
            Boolean::class.javaObjectType
        )

        @JvmField
        val OIS: Key<Int> = Key<Int>("com.motorola.camera.ois", Int::class.javaObjectType)
        @JvmField
        val AI_SCENE_DETECTION: Key<Boolean> = Key<Boolean>(
            R.string.settings_list_ai_shot_optimization_key,
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_ADJUSTMENT_FOOD: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_adjustment_food",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_ADJUSTMENT_PET_MOTION: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_adjustment_pet_motion",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_ADJUSTMENT_PET_STILL: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_adjustment_pet_still",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_ADJUSTMENT_TODDLER_STILL: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_adjustment_toddler_still",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_ADJUSTMENT_TODDLER_MOTION: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_adjustment_toddler_motion",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_ADJUSTMENT_HOLIDAY_LIGHTS: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_adjustment_holiday_lights",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_ADJUSTMENT_SUNSET_SUNRISE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_adjustment_sunset_sunrise",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_ADJUSTMENT_MOON: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_adjustment_moon",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_ADJUSTMENT_FIREWORKS: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_adjustment_fireworks",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_ADJUSTMENT_MACRO: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_adjustment_macro",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_ADJUSTMENT_TEXT: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_adjustment_text",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_ADJUSTMENT_BLUESKY: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_adjustment_bluesky",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_ADJUSTMENT_FLOWER: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_adjustment_flower",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_ADJUSTMENT_GREENERY: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_adjustment_greenery",
            Boolean::class.javaObjectType
        )

        /**
         * The fourteen keys keep the listed order, from FOOD at index 0 to GREENERY at index 13.
         * Each entry is the same Key instance as the constant above, so both identity and equals
         * checks match. Writes through the MutableList type throw UnsupportedOperationException.
         */
        @JvmField
        val AI_SCENE_ADJUSTMENT_TYPES: MutableList<Key<Boolean>> =
            java.util.Collections.unmodifiableList<Key<Boolean>>(
                listOf<Key<Boolean>>(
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

        @JvmField
        val AI_SCENE_SUGGESTION_NIGHT: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_suggestion_night",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_SUGGESTION_PORTRAIT: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_suggestion_portrait",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_SUGGESTION_MACRO: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_suggestion_macro",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_SUGGESTION_PHOTO: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_suggestion_photo",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_SUGGESTION_GROUPSHOT: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_suggestion_groupshot",
            Boolean::class.javaObjectType
        )
        @JvmField
        val AI_SCENE_SUGGESTION_NONE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.ai_scene_suggestion_none",
            Boolean::class.javaObjectType
        )

        /**
         * This list holds five of the six suggestion keys declared above. AI_SCENE_SUGGESTION_NONE
         * is not in it, so a loop over this list never visits that key. The entries keep the
         * listed order, from NIGHT at index 0 to GROUPSHOT at index 4.
         */
        @JvmField
        val AI_SCENE_SUGGESTION_TYPES: MutableList<Key<Boolean>> =
            java.util.Collections.unmodifiableList<Key<Boolean>>(
                listOf<Key<Boolean>>(
                    AI_SCENE_SUGGESTION_NIGHT,
                    AI_SCENE_SUGGESTION_PORTRAIT,
                    AI_SCENE_SUGGESTION_MACRO,
                    AI_SCENE_SUGGESTION_PHOTO,
                    AI_SCENE_SUGGESTION_GROUPSHOT
                )
            )

        @JvmField
        val AI_LOW_LIGHT_SELFIE_BESTSHOT: Key<String> = Key<String>(
            "com.motorola.camera.ai_low_light_selfie_bestshot",
            String::class.java
        )

        /**
         * This is a resource-id key built with the boxed Boolean class, while several resource-id
         * keys above pass Boolean::class.java.
         */
        @JvmField
        val MCF_AI_LOW_LIGHT_SELFIE_CAPTURE: Key<Boolean> = Key<Boolean>(
            R.string.settings_list_low_light_key,
            Boolean::class.javaObjectType
        )

        @JvmField
        val AI_IMAGE_STABILIZATION_BESTSHOT: Key<String> = Key<String>(
            "com.motorola.camera.ai_image_stabilization_bestshot", String::class.java
        )

        /**
         * The type argument of Key is inferred from the declared Key<Boolean?>. The key is built
         * from a string resource id with the boxed Boolean class.
         */
        @JvmField
        val MCF_AI_IMAGE_STABILIZATION_CAPTURE: Key<Boolean> = Key(
            R.string.settings_list_ai_image_stab_key,
            Boolean::class.javaObjectType
        )

        @JvmField
        val AI_CUD_BESTSHOT: Key<String> = Key<String>(
            "com.motorola.camera.ai_cud_bestshot",
            String::class.java
        )

        /**
         *  Key for background processing service status
         */
        @JvmField
        val BG_SERVICE_PROCESSING: Key<Int> = Key<Int>(
            "com.motorola.camera.bg_service_processing",
            Int::class.javaObjectType
        )

        /**
         * Key for background service use it as sequence ID
         */
        @JvmField
        val SEQ_ID: Key<Int> = Key<Int>("com.motorola.camera.seqID", Int::class.javaObjectType)

        /**
         * The key for camera launch action.
         */
        @JvmField
        val ON_LAUNCH_ACTION: Key<OnLaunchAction> = Key<OnLaunchAction>(
            "com.motorola.camera.on_launch_action",
            OnLaunchAction::class.java
        )

        /**
         * Files GO Dialog key saving the last date the dialog was shown
         */
        @JvmField
        val FILES_GO_DIALOG_LAST: Key<Long> = Key<Long>(
            "com.motorola.camera.files_go_dialog_last",
            Long::class.java
        )
        /**
         * Files GO Dialog key saving the current date when it was started
         */
        @JvmField
        val FILES_GO_DIALOG_TIME: Key<Long> = Key<Long>(
            "com.motorola.camera.files_go_dialog_time",
            Long::class.java
        )
        /**
         * Files GO Dialog key counting how many times it has been shown
         */
        @JvmField
        val FILES_GO_DIALOG_COUNT: Key<Int> = Key<Int>(
            "com.motorola.camera.files_go_dialog_count",
            Int::class.java
        )

        /**
         * Cache Key for cached config file metadata
         */
        @JvmField
        val CACHE_TAG: Key<String> = Key<String>(
            "com.motorola.camera.cache.tag",
            String::class.java
        )
        /**
         * Splash Key for previous config file metadata
         */
        @JvmField
        val SPLASH_TAG: Key<String> = Key<String>(
            "com.motorola.camera.splash.tag",
            String::class.java
        )
        /**
         * Splash Key for default config file metadata
         */
        @JvmField
        val SPLASH_DEF_TAG: Key<String> = Key<String>(
            "com.motorola.camera.splash.def.tag",
            String::class.java
        )
        /**
         * Cache Key for shortcuts
         */
        @JvmField
        val CACHE_SHORTCUT_TAG: Key<String> = Key<String>(
            "com.motorola.camera.cache.shortcut.tag",
            String::class.java
        )

        /** Display flash processing state  */
        @JvmField
        val DISPLAY_FLASH_PROCESS: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.display_flash_process",
            Boolean::class.javaPrimitiveType
        )

        /** User configured settings for auto display flash fire  */
        @JvmField
        val AUTO_DISPLAY_FLASH_FIRE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.auto_display_flash_fire",
            Boolean::class.javaPrimitiveType
        )
        /** Settings for auto display flash turn ON lux limit  */
        @JvmField
        val AUTO_DISPLAY_FLASH_TURN_ON_LUX: Key<Float> = Key<Float>(
            "com.motorola.camera.debug_auto_display_flash_turn_on_lux",
            Float::class.javaPrimitiveType
        )
        /** Settings for auto display flash turn OFF lux limit  */
        @JvmField
        val AUTO_DISPLAY_FLASH_TURN_OFF_LUX: Key<Float> = Key<Float>(
            "com.motorola.camera.debug_auto_display_flash_turn_off_lux",
            Float::class.javaPrimitiveType
        )

        @JvmField
        val DUAL_CAPTURE_FRONT_CAMERA_TYPE: Key<CameraType> = Key<CameraType>(
            "com.motorola.camera.dual_capture_front_camera_type",
            CameraType::class.java
        )
        @JvmField
        val DUAL_CAPTURE_REAR_MASTER_CAMERA_TYPE: Key<CameraType> = Key<CameraType>(
            "com.motorola.camera.dual_capture_rear_master_camera_type",
            CameraType::class.java
        )
        @JvmField
        val DUAL_CAPTURE_REAR_SLAVE_CAMERA_TYPE: Key<CameraType> = Key<CameraType>(
            "com.motorola.camera.dual_capture_rear_slave_camera_type",
            CameraType::class.java
        )
        @JvmField
        val DUAL_CAPTURE_PREVIEW_TYPE: Key<Int> = Key<Int>(
            "com.motorola.camera.dual_capture_preview_type",
            Int::class.javaObjectType
        )
        @JvmField
        val DUAL_CAPTURE_LAYOUT_TYPE: Key<Int> = Key<Int>(
            "com.motorola.camera.dual_capture_layout_type",
            Int::class.javaObjectType
        )
        @JvmField
        val DUAL_CAPTURE_CAMERA_GROUP_TYPE: Key<Int> = Key<Int>(
            "com.motorola.camera.dual_capture_camera_group_type",
            Int::class.javaObjectType
        )

        /** Read or write: The most recent zoom selected by the user. */
        @JvmField
        val DUAL_CAPTURE_REAR_MASTER_ZOOM: Key<Float> = Key<Float>(
            "com.motorola.camera.dual_capture_rear_master_zoom",
            Float::class.javaObjectType
        )
        @JvmField
        val DUAL_CAPTURE_REAR_SLAVE_ZOOM: Key<Float> = Key<Float>(
            "com.motorola.camera.dual_capture_rear_slave_zoom",
            Float::class.javaObjectType
        )
        @JvmField
        val DUAL_CAPTURE_FRONT_ZOOM: Key<Float> = Key<Float>(
            "com.motorola.camera.dual_capture_front_zoom",
            Float::class.javaObjectType
        )

        /** Read or write: The most recent maximum zoom value. */
        @JvmField
        val DUAL_CAPTURE_REAR_MASTER_ZOOM_LIMIT_MAX: Key<Float> = Key<Float>(
            "com.motorola.camera.dual_capture_rear_master_zoom_max_value", Float::class.javaObjectType
        )
        @JvmField
        val DUAL_CAPTURE_REAR_SLAVE_ZOOM_LIMIT_MAX: Key<Float> = Key<Float>(
            "com.motorola.camera.dual_capture_rear_slave_zoom_max_value",
            Float::class.javaObjectType
        )
        @JvmField
        val DUAL_CAPTURE_FRONT_ZOOM_LIMIT_MAX: Key<Float> = Key<Float>(
            "com.motorola.camera.dual_capture_front_zoom_max_value", Float::class.javaObjectType
        )

        @JvmField
        val DUAL_CAPTURE_AUDIO_LENS_SWITCH: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.dual_capture_audio_lens_switch_enable",
            Boolean::class.java
        )
        @JvmField
        val DUAL_CAPTURE_AUDIO_LENS_SWITCH_PIP_WINDOW: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.dual_capture_audio_lens_switch_pip_window_enable",
            Boolean::class.java
        )

        @JvmField
        val BACK_KNIFE_SWITCH: Key<Int> = Key<Int>(
            "com.motorola.camera.back_knife_switch",
            Int::class.javaObjectType
        )

        /**
         * Key for selfie capture animation enabled/disabled.  Used for debugging.
         */
        @JvmField
        val SELFIE_ANIMATION_ENABLE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_selfie_animation_enable",
            Boolean::class.javaPrimitiveType
        )

        /**
         * Key for selfie capture animation scaling factor.  Used for debugging.
         */
        @JvmField
        val SELFIE_ANIMATION_SCALE: Key<Int> = Key<Int>(
            "com.motorola.camera.debug_selfie_animation_scale",
            Int::class.javaObjectType
        )

        /**
         * Key for scan auto zoom enabled/disabled.
         */
        @JvmField
        val SCAN_AUTO_ZOOM_ENABLE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.scan_auto_zoom",
            Boolean::class.javaPrimitiveType
        )
        @JvmField
        val SCAN_SLIDE_ROW_ENABLE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_scan_slide_row_enable",
            Boolean::class.javaPrimitiveType
        )

        /**
         * Key for scan auto capture enabled/disabled.
         */
        @JvmField
        val SCAN_AUTO_CAPTURE_ENABLE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.scan_auto_capture",
            Boolean::class.javaPrimitiveType
        )

        /**
         * Key for migrate CameraId to CameraType enabled/disabled.
         */
        @JvmField
        val MIGRATE_CAMERA_ID_TO_CAMERA_TYPE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.migrate_camera_id_to_camera_type",
            Boolean::class.javaPrimitiveType
        )

        @JvmField
        val MTK_SMVR_MODE_AVAILABLE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mtk_smvr_mode_available",
            Boolean::class.javaPrimitiveType
        )

        /**
         * Key used to enable/disable Super Slow motion mode feature
         */
        @JvmField
        val SUPER_SLOW_MOTION_ENABLE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.super_slow_motion_enable",
            Boolean::class.javaPrimitiveType
        )

        @JvmField
        val DEBUG_SUPER_SLOW_MOTION_KEEP_FILE: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_super_slow_motion_keep_file", Boolean::class.javaPrimitiveType)

        @JvmField
        val MTK_QUICK_PREVIEW: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mtk_quick_preview",
            Boolean::class.javaPrimitiveType
        )

        @JvmField
        val LAST_DEBUG_UI_SETTING_SEARCH_QUERY: Key<String> = Key<String>(
            "com.motorola.camera.last_debug_ui_setting_search_query",
            String::class.java
        )

        @JvmField
        val MCF_MEISHE_EFFECTS_MODE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mcf_meishe_effects_mode",
            Boolean::class.javaObjectType
        )

        @JvmField
        val MEISHE_LUT_FILE_NAME: Key<String> = Key<String>(
            "com.motorola.camera.meishe_lut_file_name",
            String::class.java
        )

        @JvmField
        val MCF_DEBUG_TETRAS_PORTRAIT_REPAIR_MODE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.mcf_debug_tetras_portrait_repair_mode",
            Boolean::class.javaObjectType
        )

        @JvmField
        val GLOBAL_SYSTEM_SETTING_TRANSITION_ANIMATION_SCALE: Key<Float> = Key<Float>(
            "com.motorola.camera.transition_animation_scale",
            Float::class.javaObjectType
        )

        /**
         * Key used to enable/disable SHDR manual control feature
         */
        @JvmField
        val DEBUG_SHDR_MANUAL_CONTROL: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_shdr_manual_control",
            Boolean::class.javaPrimitiveType
        )

        @JvmField
        val DEBUG_SHDR_ENABLE: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_shdr_enable",
            Boolean::class.javaPrimitiveType
        )

        /**
         * Key to enable high res in high quality photos with high quality mode.
         * */
        @JvmField
        val HIGH_RES_IN_PHOTO_MODE_ENABLED: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.high_res_in_photo_mode_enabled",
            Boolean::class.javaPrimitiveType
        )

        /**
         * Key used to track the state of the feature: SMART HIGH RES.
         */
        @JvmField
        val SMART_HIGH_RES: Key<Int> = Key<Int>(
            "com.motorola.camera.smart_high_res",
            Int::class.javaPrimitiveType
        )

        @JvmField
        val DEBUG_PREVIEW_ERROR_DELAY_TIME: Key<Int> = Key<Int>(
            "com.motorola.camera.debug_preview_error_delay_time",
            Int::class.javaPrimitiveType
        )

        @JvmField
        val GLOBAL_SESSION_UUID: Key<Long> = Key<Long>(
            "com.motorola.camera.global_session_uuid",
            Long::class.javaPrimitiveType
        )

        @JvmField
        val DEBUG_SMOOTH_ZOOM_JUMP: Key<Boolean> = Key<Boolean>(
            "com.motorola.camera.debug_smooth_zoom_jump",
            Boolean::class.javaPrimitiveType
        )

        @JvmField
        val DEBUG_TO_HIGH_RES_RG_THRESHOLD: Key<Float> = Key<Float>(
            "com.motorola.camera.tuning_debug_to_high_res_rg_threshold",
            Float::class.javaObjectType
        )

        @JvmField
        val DEBUG_TO_NORMAL_RES_RG_THRESHOLD: Key<Float> = Key<Float>(
            "com.motorola.camera.tuning_debug_to_normal_res_rg_threshold",
            Float::class.javaObjectType
        )

        /**
         * Key used to track the state of the feature: Google Auto Enhance
         */
        @JvmField
        val GOOGLE_AUTO_ENHANCE: Key<Int> = Key<Int>(
            R.string.settings_list_google_auto_enhance_key,
            Int::class.javaPrimitiveType
        )

        @JvmField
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
        @JvmField
        val SINGLE_BOKEH_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(
                    1,
                    0
                )
            )

        /** Auto = 2, On = 1, Off = 0  */
        @JvmField
        val AUTO_ON_OFF: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(2, 1, 0)
            )

        /**
         * These are the codes documented on AUTO_ON_OFF and FLASH_TORCH_OFF, in this order: Auto
         * 2, On 1, Torch 3, Off 0. Torch sits between On and Off, so index 2 holds 3 here, while
         * index 2 of AUTO_ON_OFF holds 0.
         */
        @JvmField
        val AUTO_ON_TORCH_OFF: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(2, 1, 3, 0)
            )

        /** Torch = 3, Off = 0  */
        @JvmField
        val FLASH_TORCH_OFF: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(3, 0)
            )

        /**  Auto = 2,  Off = 0  */
        @JvmField
        val AUTO_OFF: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(2, 0)
            )

        /**
         * This list holds all four codes, 0 to 3, in ascending order. The other MIC lists are
         * subsets of it: MIC_INTERNAL_EXTERNAL_OFF drops 2, MIC_INTERNAL_EXTERNAL keeps 0 and 1,
         * and MIC_ON_OFF keeps 2 and 3.
         */
        @JvmField
        val MIC_INTERNAL_EXTERNAL_ON_OFF: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(0, 1, 2, 3)
            )

        /**
         * This list omits 2, so indexOf(3) is 2 here but 3 in MIC_INTERNAL_EXTERNAL_ON_OFF.
         */
        @JvmField
        val MIC_INTERNAL_EXTERNAL_OFF: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(0, 1, 3)
            )

        /**
         * These are the first two codes of MIC_INTERNAL_EXTERNAL_ON_OFF, in the same order, so the
         * index equals the value.
         */
        @JvmField
        val MIC_INTERNAL_EXTERNAL: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(0, 1)
            )

        /**
         * Only 2 and 3 are here, so 0 or 1 gives indexOf -1.
         */
        @JvmField
        val MIC_ON_OFF: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(2, 3)
            )

        /**
         * This list starts with 2, then 0 and 1, and leaves out 3. It is not ascending, so
         * indexOf(0) is 1 and indexOf(2) is 0.
         */
        @JvmField
        val MIC_ON_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(2, 0, 1)
            )

        /** On = 1, Off = 0  */
        @JvmField
        val ON_OFF: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(1, 0)
            )

        /**
         * It has the same entries and order as TRUE_FALSE but is a separate instance, so equals
         * holds while === does not.
         */
        @JvmField
        val BOOL_ON_OFF: MutableList<Boolean> =
            java.util.Collections.unmodifiableList<Boolean>(
                listOf<Boolean>(
                    true,
                    false
                )
            )

        /** On = 1, Off = 0  */
        @JvmField
        val OFF_ON: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(0, 1)
            )

        /** 0  */
        @JvmField
        val OFF_LIST: MutableList<Int> =
            java.util.Collections.singletonList<Int>(
                0
            )

        /** 1  */
        @JvmField
        val ON_LIST: MutableList<Int> =
            java.util.Collections.singletonList<Int>(
                1
            )

        /** true, false  */
        @JvmField
        val TRUE_FALSE: MutableList<Boolean> =
            java.util.Collections.unmodifiableList<Boolean>(
                listOf<Boolean>(
                    true,
                    false
                )
            )

        /** false  */
        @JvmField
        val FALSE_LIST: MutableList<Boolean> =
            java.util.Collections.singletonList<Boolean>(false)

        /** true  */
        @JvmField
        val TRUE_LIST: MutableList<Boolean> =
            java.util.Collections.singletonList<Boolean>(true)

        /**
         * It has the same entries and order as AUTO_ON_OFF, held in its own list.
         */
        @JvmField
        val VSTAB_IHC_ON_OFF: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(2, 1, 0)
            )

        /**
         * 0 is absent, so a stored 0 gives indexOf -1.
         */
        @JvmField
        val STORAGE_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(1, 2)
            )

        /** 3 sec, 10 sec, Off = 0  */
        @JvmField
        val TIMER_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(
                    3,
                    10,
                    0
                )
            )

        /**
         * It has the same entries, 1 then 0, as ULTRA_WIDE_FACING_VALUES, but as a separate
         * instance.
         */
        @JvmField
        val FACING_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(1, 0)
            )

        @JvmField
        val ULTRA_WIDE_FACING_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(1, 0)
            )

        @JvmField
        val AA_OCR_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(
                    0,
                    1,
                    2
                )
            )

        /**
         * These are the AA_OCR_VALUES with -1 put first, which shifts every index by one. For
         * example, 0 is at index 0 in AA_OCR_VALUES but at index 1 here.
         */
        @JvmField
        val AA_FIRST_USE_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(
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
        @JvmField
        val MODE_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(
                    0,
                    1,
                    2,
                    9,
                    12,
                    3,
                    4,
                    6,
                    16,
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
                    47,
                    44
                )
            )

        /**
         * The entries are 0 then 1, so the index equals the value.
         */
        @JvmField
        val CAPTURE_ACTION_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(0, 1)
            )

        @JvmField
        val QUICK_CAPTURE_CAMERA_FACING_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(0, 1)
            )

        /**
         * The values run from 0 to 4 in ascending order, so the index equals the value and 5 gives
         * -1.
         */
        @JvmField
        val COMPOSITION_GUIDE_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(0, 1, 2, 3, 4)
            )

        /**
         * This list is not sorted; -1 comes last, after 3. indexOf(-1) is 2, and 1 or 2 gives -1.
         */
        @JvmField
        val POST_CAPTURE_REVIEW_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(0, 3, -1)
            )

        @JvmField
        val FOCUS_MODE_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(0, 1)
            )

        /**
         * It has the same entries and order as AUTO_ON_OFF, in a separate list.
         */
        @JvmField
        val FACE_BEAUTY_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(2, 1, 0)
            )

        /**
         * This list drops 1 from FACE_BEAUTY_VALUES, so indexOf(0) is 1 here but 2 there.
         */
        @JvmField
        val FACE_BEAUTY_CLI_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(2, 0)
            )

        /**
         * Levels run from 1 to 7 with no 0, so the index is level - 1, and a level of 0 gives
         * indexOf -1.
         */
        @JvmField
        val FACE_BEAUTY_LEVEL_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(1, 2, 3, 4, 5, 6, 7)
            )

        /**
         * There are seven levels from 0f to 1f with uneven steps; 0.1, 0.5, 0.7 and 0.9 are
         * absent. Values such as .2f are not exact in binary, so a level computed by arithmetic
         * may miss its entry. Compare against the same literals.
         */
        @JvmField
        val VIDEO_PORTRAIT_LEVEL_VALUES: MutableList<Float> =
            java.util.Collections.unmodifiableList<Float>(
                listOf<Float>(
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
        @JvmField
        val WHITE_BALANCE_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(
                    1,
                    2,
                    3,
                    5,
                    6
                )
            )
        /** Camera ISO settings  */
        @JvmField
        val ISO_SUPPORT_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(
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
        @JvmField
        val ISO_ALLOW_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(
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
        @JvmField
        val EXPOSURE_TIME_VALUES: MutableList<Long> =
            java.util.Collections.unmodifiableList<Long>(
                listOf<Long>(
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
        @JvmField
        val GOAL_ANGLE_VALUES: MutableList<Float> =
            java.util.Collections.unmodifiableList<Float>(
                listOf<Float>(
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
        @JvmField
        val ASPECT_RATIO_GAIN_VALUES: MutableList<Float> =
            java.util.Collections.unmodifiableList<Float>(
                listOf<Float>(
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
        @JvmField
        val DUAL_MODE_VALUES_1: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(
                    0,
                    2,
                    4
                )
            )
        /**
         * These are Int 7 and 8. The Byte list LOGICAL_DEPTH_TYPES also holds 7 and 8, and
         * comparing across the two lists needs a toByte() or toInt() conversion.
         */
        @JvmField
        val DUAL_MODE_VALUES_LOGICAL: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(7, 8)
            )

        /** Supported durations for Time Lapse mode  */
        @JvmField
        val TIMELAPSE_VALUES: MutableList<Float> =
            java.util.Collections.unmodifiableList<Float>(
                listOf<Float>(
                    30f / 4,
                    30f / 8,
                    30f / 16,
                    30f / 32
                )
            )

        /**
         * String entries match by equals, so "auto" does not match "Auto".
         */
        @JvmField
        val PANO_FOCUS_MODE_VALUES: MutableList<String> =
            java.util.Collections.unmodifiableList<String>(
                listOf<String>(
                    "Auto",
                    "Infinity"
                )
            )

        /**
         * "Rotation Vector" contains a space, so "RotationVector" is not an entry. Strings match
         * by equals, so case and spacing both count.
         */
        @JvmField
        val SENSOR_MODE_VALUES: MutableList<String> =
            java.util.Collections.unmodifiableList<String>(
                listOf<String>(
                    "Off",
                    "GyroScope",
                    "Rotation Vector"
                )
            )

        /**
         * Both entries are upper case with an underscore, so a lower-case value does not match.
         */
        @JvmField
        val PANO_CAPTURE_MODE_VALUES: MutableList<String> =
            java.util.Collections.unmodifiableList<String>(
                listOf<String>(
                    "REPEATING_REQUEST",
                    "REPEATING_BURST"
                )
            )

        /**
         * "CentralCylindrical" has no space, unlike "Rotation Vector" in SENSOR_MODE_VALUES.
         */
        @JvmField
        val PROJECTION_MODE_VALUES: MutableList<String> =
            java.util.Collections.unmodifiableList<String>(
                listOf<String>(
                    "Equirectangular",
                    "CentralCylindrical"
                )
            )

        @JvmField
        val PANO_FLICKER_MODE_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(1, 0)
            )

        @JvmField
        val MOTION_DETECTION_MODE_VALUES: MutableList<String> =
            java.util.Collections.unmodifiableList<String>(
                listOf<String>(
                    "Fast",
                    "HighQuality"
                )
            )

        /** Supported QCFA Sessions  */
        @JvmField
        val QCFA_SESSIONS: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(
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
        @JvmField
        val MOTION_PHOTOS_DURATIONS_VALUES: MutableList<Long> =
            java.util.Collections.unmodifiableList<Long>(
                listOf<Long>(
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
        @JvmField
        val FILE_FORMATS: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(
                    0,
                    1,
                    2
                )
            )

        /**  Supported cinemagraph capture formats **/
        @JvmField
        val CINEMAGRAPH_FILE_FORMATS: MutableList<Int> = java.util.Arrays.asList<Int>(
            0,
            1
        )

        /**
         * It has the same entries and order as AUTO_ON_OFF, held in its own list, so editing one
         * declaration leaves the other as it was.
         */
        @JvmField
        val HDR_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(
                    2,
                    1,
                    0
                )
            )

        @JvmField
        val DUAL_SCREEN_PREVIEW_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(
                    0,
                    1,
                    2
                )
            )

        /** Supported frame rates  */
        @JvmField
        val FRAME_RATE_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(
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
        @JvmField
        val ASPECT_RATIO_VALUES: MutableList<PreviewSize.AspectRatio> =
            java.util.Collections.unmodifiableList<PreviewSize.AspectRatio>(
                listOf<PreviewSize.AspectRatio>(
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
        @JvmField
        val VIDEO_RESOLUTION_VALUES: MutableList<Size> =
            java.util.Collections.unmodifiableList<Size>(
                listOf<Size>(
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
        @JvmField
        val AI_LOW_LIGHT_SELFIE_VALUES: MutableList<String> = java.util.Collections.unmodifiableList<String>(
            listOf<String>("OFF", "ON", "AUTO")
        )

        /** AI Image Stabilization settings */
        @JvmField
        val AI_IMAGE_STABILIZATION_VALUES: MutableList<String> = java.util.Collections.unmodifiableList<String>(
            listOf<String>("OFF", "ON", "AUTO")
        )

        /**
         * There are six delays from 0 to 5000 in steps of 1000, so the index is value / 1000. For
         * example, 3000 is at index 3.
         */
        @JvmField
        val PREVIEW_ERROR_DELAY_TIMES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(
                    0,
                    1000,
                    2000,
                    3000,
                    4000,
                    5000
                )
            )

        /** CUD settings */
        @JvmField
        val AI_CUD_VALUES: MutableList<String> = java.util.Collections.unmodifiableList<String>(
            listOf<String>("OFF", "ON", "AUTO")
        )

        /**
         * These lower-case strings match exactly, so "VFDE" would not match "vfde".
         */
        @JvmField
        val GERMANY_PROPERTY_CARRIER_VALUES: MutableList<String> = java.util.Collections.unmodifiableList<String>(
            mutableListOf("retde", "vfde", "o2de")
        )

        private const val ASPECT_TOLERANCE: Double = 0.05

        /**
         * SettingsManager instance lock object.
         */
        @JvmField
        val mLock = Any()

    /**
     * These runnables are kept as single instances because removeCallbacks only removes a posted
     * Runnable when it gets the same object back.
     */
    @JvmField val mSmileCaptureRunnable = Runnable { restoreMcfOptions(MCF_AUTO_CAPTURE_SMILE) }
    @JvmField val mGestureCaptureRunnable = Runnable { restoreMcfOptions(MCF_AUTO_CAPTURE_GESTURE) }

        // Keys that SettingsFactory registers and the callers read and write, named like the
        // keys above: the preference key string for the rows of the settings lists, otherwise
        // "com.motorola.camera." and the lower-case name.
        @JvmField
        val FIRST_TIME_USE_TILT_SHIFT_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_tilt_shift_tutorial", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_LONG_EXPOSURE_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_long_exposure_tutorial", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_MIRROR_MODE: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_mirror_mode", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_PHOTO_BOOTH_TUTORIAL: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_photo_booth_tutorial", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_SMART_EIS: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_smart_eis", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_MOTION_CAPTURE: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_motion_capture", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_SHOW_EXTERNAL_ANIMATION: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_show_external_animation", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_GET_FACE_BEAUTY_DATA: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_get_face_beauty_data", Boolean::class.javaPrimitiveType)
        @JvmField
        val SECOND_TIME_USE_CLI: Key<Boolean> = Key<Boolean>("com.motorola.camera.second_time_use_cli", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_CLI_DUAL_SCREEN_COUNT: Key<Int> = Key<Int>("com.motorola.camera.first_time_use_cli_dual_screen_count", Int::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_CLI_VIDEO_TOOLTIP: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_cli_video_tooltip", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_CLI_FLIP_TOOLTIP: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_cli_flip_tooltip", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_VIDEO_DV: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_video_dv", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_INTRO_VIDEO_DV: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_intro_video_dv", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_ADOBE_SCAN_EDIT: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_adobe_scan_edit", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_ADOBE_SCAN: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_adobe_scan", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_LAUNCH_ADOBE_SCAN_APP: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_launch_adobe_scan_app", Boolean::class.javaPrimitiveType)
        @JvmField
        val FIRST_TIME_USE_EXTERNAL_DISPLAY_IN_VIDEO_MODE: Key<Boolean> = Key<Boolean>("com.motorola.camera.first_time_use_external_display_in_video_mode", Boolean::class.javaPrimitiveType)

        /** CTA permission consent: basic, advanced and all. */
        @JvmField
        val CTA_BASIC_PERMISSIONS: Key<Boolean> = Key<Boolean>("com.motorola.camera.cta_basic_permissions", Boolean::class.javaPrimitiveType)
        @JvmField
        val CTA_ADVANCE_PERMISSIONS: Key<Boolean> = Key<Boolean>("com.motorola.camera.cta_advance_permissions", Boolean::class.javaPrimitiveType)
        @JvmField
        val CTA_ALL_PERMISSIONS: Key<Boolean> = Key<Boolean>("com.motorola.camera.cta_all_permissions", Boolean::class.javaPrimitiveType)
        @JvmField
        val NOTIFICATION_PERMISSION_STATE: Key<Boolean> = Key<Boolean>("com.motorola.camera.notification_permission_state", Boolean::class.javaPrimitiveType)

        /** The cached settings are rebuilt when the stored app version differs. */
        @JvmField
        val CACHE_VERSION_TAG: Key<String> = Key<String>("com.motorola.camera.cache_version_tag", String::class.java)

        /** Id of the physical camera that streams now, "" when none was reported. */
        @JvmField
        val CURRENT_PHYSICAL_CAMERA_ID: Key<String> = Key<String>("com.motorola.camera.current_physical_camera_id", String::class.java)

        /**
         * What the external (CLI) display shows: 1 the camera preview, 2 the camera cartoon, 0
         * off, in the order of DUAL_SCREEN_VALUES.
         */
        @JvmField
        val DUAL_SCREEN_MODE: Key<Int> = Key<Int>("com.motorola.camera.dual_screen_mode", Int::class.javaPrimitiveType)
        @JvmField
        val DUAL_SCREEN_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(1, 2, 0)
            )

        /** Quick view on the mirror display: 1000 the default view, 47 the mirror mode. */
        @JvmField
        val QUICK_VIEW_DISPLAY_MODE: Key<Int> = Key<Int>("com.motorola.camera.quick_view_display_mode", Int::class.javaPrimitiveType)
        @JvmField
        val QUICK_VIEW_DISPLAY_MODE_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(0, 1000, 47)
            )

        /** The lens the AI lens button opens: 0 Microsoft Copilot, 1 Google Lens, 2 none. */
        @JvmField
        val AI_LENS_MODE: Key<Int> = Key<Int>("com.motorola.camera.ai_lens_mode", Int::class.javaPrimitiveType)
        @JvmField
        val AI_LENS_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(0, 1, 2)
            )

        /** Scene type reported by the AI scene detection, "NONE" without a scene. */
        @JvmField
        val AI_SCENE_DETECT_TYPE: Key<String> = Key<String>("com.motorola.camera.ai_scene_detect_type", String::class.java)

        /**
         * Every timer value with a label in SettingsFactory, in the order of its labels; the
         * first entry is shown with the 3 s label and icon, as SettingsFactory passes them. The
         * values in use come from TIMER_VALUES.
         */
        @JvmField
        val ALL_TIMER_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(2, 3, 5, 8, 10, 0)
            )

        @JvmField
        val AUDIO_NOISE_CANCELLATION_ENABLED: Key<Boolean> = Key<Boolean>(R.string.settings_list_videos_audio_noise_cancellation_key, Boolean::class.java)
        @JvmField
        val AUTO_FPS: Key<Boolean> = Key<Boolean>(R.string.settings_list_videos_auto_fps_key, Boolean::class.java)

        /** The HDR row of the capture settings; HDR itself keeps its own keys. */
        @JvmField
        val HDR_WRAPPER: Key<Boolean> = Key<Boolean>(R.string.settings_list_capture_settings_hdr_key, Boolean::class.java)

        /** True while the low light scene is lit for the auto night vision capture. */
        @JvmField
        val AUTO_NIGHT_VISION_LL_LIT: Key<Boolean> = Key<Boolean>("com.motorola.camera.auto_night_vision_ll_lit", Boolean::class.javaPrimitiveType)

        @JvmField
        val ADOBE_AUTO_CAPTURE: Key<Int> = Key<Int>("com.motorola.camera.adobe_auto_capture", Int::class.javaPrimitiveType)
        @JvmField
        val MOT_DOC_SHADOW_REMOVAL_CAPTURE_DIALOG: Key<Boolean> = Key<Boolean>("com.motorola.camera.mot_doc_shadow_removal_capture_dialog", Boolean::class.javaPrimitiveType)
        @JvmField
        val AUTO_ENHANCE_LAUNCH_COUNT: Key<Int> = Key<Int>("com.motorola.camera.auto_enhance_launch_count", Int::class.javaPrimitiveType)
        @JvmField
        val GOOGLE_AUTO_ENHANCE_SHOW_DIALOG: Key<Boolean> = Key<Boolean>("com.motorola.camera.google_auto_enhance_show_dialog", Boolean::class.javaPrimitiveType)
        @JvmField
        val CMS_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.cms_enable", Boolean::class.javaPrimitiveType)
        @JvmField
        val MOTION_CAPTURE_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.motion_capture_enable", Boolean::class.javaPrimitiveType)
        @JvmField
        val HIGH_RES_SWITCH_PHOTO_REMINDER: Key<Boolean> = Key<Boolean>("com.motorola.camera.high_res_switch_photo_reminder", Boolean::class.javaPrimitiveType)
        @JvmField
        val MCF_BST_DSLR_MODE: Key<Boolean> = Key<Boolean>("com.motorola.camera.mcf_bst_dslr_mode", Boolean::class.javaPrimitiveType)
        @JvmField
        val THUMBNAIL_JPEG_QUALITY: Key<Int> = Key<Int>("com.motorola.camera.thumbnail_jpeg_quality", Int::class.javaPrimitiveType)

        /** Encoder profile level of the video recorder. */
        @JvmField
        val PROFILE_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.profile_level", Int::class.javaPrimitiveType)

        /** Zoom the zoom UI shows, recorded for the capture analytics. */
        @JvmField
        val ZOOM_UI_ANALYTICS: Key<Int> = Key<Int>("com.motorola.camera.zoom_ui_analytics", Int::class.javaPrimitiveType)

        // Face beauty
        @JvmField
        val FACE_BEAUTY_VERSION: Key<String> = Key<String>("com.motorola.camera.face_beauty_version", String::class.java)
        @JvmField
        val FACE_BEAUTY_LEVEL_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.face_beauty_level_enable", Boolean::class.javaPrimitiveType)
        @JvmField
        val FACE_BEAUTY_SMART_ADJUSTMENT_LEVEL: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_smart_adjustment_level", Int::class.javaPrimitiveType)
        @JvmField
        val FACE_BEAUTY_FINETUNE_TONING_NATURAL: Key<Int> = Key<Int>("com.motorola.camera.face_beauty_finetune_toning_natural", Int::class.javaPrimitiveType)

        // Video DV
        @JvmField
        val VIDEO_DV: Key<Boolean> = Key<Boolean>("com.motorola.camera.video_dv", Boolean::class.javaPrimitiveType)
        @JvmField
        val VIDEO_DV_AUTO_RECORD: Key<Boolean> = Key<Boolean>("com.motorola.camera.video_dv_auto_record", Boolean::class.javaPrimitiveType)

        /** 0 records at once, 1 counts down first. */
        @JvmField
        val VIDEO_DV_START_DELAY: Key<Int> = Key<Int>("com.motorola.camera.video_dv_start_delay", Int::class.javaPrimitiveType)
        @JvmField
        val VIDEO_DV_START_VALUES: MutableList<Int> =
            java.util.Collections.unmodifiableList<Int>(
                listOf<Int>(0, 1)
            )

        // Tilt shift
        @JvmField
        val MINIATURE_BOKEH: Key<Boolean> = Key<Boolean>("com.motorola.camera.miniature_bokeh", Boolean::class.javaPrimitiveType)
        @JvmField
        val MINIATURE_BOKEH_PARAMS: Key<TiltShiftUtil.MiniatureBokehParams> = Key<TiltShiftUtil.MiniatureBokehParams>("com.motorola.camera.miniature_bokeh_params", TiltShiftUtil.MiniatureBokehParams::class.java)
        @JvmField
        val DEFAULT_MINIATURE_BOKEH_PARAMS = TiltShiftUtil.MiniatureBokehParams(0, 0, 0, 0, 0, 0)

        // Mirror effects: the effect chosen now and the one saved to come back to.
        @JvmField
        val MIRROR_EFFECT_TYPE: Key<RenderEffectItem> = Key<RenderEffectItem>("com.motorola.camera.mirror_effect_type", RenderEffectItem::class.java)
        @JvmField
        val MIRROR_EFFECT_SAVE_STATE: Key<RenderEffectItem> = Key<RenderEffectItem>("com.motorola.camera.mirror_effect_save_state", RenderEffectItem::class.java)
        @JvmField
        val DEFAULT_EFFECT_TYPE = RenderEffectItem()

        /** Media store uris of captures whose pending state is not cleared yet. */
        @JvmField
        val PENDING_MEDIA_URIS: Key<Array<String>> = Key<Array<String>>("com.motorola.camera.pending_media_uris", Array<String>::class.java)
        @JvmField
        val DEFAULT_PENDING_URIS: Array<String> = arrayOf()

        // Long exposure: the type (LONG_EXPOSURE_TYPE_*), the shutter speed index stored per
        // type, the shutter labels and durations in ms the long exposure UI fills in slider
        // order, and the slider state it last reported.
        @JvmField
        val LONG_EXPOSURE_TYPE: Key<Int> = Key<Int>("com.motorola.camera.long_exposure_type", Int::class.javaPrimitiveType)
        const val LONG_EXPOSURE_TYPE_TRAFFIC = 0
        const val LONG_EXPOSURE_TYPE_WATER = 1
        const val LONG_EXPOSURE_TYPE_LIGHT = 2
        const val LONG_EXPOSURE_TYPE_STAR = 3
        @JvmField
        val LP_TRAFFIC_SHUTTER_SPEED: Key<Int> = Key<Int>("com.motorola.camera.lp_traffic_shutter_speed", Int::class.javaPrimitiveType)
        @JvmField
        val LP_WATER_SHUTTER_SPEED: Key<Int> = Key<Int>("com.motorola.camera.lp_water_shutter_speed", Int::class.javaPrimitiveType)
        @JvmField
        val LP_LIGHT_SHUTTER_SPEED: Key<Int> = Key<Int>("com.motorola.camera.lp_light_shutter_speed", Int::class.javaPrimitiveType)
        @JvmField
        val LP_STAR_SHUTTER_SPEED: Key<Int> = Key<Int>("com.motorola.camera.lp_star_shutter_speed", Int::class.javaPrimitiveType)
        @JvmField
        val LONGEXPOSURE_COUNTDOWN_DURATION: Key<Long> = Key<Long>("com.motorola.camera.longexposure_countdown_duration", Long::class.javaPrimitiveType)
        @JvmField
        val LP_TRAFFIC_SHUTTER_MAP = LinkedHashMap<String, Long>()
        @JvmField
        val LP_WATER_SHUTTER_MAP = LinkedHashMap<String, Long>()
        @JvmField
        val LP_LIGHT_SHUTTER_MAP = LinkedHashMap<String, Long>()
        @JvmField
        val LP_STAR_SHUTTER_MAP = LinkedHashMap<String, Long>()
        @JvmField
        var LP_TRAFFIC_SHUTTER_INFO: String? = null
        @JvmField
        var LP_WATER_SHUTTER_INFO: String? = null
        @JvmField
        var LP_LIGHT_SHUTTER_INFO: String? = null
        @JvmField
        var LP_STAR_SHUTTER_INFO: String? = null

        // Debug settings
        @JvmField
        val DEBUG_HDR_SETTING: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_hdr_setting", Boolean::class.javaPrimitiveType)
        @JvmField
        val DEBUG_OIS_BOKEH_FORCE_SETTING: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_ois_bokeh_force_setting", Boolean::class.javaPrimitiveType)
        @JvmField
        val DEBUG_AI_SCENE_ADJUSTMENT_SHOW_PILL: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_ai_scene_adjustment_show_pill", Boolean::class.javaPrimitiveType)
        @JvmField
        val DEBUG_VIDEO_HDR_STATE_ENABLE: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_video_hdr_state_enable", Boolean::class.javaPrimitiveType)
        @JvmField
        val DEBUG_VSTAB_IHC_3_OPTIONS: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_vstab_ihc_3_options", Boolean::class.javaPrimitiveType)
        @JvmField
        val DEBUG_ISP_HIDL: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_isp_hidl", Boolean::class.javaPrimitiveType)
        @JvmField
        val DEBUG_OFFLINE_POSTPROC: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_offline_postproc", Boolean::class.javaPrimitiveType)
        @JvmField
        val MCF_DEBUG_RAW_HDR: Key<Boolean> = Key<Boolean>("com.motorola.camera.mcf_debug_raw_hdr", Boolean::class.javaPrimitiveType)
        @JvmField
        val DEBUG_DISABLE_BRIGHTNESS_BUMP: Key<Boolean> = Key<Boolean>("com.motorola.camera.debug_disable_brightness_bump", Boolean::class.javaPrimitiveType)

        /** The SoftBank carrier, read from the carrier info property. */
        @JvmField
        val SOFTBANK_PROPERTY_CARRIER_VALUES: MutableList<String> = java.util.Collections.unmodifiableList<String>(
            mutableListOf("softbank")
        )

        /**
         * Carriers for which the mirror mode shortcut stays hidden; none is listed, so the
         * shortcut follows the mirror support alone.
         */
        @JvmField
        val MIRROR_MODE_SHORTCUT_HIDE_CARRIER_VALUES: MutableList<String> = java.util.Collections.emptyList<String>()

        /** The modes menu reads the capture mode setting, MODE. */
        @JvmField
        val CAPTURE_MODE: Key<Int> = MODE

        // Capture mode ids that processCharacteristics leaves out of the CLI_WIDE modes, as
        // SettingsHelper tests them: depth (isDepthMode), super night (isSuperNightMode) and
        // slow motion (isSlowMotionMode).
        private const val SDOF = 6
        private const val NIGHT_CAMERA = 24
        private const val SLOWMO = 3
        // No caller or list gives the id of this mode; 52 is an id no other mode uses.
        private const val SHANHAI = 52

    private const val TAG = "SettingsManager"

    /**
     * This is false until set.
     */
    @JvmField
    var mHasExternalCamera = false

    /**
     * This starts as Collections.emptyMap(), which is read-only. Fill it by assigning a new map;
     * calling put on the default throws UnsupportedOperationException.
     */
    @JvmField
    var mCameraCharacteristicsMap: Map<String, CameraCharacteristics> = Collections.emptyMap()

    /**
     * This is a plain HashMap with no synchronization of its own. A later put for the same name
     * replaces the earlier Key.
     */
    @JvmField
    val mSettingNameToSettingKeyMap = HashMap<String, Key<*>>()

    /**
     * This maps a name to a flag; get returns null for a name that was never put, not false.
     */
    @JvmField
    val mAvailableCapabilities = HashMap<String, Int>()

    /**
     * This stays CameraType.UNKNOWN until a camera type is assigned.
     */
    @JvmField
    var mCurrentCameraType: CameraType = CameraType.UNKNOWN

    /**
     * This holds, per camera id, the capture request keys of that camera by name. A missing id
     * gives null from get, not an empty map.
     */
    @JvmField
    val mAvailableCaptureRequestKeys = HashMap<String, Map<String, CaptureRequest.Key<*>>>()

    /**
     * EnumMap rejects null keys and iterates in CameraType declaration order, not insertion order.
     */
    @JvmField
    val mCameraMap = EnumMap<CameraType, String>(CameraType::class.java)

    /**
     * Like mCameraMap, this is keyed by CameraType; iteration follows enum declaration order and
     * null keys throw.
     */
    @JvmField
    val mMcfSensorNameMap = EnumMap<CameraType, String>(CameraType::class.java)

    /**
     * List of virtual cameras.
     */
    @JvmField
    val mVirtualCameras = HashSet<CameraType>()

    /**
     * List of camera types that have error.
     */
    @JvmField
    val mCameraTypeErrorSet = ArraySet<CameraType>()

    /**
     * Camera type each picture size key was last set up for.
     */
    @JvmField
    val mPictureSizeSettingsMap = HashMap<Key<Size>, CameraType>()

    // Per camera type: photo size to its resolution summary text
    @JvmField
    val mPhotoSizeSummaryMap = HashMap<CameraType, HashMap<Size, String>>()
    @JvmField
    val mFormatToSummaryMap = HashMap<VideoFormat, String>()

    /**
     * Physical cameras by camera type.
     */
    @JvmField
    val mPhysicalCameraMap = EnumMap<CameraType, Map<PhysicalRole, CameraType>>(CameraType::class.java)
    @JvmField
    val mSettingsMap: MutableMap<com.motorola.camera.settings.SettingsManager.Key<*>, com.motorola.camera.settings.Setting<*>> =
        SettingsFactory.getSettingsMap() as HashMap<com.motorola.camera.settings.SettingsManager.Key<*>, com.motorola.camera.settings.Setting<*>>
    @JvmField
    var mLanguageTag: String

    /**
     * Every factory key is indexed by its mName. A later key with the same name replaces the
     * earlier one, and a null key throws.
     */
    init {
        for (key in mSettingsMap.keys) {
            mSettingNameToSettingKeyMap.put(key!!.mName, key)
        }
        MediaVolumesHolder.addMediaVolumesChangedListener { updateMediaVolumes() }
        val locale = Locale.getDefault()
        mLanguageTag = locale.toLanguageTag()
    }

    /**
     * Compares against the format stored for BACK_MAIN, with the current value passed as the
     * default. Returns true on the first supported format with the same video size and upper frame
     * rate. An empty supported list returns false, and a null loaded format throws at the first
     * comparison.
     */
    @JvmStatic
    fun allowCurrentBackCameraVideoParam(type: CameraType): Boolean {
        val videoSizeKey = VIDEO_SIZE
        val setting = get(videoSizeKey)!!
        val curSelectedFormat = setting.mPersistBehavior.load(
            setting,
            CameraType.BACK_MAIN,
            setting.mValue as com.motorola.camera.VideoFormat?
        ) as com.motorola.camera.VideoFormat?
        for (newFormat in setting.getSupportedValues(type) as List<com.motorola.camera.VideoFormat>) {
            if (newFormat.mVideoSize == curSelectedFormat!!.mVideoSize) {
                if (VideoHelper.isSameFrameRateUpper(
                        newFormat,
                        curSelectedFormat!!
                    )
                ) {

                    return true
                }
            }
        }
        return false
    }

    /**
     * Unlocks every locked setting whose key is not in settingSet; keys in the list keep their
     * lock state. Every key must map to a setting, or get(...)!! throws.
     */
    @JvmStatic
    fun cleanUpLockedBut(settingSet: List<Key<Int>>) {
        for (setting in mSettingsMap.keys) {
            if (!settingSet.stream()
                    .anyMatch { it == setting } && get(
                    setting as Key<Any>
                )!!.mLocked
            ) {
                setUnlocked(setting as Key<Any>)
            }
        }
    }

    /**
     * On every call, the timer, torch, exposure compensation, ultra-wide facing, selective color
     * and battery toast state are reset. Camera types, mode, facing, dual capture, night vision
     * and VSTAB/IHC are reset only when resetAllSettings is true.
     */
    @JvmStatic
    @Synchronized
    fun clearSessionSettings(resetAllSettings: Boolean, isProEnabled: Boolean) {
        if (resetAllSettings) {
            if (ZoomHelper.hasValidBlendingConfig()) {
                if (SettingsHelper.isZoomBlendingSupported()) {
                    set(BACK_TYPE, CameraType.ZOOM_BLENDING)
                } else {
                    set(BACK_TYPE, CameraType.BACK_MAIN)
                }
            } else {
                set(BACK_TYPE, CameraType.BACK_MAIN)
            }
            set(BACK_PHYSICAL_TYPE, CameraType.BACK_MAIN)
            if (hasCamera(CameraType.FRONT_MAIN!!)) {
                set(FRONT_PHYSICAL_TYPE, CameraType.FRONT_MAIN)
            }
            setupZoom()
            // Reset to default mode and camera facing if not keep last mode
            if (!(get(KEEP_LAST_MODE)!!.mValue as Boolean)) {
                set(MODE, 0)
                set(MODE_MENU, 1000)
                set(CAMERA_FACING, 1)
            }
            // Slide service mode forces mode 0 even when KEEP_LAST_MODE kept the last mode.
            if (SettingsHelper.isSlideServiceMode()) {
                set(MODE, 0)
            }
            if (SettingsHelper.isHighResInPhotoModeSupported()) {
                set(HIGH_RES_IN_PHOTO_MODE_ENABLED, false)
            }
            resetDualCaptureSettings()
            set(VIDEO_NIGHT_VISION, 0)
            resetVstabIhcSettings()
        }
        get(TIMER)!!.clearCachedValue()
        // Focus, manual focus, white balance, exposure time, ISO and pro compensation are cleared
        // only when pro mode is unsupported; otherwise they survive the session reset.
        if (!SettingsHelper.isProModeSupported(isProEnabled)) {
            set(FOCUS_MODE, 0)
            set(MANUAL_FOCUS, 0f)
            get(WHITE_BALANCE)!!.clearCachedValue()
            get(EXPOSURE_TIME)!!.clearCachedValue()
            get(ISO)!!.clearCachedValue()
            set(AE_COMPENSATION_PRO, 0)
        }
        set(AE_COMPENSATION, 0)
        get(TORCH)!!.clearCachedValue()

        set(ULTRA_WIDE_FACING, 1)

        get(SELECTIVE_COLOR)!!.clearCachedValue()
        get(SELECTIVE_COLOR_PIXEL)!!.clearCachedValue()
        get(SELECTIVE_COLOR_THRESHOLD)!!.clearCachedValue()
        get(SELECTIVE_COLOR_ROI)!!.clearCachedValue()
        set(BATTERY_FEATURE_LIMITED_SHOW_TOAST, true)
    }

    /**
     * Writes one picture size to both ZOOM_BLENDING and BACK_MAIN so the two types keep the same
     * value.
     */
    @JvmStatic
    fun consistZoomBlendingWithMain(
        setting: Setting<Size>,
        cameraType: CameraType,
        value: Size
    ) {
        val isQCFA: Boolean = SettingsHelper.isQcfaSupported(getBackMainCamera())
        val isQcfaUpscaleBackMainOnly: Boolean = SettingsHelper.isQcfaUpscaleOnlyInBackMain() ||
                (SettingsHelper.isQcfaUpscaleOnlyBothInSatAndBackMain() && !SettingsHelper.isProPhotoMode() && !SettingsHelper.isSuperNightMode())
        // Mirroring applies only when zoom blending is supported and present, and either the back
        // main camera has no QCFA or QCFA upscaling is limited to back main. Camera types other
        // than these two are never mirrored.
        if (SettingsHelper.isZoomBlendingSupported() && hasBackZoomBlendingCamera() && (!isQCFA || isQcfaUpscaleBackMainOnly)) {
            if (cameraType == CameraType.ZOOM_BLENDING) {
                // keep ZOOM_BLENDING and BACK_MAIN on the same value
                setting.mPersistBehavior.performWrite(setting, value, CameraType.BACK_MAIN)
            } else if (cameraType == CameraType.BACK_MAIN) {
                setting.mPersistBehavior.performWrite(setting, value, CameraType.ZOOM_BLENDING)
            }
        }
    }

    /**
     * Throws RuntimeException when either key has no setting; otherwise dst receives src's
     * supported values for this camera type only.
     */
    @JvmStatic
    fun <T> copySupportedValues(cameraType: CameraType, dst: Key<T>, src: Key<T>) {
        val srcSetting: Setting<T>? = get(src)
        val dstSetting: Setting<T>? = get(dst)

        if (srcSetting == null || dstSetting == null) {
            throw RuntimeException("No setting found matching:" + src + " " + dst)
        }
        val supportedValues = srcSetting.getSupportedValues(cameraType)
        dstSetting.setSupportedValues(cameraType, supportedValues)
    }

    /** Java callers pass facing and mode first, then the switch request. */
    @JvmStatic
    fun decideCameraType(cameraFacing: Int, cameraMode: Int, isSwitchCameraRequested: Boolean): CameraType =
        decideCameraType(isSwitchCameraRequested, cameraFacing, cameraMode)

    // Decides the camera type that will be used to open camera for the
    // given camera facing and mode.
    @JvmStatic
    fun decideCameraType(
        isSwitchCameraRequested: Boolean,
        cameraFacing: Int,
        cameraMode: Int
    ): CameraType {
        // Reloads the dual camera mode from its persisted store so the setting holds its stored
        // value before the branches below run.
        val dualCameraMode = get(DUAL_CAMERA_MODE)!!
        dualCameraMode.mPersistBehavior.performRead(dualCameraMode)
        var currCameraFacing = cameraFacing
        // A value of -1 for facing or mode means the stored CAMERA_FACING or MODE is used. A
        // facing other than front or back leaves the result UNKNOWN.
        if (cameraFacing == -1) {
            currCameraFacing = get(CAMERA_FACING)!!.mValue as Int
        }
        var requestedMode = cameraMode
        if (cameraMode == -1) {
            val modeSetting = get(MODE)!!
            modeSetting.mPersistBehavior.performRead(modeSetting)
            requestedMode = modeSetting.mValue as Int
        }
        var desiredType: CameraType = CameraType.UNKNOWN
        when (currCameraFacing) {
            CameraMetadata.LENS_FACING_FRONT -> {
                desiredType = CameraType.FRONT_MAIN
                val currentFrontId: CameraType = get(FRONT_PHYSICAL_TYPE)!!.mValue as CameraType
                // CLI cameras are used when a switch is requested with a CLI camera present, or in
                // desktop mode with the lid closed. CLI_WIDE is picked only if the stored front
                // type is a wide one and a CLI ultra-wide exists; otherwise CLI_MAIN is used.
                if ((isSwitchCameraRequested && hasCliCamera())
                    || Util.isDesktopModeWithLidClosed()
                ) {
                    desiredType =
                        if ((currentFrontId == CameraType.FRONT_WIDE || currentFrontId == CameraType.CLI_WIDE)
                            && hasCliUwCamera()
                        ) CameraType.CLI_WIDE else CameraType.CLI_MAIN
                } else if ((currentFrontId == CameraType.FRONT_WIDE || currentFrontId == CameraType.CLI_WIDE)
                    && hasFrontUwCamera()
                ) {
                    desiredType = CameraType.FRONT_WIDE
                }
            }
            CameraMetadata.LENS_FACING_BACK -> {
                val backFacing = get(BACK_TYPE)!!
                backFacing.mPersistBehavior.performRead(backFacing)

                val backFacingCamera: CameraType = backFacing.mValue as CameraType
                // Get the back physical type
                val backPhysicalCameraId = get(BACK_PHYSICAL_TYPE)!!
                backPhysicalCameraId.mPersistBehavior.performRead(backPhysicalCameraId)
                val backPhysicalType: CameraType = backPhysicalCameraId.mValue as CameraType
                desiredType = backPhysicalType

                // Branch order is the priority, and the first matching condition wins. A switch
                // request with a CLI camera overrides debug ids, depth, dual capture and every
                // video mode below, so moving a branch changes which camera opens.
                if (isSwitchCameraRequested && hasCliCamera()) {
                    desiredType = CameraType.CLI_MAIN
                } else if (backFacingCamera == CameraType.DEBUG_ID) {
                    desiredType = CameraType.DEBUG_ID
                } else if (SettingsHelper.isDualLogicalCameraSupported() &&
                    SettingsHelper.isDualLogicalDepthMode()
                ) {
                    desiredType = if (backPhysicalType == CameraType.LOGICAL_DEPTH3X) {
                        CameraType.LOGICAL_DEPTH3X
                    } else if (backPhysicalType == CameraType.LOGICAL_DEPTH1X) {
                        CameraType.LOGICAL_DEPTH1X
                    } else if (SettingsHelper.isDualCameraMode(8) &&
                        hasBackLogicalDepthSecondaryCamera()
                    ) {
                        CameraType.LOGICAL_DEPTH_SECONDARY
                    } else if (SettingsHelper.isPortraitLensMode() || (JsonConfig.mDeviceConfigHolder.mPortraitLens && currCameraFacing == 1 && requestedMode == 18)) {
                        val logicalMultiCamSetting =
                            get(PORTRAIT_LENS_FOCAL_SEGMENT)!!
                        logicalMultiCamSetting.mPersistBehavior.performRead(logicalMultiCamSetting)
                        val focalSegmentInt = logicalMultiCamSetting.mValue as Int
                        var cameraType =
                            PortraitLensUtil.getCameraType((PortraitLensUtil.FocalSegment.values())[focalSegmentInt])
                        if (cameraType == CameraType.UNKNOWN) {
                            val fallbackFocalSegment = PortraitLensUtil.FocalSegment.STANDARD
                            set(PORTRAIT_LENS_FOCAL_SEGMENT, 2)
                            cameraType =
                                PortraitLensUtil.getCameraType(fallbackFocalSegment)
                        }
                        cameraType
                    } else {
                        CameraType.LOGICAL_DEPTH
                    }
                } else if (hasBackSlaveCamera() && SettingsHelper.isDualDepthMode() &&
                    SettingsHelper.isDualCameraMainAsSlave()
                ) {
                    desiredType = CameraType.BACK_SLAVE
                } else if (SettingsHelper.isDualCaptureMode()) {
                    desiredType = getDualCaptureRearMasterCameraType()
                } else if (SettingsHelper.isVideoHDR10Mode() ||
                    (SettingsHelper.isVideoSHDRFeatureSupported() &&
                        SettingsHelper.isVideoMode() &&
                        isCurrentBackFacing() &&
                        (get(DEBUG_SHDR_MANUAL_CONTROL)!!.mValue as Boolean) &&
                        (get(DEBUG_SHDR_ENABLE)!!.mValue as Boolean))
                ) {
                    desiredType = CameraType.BACK_MAIN
                } else if (SettingsHelper.isVideoNightVisionSupported() && SettingsHelper.isVideoNightVisionOn()) {
                    desiredType = CameraType.BACK_MAIN
                } else if (requestedMode == 1
                    && SettingsHelper.isVstabIhcSupported() && SettingsHelper.isVstabIhcOn()
                ) {
                    desiredType = CameraType.BACK_WIDE
                } else if (SettingsHelper.isPortraitVideoMode(CameraType.BACK_MAIN)) {
                    desiredType = CameraType.BACK_MAIN
                } else if (SettingsHelper.isCurrentMode(2)) {
                    desiredType = CameraType.BACK_MAIN
                } else if (SettingsHelper.isHighMPRemosaicFamilyMode()) {
                    if ((backPhysicalType == CameraType.BACK_WIDE || backPhysicalType == CameraType.BACK_TELE)
                        && SettingsHelper.isHwQcfa(
                            getCameraId(
                                backPhysicalType
                            )
                        )
                    ) {
                        desiredType = backPhysicalType
                    } else {
                        desiredType = CameraType.BACK_MAIN
                    }
                } else if (SettingsHelper.isVideoDepthMode()) {
                    // Video depth uses BACK_MAIN unless depth video is unsupported there, in which
                    // case LOGICAL_DEPTH_VIDEO is used.
                    desiredType = CameraType.BACK_MAIN
                    if (!SettingsHelper.isDepthVideoSupportedInBackMainCamera()) {
                        desiredType = CameraType.LOGICAL_DEPTH_VIDEO
                    }
                } else if (!ZoomHelper.hasValidBlendingConfig()) {
                    if (get(BACK_TYPE)!!.mValue as CameraType == CameraType.BACK_WIDE) {
                        desiredType = CameraType.BACK_WIDE
                        // Slow motion falls back to BACK_MAIN when the ultra-wide camera does not
                        // support it.
                        if (SettingsHelper.isSlowMotionMode() &&
                            !SettingsHelper.isSlowMotionSupportedByUltraWide()
                        ) {
                            desiredType = CameraType.BACK_MAIN
                        }
                    } else if (backFacingCamera == CameraType.BACK_TELE) {
                        desiredType = CameraType.BACK_TELE
                    } else if (backPhysicalType == CameraType.BACK_MACRO) {
                        desiredType = CameraType.BACK_MACRO
                    } else {
                        desiredType = CameraType.BACK_MAIN
                    }
                } else if (hasBackZoomBlendingCamera() && ZoomHelper.zoomBlendingSupportedModes()
                        .contains(requestedMode)
                ) {
                    desiredType = CameraType.ZOOM_BLENDING
                    // When a macro camera exists, a stored macro physical type wins over all the
                    // video and zoom checks in this branch.
                    if (hasBackMacroCamera() && backPhysicalType == CameraType.BACK_MACRO) {
                        desiredType = CameraType.BACK_MACRO
                    } else if (requestedMode == 1 ||
                        requestedMode == 13
                    ) {
                        val videoSizeSetting = get(VIDEO_SIZE)!!
                        val chosenVideoFormat =
                            videoSizeSetting.mValue as VideoFormat
                        if (backPhysicalType == CameraType.BACK_WIDE) {
                            if (VideoFormat.UHD_8K_SIZES.contains(chosenVideoFormat.mVideoSize)
                                || (chosenVideoFormat.mVideoCaptureRate.contains(60)
                                        && SettingsHelper.isSensorOnly30FpsAndZoomBlendingSupport60Fps(
                                    backPhysicalType,
                                    false
                                ))
                            ) {
                                // Writes BACK_PHYSICAL_TYPE as BACK_MAIN and returns early. An 8K
                                // size, or 60 fps on a wide sensor that only reaches 30 fps, skips
                                // the zoom-blending video checks below, and later calls start from
                                // BACK_MAIN.
                                desiredType = CameraType.BACK_MAIN
                                set(BACK_PHYSICAL_TYPE, CameraType.BACK_MAIN)
                                return desiredType
                            }
                        }
                        // This read replaces the setting's mValue with the format stored for
                        // ZOOM_BLENDING. The size checked below, and the value left on the setting
                        // afterwards, is that zoom-blending format, not the one read at the top of
                        // this branch.
                        videoSizeSetting.mPersistBehavior.performRead(videoSizeSetting, CameraType.ZOOM_BLENDING)
                        val zbVideoSize: VideoFormat =
                            videoSizeSetting.mValue as VideoFormat
                        // This applies when the zoom-blending video size limits the zoom range and
                        // BACK_TYPE is a zoom-blending type. BACK_MAIN is used if zoom must be
                        // limited by video size, or if the back physical camera does not list that
                        // exact format; otherwise the stored physical camera is restored.
                        if (SettingsHelper.isZoomRangeLimited(zbVideoSize)) {
                            if (isZoomBlendingCameraType(backFacingCamera)) {
                                val videoSizeValues = videoSizeSetting.getSupportedValues(
                                    backPhysicalType
                                ) as List<VideoFormat>

                                // fall back to BACK_MAIN when the zoom blending video size
                                // is not supported by the back physical camera
                                if (SettingsHelper.shouldLimitZoomByVideoSize() || !videoSizeValues.stream()
                                        .anyMatch { it == zbVideoSize }
                                ) {
                                    desiredType = CameraType.BACK_MAIN
                                } else {
                                    // restore the last used back physical camera type
                                    desiredType = backPhysicalType
                                }
                            } else {
                                desiredType = backPhysicalType
                            }
                        } else {
                            desiredType = CameraType.ZOOM_BLENDING
                        }
                    } else if (SettingsHelper.isQcfaUpscaleOnlyInBackMain() &&
                        !SettingsHelper.isSpotColorVideoMode(requestedMode)
                    ) {
                        val backCameraSize = get(PICTURE_SIZE)!!
                        // Reads the picture size stored for BACK_MAIN into mValue. A size that
                        // limits the zoom range keeps the session on BACK_MAIN instead of
                        // ZOOM_BLENDING.
                        backCameraSize.mPersistBehavior.performRead(backCameraSize, CameraType.BACK_MAIN)
                        val currentBackSize: Size = backCameraSize.mValue as Size
                        desiredType = if (SettingsHelper.isZoomRangeLimited(currentBackSize)) {
                            CameraType.BACK_MAIN
                        } else {
                            CameraType.ZOOM_BLENDING
                        }
                    } else if (SettingsHelper.isHighResInPhotoModePossible() &&
                        SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()
                    ) {
                        // High res in photo mode uses Main instead of ZB
                        desiredType = CameraType.BACK_MAIN
                    } else {
                        desiredType = CameraType.ZOOM_BLENDING
                    }
                } else {
                    desiredType = backPhysicalType
                }
            }
        }
        return desiredType
    }

    /**
     * A missing setting, null list or empty list is a no-op. Otherwise all values are added first,
     * and then each listener is notified once while holding the listener collection's lock.
     */
    @JvmStatic
    fun <T> disableValues(key: SettingsManager.Key<T>, values: List<T>?) {
        val setting: Setting<T>? = get(key)
        if (setting == null || values == null || values.isEmpty()) {
            return
        }

        values.forEach { setting.mDisabledValues.add(it) }

        synchronized(setting.mDisabledListeners) {
            setting.mDisabledListeners.stream()
                .forEach { (it as SettingDisabledValueListener<*>).onValueDisabled() }
        }
    }

    /**
     * A missing setting, null list or empty list does nothing. Values are removed first, and then
     * each listener is notified once under the listener collection's lock.
     */
    @JvmStatic
    fun <T> enableValues(key: SettingsManager.Key<T>, values: List<T>?) {
        val setting: Setting<T>? = get(key)
        if (setting == null || values == null || values.isEmpty()) {
            return
        }

        values.forEach { setting.mDisabledValues.remove(it) }

        synchronized(setting.mDisabledListeners) {
            setting.mDisabledListeners.stream()
                .forEach { (it as SettingDisabledValueListener<*>).onValueDisabled() }
        }
    }

    /**
     * Returns null for a key that has no setting. Most callers here use !!, so a missing key fails
     * with NullPointerException.
     */
    @JvmStatic
    operator fun <T> get(key: SettingsManager.Key<T>): Setting<T> {
        return mSettingsMap[key] as Setting<T>
    }

    /**
     * Sorts the supported list itself by area, largest first, so the result is in descending area.
     * For example, 4000x3000 (12,000,000 px) comes before 1920x1080 (2,073,600 px); equal areas
     * keep their order because the sort is stable.
     */
    @JvmStatic
    fun getAllowedSupportedPictureSizesForAspect(aspectRatio: PreviewSize.AspectRatio): List<Size> {
        val cameraType = getCurrentCameraType()
        val supportedSizes: List<Size> = (get(PICTURE_SIZE)!!
            .getAllowedSupportedValues(cameraType)) as List<Size>
        val list = ArrayList<Size>()
        (supportedSizes as ArrayList<Size>).sortWith(Comparator { a, b ->
            Integer.compare(b.width * b.height, a.width * a.height)
        })
        for (size in supportedSizes) {
            if (aspectRatio == PreviewSize.getSupportedAspectRatio(size)) {
                list.add(size)
            }
        }
        return list
    }

    /**
     * A null id returns null without logging. An id without characteristics is logged and returns
     * null, as does a key the camera does not report.
     */
    @JvmStatic
    fun <T> getCameraCharacteristic(
        cameraId: String?,
        key: CameraCharacteristics.Key<T>
    ): T? {
        if (cameraId == null) {
            return null
        }
        val characteristics = getCharacteristics(cameraId)
        if (characteristics == null) {
            Log.e("SettingsManager", "CameraCharacteristics is null for cameraId=" + cameraId + " and key=" + key.name)
            return null
        }
        return characteristics.get(key)
    }

    /**
     * DEBUG_ID resolves through the DEBUG_CAMERA_ID setting, which is read from its store only
     * while no persisted value is loaded. Other types come from mCameraMap and give null when
     * unmapped.
     */
    @JvmStatic
    fun getCameraId(type: CameraType?): String? {
        if (type == CameraType.DEBUG_ID) {
            val debugCameraId = get(DEBUG_CAMERA_ID)!!
            val persistBehavior = debugCameraId.mPersistBehavior
            if (persistBehavior.mPersistedValue == null) {
                persistBehavior.performRead(debugCameraId)
            }
            return debugCameraId.mValue
        }
        return mCameraMap[type]
    }

    @JvmStatic
    fun getCameraIds(): Set<String> {
        return mCameraCharacteristicsMap.keys
    }

    @JvmStatic
    fun getCameraTypes(): Set<CameraType> {
        return mCameraMap.keys
    }

    /**
     * Each failing camera type sets one bit of the sensor code, and several types combine by OR.
     * For example, BACK_MAIN and BACK_WIDE give 0x01000000 | 0x10000000 = 0x11000000. FRONT_MAIN
     * and FRONT_WIDE share a bit, as do BACK_DEPTH and BACK_SLAVE; other types are only logged,
     * and a null entry throws.
     */
    @JvmStatic
    fun getCamerasErrors(): com.motorola.camera.utility.Error {
        var sensorCode = 0
        for (cameraType in mCameraTypeErrorSet) {
            when (cameraType!!) {
                CameraType.BACK_MAIN -> sensorCode = sensorCode or 0x01000000
                CameraType.FRONT_MAIN, CameraType.FRONT_WIDE -> sensorCode =
                    sensorCode or 0x02000000
                CameraType.BACK_DEPTH, CameraType.BACK_SLAVE -> sensorCode = sensorCode or 0x04000000
                CameraType.BACK_WIDE -> sensorCode = sensorCode or 0x10000000
                CameraType.BACK_TELE -> sensorCode = sensorCode or 0x20000000
                CameraType.BACK_MACRO -> sensorCode = sensorCode or 0x40000000
                else -> Log.w("Error", "getSensorCodeByCamType, unhandled camera type: $cameraType")
            }
        }
        val builder = com.motorola.camera.utility.Error.ErrorBuilder()
        builder.sensor = sensorCode
        return com.motorola.camera.utility.Error(builder)
    }

    @JvmStatic
    fun getCharacteristics(cameraId: String?): CameraCharacteristics? {
        return mCameraCharacteristicsMap[cameraId]
    }

    /**
     * DEBUG_ID is mapped back to the first camera type, in enum order, whose id equals the debug
     * camera id. If none matches, DEBUG_ID is returned unchanged.
     */
    @JvmStatic
    fun getCurrentCameraType(): CameraType {
        var currentType = mCurrentCameraType
        if (currentType == CameraType.DEBUG_ID) {
            val debugCameraId = getCameraId(currentType)
            for (entry in mCameraMap.entries) {
                if (entry.value == debugCameraId) {
                    currentType = entry.key!!
                    break
                }
            }
        }
        return currentType
    }

    @JvmStatic
    fun getCurrentSlaveCameraType(): CameraType {
        val slaveCameraType: CameraType?
        if (SettingsHelper.isDualCameraMainAsSlave()) {
            slaveCameraType = CameraType.BACK_MAIN
        } else {
            slaveCameraType = CameraType.BACK_SLAVE
        }
        return slaveCameraType
    }

        /**
         * Returns the rotation of the camera image needed to justify it to the current display
         * rotation.
         *
         * @param mirrorOutput If the the output is mirrored. In this case the sign of the
         * orientation is inverted.
         */
        @JvmStatic
        fun getDisplayOrientation(id: String, mirrorOutput: Boolean): Int {
            val surfaceRotationDegrees =
                OrientationEvent.getSurfaceRotationDegrees(CameraApp.sInstance.mDisplayRotation)
            val lensFacing = getCameraCharacteristic(id, CameraCharacteristics.LENS_FACING)
            val sensorOrientation = getCameraCharacteristic(id, CameraCharacteristics.SENSOR_ORIENTATION)!!
            // Front lenses add the surface rotation and back lenses subtract it. The extra 180 on
            // the back path is then cancelled out by the mirror inversion below. Front, sensor
            // 270, surface 0: 270, inverted to 90.
            var displayOrientation = if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                (sensorOrientation + surfaceRotationDegrees) % 360
            } else {
                (sensorOrientation - surfaceRotationDegrees + 360 +
                        if (mirrorOutput) 180 else 0) % 360
            }
            if (mirrorOutput ||
                lensFacing == CameraCharacteristics.LENS_FACING_FRONT
            ) {
                // Mirroring reverses the direction of rotation, so the angle is negated modulo
                // 360; 0 stays 0.
                displayOrientation = (360 - displayOrientation) % 360
            }
            return displayOrientation
        }

        /**
         * Return the front camera type of dual capture mode.
         *
         */
        @JvmStatic
        fun getDualCaptureFrontCameraType(): CameraType {
            // Throws if the setting holds no value; the same applies to the other dual capture
            // getters.
            return get(DUAL_CAPTURE_FRONT_CAMERA_TYPE).mValue!!
        }

        /**
         * Returns the layout type of dual capture mode.
         *
         */
        @JvmStatic
        fun getDualCaptureLayoutType(): Int {
            return get(DUAL_CAPTURE_LAYOUT_TYPE).mValue!!
        }

        /**
         * Returns the dual capture camera grouping type.
         */
        @JvmStatic
        fun getDualCaptureCameraGroupType(): Int {
            return get(DUAL_CAPTURE_CAMERA_GROUP_TYPE).mValue!!
        }

        @JvmStatic
        fun getDualCapturePreviewFboSize(): PreviewSize? {
            // Always uses the wide ratio and the rear master camera, whatever the layout. Returns
            // the first match or null.
            return getDualCapturePreviewSizes(
                PreviewSize.AspectRatio.HD_WIDESCREEN,
                getDualCaptureRearMasterCameraType()
            ).run { if (this.isEmpty()) null else this[0] }
        }

        /**
         * Returns the preview size in dual capture.
         */
        @JvmStatic
        fun getDualCapturePreviewSize(): PreviewSize? {
            var previewRatio = PreviewSize.AspectRatio.HD_WIDESCREEN
            // The SS layout uses the standard ratio, and every other layout uses the wide one.
            if (isDualCaptureSSLayout()) {
                previewRatio = PreviewSize.AspectRatio.STANDARD
            }

            val master = getDualCapturePreviewSizes(previewRatio, getDualCaptureRearMasterCameraType())
            // The second camera is the rear slave in rear-rear grouping, otherwise the front
            // camera type.
            val slave = if (isDualCaptureCameraGroupRR()) {
                getDualCapturePreviewSizes(previewRatio, getDualCaptureRearSlaveCameraType())
            } else {
                getDualCapturePreviewSizes(previewRatio, getDualCaptureFrontCameraType())
            }
            val commons = master.toMutableList()
            // An empty list for either camera is an error. Sizes the two cameras don't share only
            // produce null below.
            if (commons.isEmpty() || slave.isEmpty()) {
                throw RuntimeException("Can't find matched preview size")
            }
            // Keeps master order, so the result is the master's first size that the other camera
            // also offers.
            commons.retainAll(slave)
            return if (commons.isEmpty()) {
                null
            } else {
                commons[0]
            }
        }

        /**
         * Returns the dual capture preview sizes of the given camera type which match the
         * aspect ratio and are closest to the surface size.
         *
         * @param name The dual capture camera type to retrieve preview sizes for.
         */
        @JvmStatic
        fun getDualCapturePreviewSizes(
            previewRatio: PreviewSize.AspectRatio,
            name: CameraType
        ): List<PreviewSize> {
            val sizeList = ArrayList<PreviewSize>()
            val sizes = getPreviewSizes(name)
            val previewSize = FastSettingsManager.get(FastSettingsManager.SURFACE_SIZE).mValue as Point?
            if (sizes != null && sizes.isNotEmpty()) {
                val previewSizes = PreviewSize.transformFrom(sizes.toList())
                var diff = Int.MAX_VALUE.toFloat()
                for (ps in previewSizes) {
                    val aspectRatio = SizeUtility.getTrueAspectRatio(ps.toSize())
                    if (SizeUtility.isSameAspectRatio(
                            aspectRatio,
                            previewRatio.getAspectRatio()
                        )
                    ) {
                        // Distance is measured from the size's smaller side to the surface x. A
                        // closer size resets the list, and equal distances are kept, so every size
                        // tied for the nearest survives.
                        val dif = abs(ps.getMin() - previewSize!!.x.toFloat())
                        if (dif < diff) {
                            sizeList.clear()
                            sizeList.add(ps)
                            diff = dif
                        }

                        if (dif == diff) {
                            sizeList.add(ps)
                        }
                    }
                }
            } else {
                // With no sizes reported, a single size is built from the surface x scaled by the
                // ratio. This throws if SURFACE_SIZE holds no value.
                val previewArea = previewSize!!.x
                sizeList.add(
                    PreviewSize(
                        (previewArea * previewRatio.getAspectRatio()).toInt(),
                        previewArea
                    )
                )
            }
            return sizeList
        }

        /**
         * Returns the preview type of dual capture mode.
         *
         */
        @JvmStatic
        fun getDualCapturePreviewType(): Int {
            return get(DUAL_CAPTURE_PREVIEW_TYPE).mValue!!
        }

        /**
         * Returns the rear master camera type of dual capture mode.
         *
         */
        @JvmStatic
        fun getDualCaptureRearMasterCameraType(): CameraType {
            return get(DUAL_CAPTURE_REAR_MASTER_CAMERA_TYPE).mValue!!
        }

        /**
         * Returns the rear slave camera type of dual capture mode.
         *
         */
        @JvmStatic
        fun getDualCaptureRearSlaveCameraType(): CameraType {
            return get(DUAL_CAPTURE_REAR_SLAVE_CAMERA_TYPE).mValue!!
        }

        /**
         * Returns Selected Front Camera Type in Dual Capture Mode or Current Camera Type in single
         * front camera mode.
         *
         */
        @JvmStatic
        fun getFrontCameraType(): CameraType {
            var frontCameraType = CameraType.FRONT_MAIN
            // Compared with true because the mode check may return null. Outside dual capture, a
            // current front wide camera is used, otherwise FRONT_MAIN.
            if (SettingsHelper.isDualCaptureMode() == true) {
                frontCameraType = getDualCaptureFrontCameraType()
            } else if (isCurrentFrontWideCamera()) {
                frontCameraType = getCurrentCameraType()
            }
            return frontCameraType
        }

        /**
         * Returns the global session UUID.
         */
        @JvmStatic
        fun getGlobalSessionUUID(): Long {
            // Throws if no session UUID has been stored.
            return get(GLOBAL_SESSION_UUID).mValue!!
        }

        /**
         * Return initial video format in HDR10 mode.
         *
         * @param fmt           video format
         * @param videoFormats  a list of video formats.
         */
        @JvmStatic
        fun getHDR10InitialVideoFormat(
            fmt: VideoFormat?,
            videoFormats: List<VideoFormat>
        ): VideoFormat {
            var defaultFmt: VideoFormat? = null

            if (fmt != null && SizeUtility.isSizeValid(fmt.mVideoSize)) {
                val validSizes: List<Size>
                // FHD sizes are used only when the feature is on and the given size is itself FHD;
                // otherwise only 4K sizes qualify.
                if (AppFeatures.LazyLoader.INSTANCE!!.supports(AppFeatures.Feature.VIDEO_HDR10_FHD) &&
                    VideoFormat.FHD_SIZES.contains(fmt.mVideoSize)) {
                    validSizes = VideoFormat.FHD_SIZES
                } else {
                    validSizes = VideoFormat.UHD_4K_SIZES
                }
                for (format in videoFormats) {
                    // Among the valid sizes with the same ratio, this picks an upper capture rate
                    // of exactly 30 and a lower rate other than 30, preferring the highest lower
                    // rate.
                    if (validSizes.contains(format.mVideoSize) &&
                        SizeUtility.isSameAspectRatio(fmt.mVideoSize, format.mVideoSize) &&
                        format.mVideoCaptureRate.upper == 30 &&
                        format.mVideoCaptureRate.lower != 30 &&
                        (defaultFmt == null ||
                        format.mVideoCaptureRate.lower > defaultFmt.mVideoCaptureRate.lower)) {

                        defaultFmt = format
                    }
                }
            }
            if (defaultFmt == null) {
                // With no match, or an invalid input size, the result is always 4K at the default
                // rate.
                defaultFmt = VideoFormat(VideoFormat.UHD_4K, VideoFormat.FPS_DEFAULT,
                    false)
            }
            return defaultFmt
        }

        /**
         * Get slow motion allowed formats.
         */
        @JvmStatic
        fun getHighSpeedVideoAllowedFormats(camType: CameraType): MutableList<VideoFormat> {
            val allowFormatList = arrayListOf<VideoFormat>()
            val formatList =
                get(VIDEO_SLOW_MO_SIZE).getSupportedValues(camType)!! as List<VideoFormat>
            val frRangeList =
                get(VIDEO_SLOW_MO_FRAME_RATE).getSupportedValues(camType)!! as List<Int>
            val captureIntent = get(CAPTURE_INTENT).mValue
            // A capture intent that fixes video quality gets no slow motion formats. This throws
            // if the capture intent holds no value.
            if (captureIntent!!.mIntent.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
                return allowFormatList
            }
            if (formatList.isEmpty()) {
                return allowFormatList
            }
            if (frRangeList.isNotEmpty()) {
                // Add the largest slow motion video size supporting each frame rate.
                frRangeList.forEach {
                    // For each frame rate, the largest format whose capture range includes it.
                    // FRONT_WIDE excludes heights of 2160 and above.
                    val slowMoVideoFormat = formatList.stream().filter { fmt ->
                        it in fmt.mVideoCaptureRate.lower..fmt.mVideoCaptureRate.upper
                    }.filter { fmt -> if (camType == CameraType.FRONT_WIDE) fmt.mVideoSize.height < 2160 else true }
                        .max(VideoFormat.SIZE_COMPARATOR).orElse(null)
                    if (slowMoVideoFormat != null) {
                        allowFormatList.add(slowMoVideoFormat)
                    }
                }
            }
            return allowFormatList
        }

        /**
         * Return the initial video size: FHD if it is supported, otherwise HD.
         *
         * @return the initial video size.
         */
        @JvmStatic
        fun getInitVideoSize(type: CameraType): Size {
            var supportedVideoSizes =
                get(VIDEO_RESOLUTION).getSupportedValues(type)
            // With no supported values, sizes come from the MediaRecorder outputs of the stream
            // map. If characteristics are null, the list stays empty and HD is returned.
            if (supportedVideoSizes.isEmpty()) {
                val cameraId = getCameraId(type)
                val characteristics = getCharacteristics(cameraId)
                characteristics?.run {
                    val map = get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
                    supportedVideoSizes = map.getOutputSizes(MediaRecorder::class.java).toList()
                }
            }
            return if (supportedVideoSizes.contains(VideoFormat.FHD)) {
                VideoFormat.FHD
            } else VideoFormat.HD
        }

        /**
         * Return the video format.
         *
         * @param key               to initialize video format key.
         * @param isCli             return default format of cli if it is true.
         * @param isForceDefault    return default format if it is true.
         * @param needAlignRatio    align the format to the video aspect ratio setting if it is true.
         * @return the video format.
         */
        @JvmStatic
        fun getInitialVideoValue(
            key: SettingsManager.Key<VideoFormat>?,
            isCli: Boolean,
            isForceDefault: Boolean,
            needAlignRatio: Boolean
        ): VideoFormat? {
            val camType = SettingsManager.getCurrentCameraType()
            var videoFormats = get(key!!).getAllowedSupportedValues(camType)
            // Return null directly if no supported video format is found.
            if (videoFormats.size == 0) {
                return null
            }
            // The persisted value is kept only when no branch below replaces it: not HDR10, not
            // forced, not cli, and still in the allowed list.
            var defaultFmt = get(key).mPersistBehavior.mPersistedValue as VideoFormat?
            if (key != null && !key.mName.contains(VIDEO_SLOW_MO_SIZE.mName) &&
                isBackMainCameraType(camType) && SettingsHelper.isVideoHDR10Mode()
            ) {
                // HDR10 applies only to non-slow-motion keys on the back main camera and skips the
                // persisted value.
                defaultFmt = getHDR10InitialVideoFormat(get(key).mValue, videoFormats)
            } else if (isForceDefault || isCli || defaultFmt == null ||
                videoFormats.contains(defaultFmt) == false
            ) {
                // Forcing default format
                var aspectRatio: PreviewSize.AspectRatio? = null
                var defaultSize = VideoFormat.FHD
                if (isCli) {
                    // force the cli aspect ratio
                    aspectRatio = if (SettingsHelper.isCliHdWidescreenAspectRatioSupported(camType)) {
                        PreviewSize.AspectRatio.HD_WIDESCREEN
                    } else {
                        PreviewSize.AspectRatio.CLI_VIDEO
                    }
                    // default video size for cli
                    defaultSize = if (SettingsHelper.isCliHdWidescreenAspectRatioSupported(camType)) {
                        VideoFormat.FHD
                    } else {
                        VideoFormat.CLI_FHD
                    }
                    // Cli picks from all supported values, not only the allowed subset.
                    videoFormats = ArrayList(get(key).getSupportedValues(camType)!!)
                }
                var defaultArea = SizeUtility.getArea(defaultSize)
                // Video size keys accept up to 30 fps. Slow motion keys use the super slow motion
                // base rate or the highest upper rate offered.
                var minFrameRate = 30
                // For slow motion by default allows the max frame rate
                if (key != null && key.mName.contains(VIDEO_SLOW_MO_SIZE.mName)) {
                    if (SettingsHelper.isSuperSlowMotionAllowed() == true) {
                        minFrameRate = VideoHelper.getSuperSlowMotionBaseFrameRate()
                    } else {
                        for (fmt in videoFormats) {
                            if (fmt.mVideoCaptureRate.upper > minFrameRate) {
                                minFrameRate = fmt.mVideoCaptureRate.upper
                            }
                        }
                    }
                }

                // Search for preferred video format, otherwise fall back to the last size
                // matching format or the first usable one
                var fallbackFmt: VideoFormat? = null
                defaultFmt = null
                for (fmt in videoFormats) {
                    // The fallback starts as the first format, or for cli the first at least as
                    // large as the default size. Any later format that fits the size and ratio
                    // then replaces it, so it ends as the last fitting format.
                    if (fallbackFmt == null && (!isCli || fmt.getArea() >= defaultArea)) {
                        fallbackFmt = fmt
                    }
                    // Size is smaller than or equal to default, cli needs ratio checking
                    if (fmt.getArea() <= defaultArea &&
                        (aspectRatio == null || PreviewSize.isTrueAspectRatio(fmt.mVideoSize, aspectRatio))
                    ) {
                        // Framerate is within the limit
                        if (key != null && key.mName.contains(VIDEO_SIZE.mName) &&
                            fmt.mVideoCaptureRate.upper <= minFrameRate ||
                            key != null && key.mName.contains(VIDEO_SLOW_MO_SIZE.mName) &&
                            (if (SettingsHelper.isSuperSlowMotionEnabled() == true) fmt.mVideoCaptureRate.upper == minFrameRate
                            else fmt.mVideoCaptureRate.upper <= minFrameRate)
                        ) {
                            defaultFmt = fmt
                            break
                        }
                        fallbackFmt = fmt
                    }
                }
                if (defaultFmt == null) {
                    defaultFmt = fallbackFmt
                }
            }
            defaultFmt?.let {
                val hasHevcFromBackMain = SettingsHelper.isHevcSupported(it, CameraType.BACK_MAIN)
                // Sets the flag on the returned object itself. HEVC support on the back main
                // camera counts even when the current camera lacks it.
                it.mIsHevcSupported = hasHevcFromBackMain || SettingsHelper.isHevcSupported(it, camType)
            }

            if (needAlignRatio != false) {
                // Only the normal video size key outside cli is realigned. It takes the first
                // allowed format with the selected ratio, or keeps the current one if none has it.
                if (!isCli && VIDEO_SIZE.equals(key)) {
                    val aspectRatio = get(VIDEO_ASPECT_RATIO).mValue!!.getAspectRatio()
                    val currentFmt = defaultFmt
                    if (currentFmt != null && !SizeUtility.isSameAspectRatio(
                            SizeUtility.getAspectRatio(currentFmt.mVideoSize), aspectRatio)) {
                        defaultFmt = videoFormats.stream().filter {
                            x -> SizeUtility.isSameAspectRatio(
                                SizeUtility.getAspectRatio(x.mVideoSize), aspectRatio)
                        }.findFirst().orElse(currentFmt)
                    }
                }
            }
            return defaultFmt
        }

        /**
         * Returns the key of setting by given the name.
         * @param name The key name.
         */
        @JvmStatic
        fun getKey(name: String?): Key<Any>? =
            LazyLoader.INSTANCE.mSettingNameToSettingKeyMap[name] as Key<Any>?

        /**
         * Returns all setting keys.
         */
        @JvmStatic
        fun getKeys(): Set<Key<*>> {
            return LazyLoader.INSTANCE.mSettingsMap.keys
        }

        /**
         * Finds the fps range whose upper bound is the closest one not above the target fps,
         * preferring the lowest lower bound.
         *
         * @param minFps the target fps.
         */
        @JvmStatic
        fun getLimitedFpsRangeForTarget(minFps: Int): Range<Int>? {
            val fpsRanges = getCameraCharacteristic(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)!!

            var lowestUpper = 0
            for (fpsRange in fpsRanges) {
                val upper = fpsRange.upper
                // Keeps the largest upper bound not above minFps; the condition reduces to upper >
                // lowestUpper. With ranges [15,30], [30,30], [7,24] and minFps 25 this gives 24;
                // with minFps 30 it gives 30.
                if (upper <= minFps && minFps - upper < minFps - lowestUpper) {
                    lowestUpper = upper
                }
            }

            var foundIndex = -1
            var bestLower = lowestUpper
            // Among ranges with that upper bound, the lowest lower bound wins, so minFps 30
            // returns [15,30]. If no upper bound is at or below minFps, lowestUpper stays 0 and
            // usually nothing matches, so the result is null.
            for (i in fpsRanges.indices) {
                val range = fpsRanges[i]
                val lower = range.lower
                if (range.upper == lowestUpper && lower <= bestLower) {
                    bestLower = lower
                    foundIndex = i
                }
            }

            if (foundIndex >= 0) {
                return fpsRanges[foundIndex]
            }

            return null
        }

        /**
         * Returns the main camera type of the current camera facing.
         *
         * @return the main camera type.
         */
        @JvmStatic
        fun getMainCameraType(): CameraType {
            return when {
                // Cli is checked before front facing, so a cli camera never maps to FRONT_MAIN.
                isCurrentCliCamera() -> CameraType.CLI_MAIN
                isCurrentFrontFacing() -> CameraType.FRONT_MAIN
                else -> CameraType.BACK_MAIN
            }
        }

        @JvmStatic
        fun getMatchingFrontUWCameraType(cameraType: CameraType): CameraType? {
            val matchingCameraType: CameraType
            // Front types map to FRONT_WIDE and cli types to CLI_WIDE. Any other type returns
            // null.
            when (cameraType) {
                CameraType.FRONT_WIDE, CameraType.FRONT_MAIN -> {
                    matchingCameraType = CameraType.FRONT_WIDE
                }
                CameraType.CLI_WIDE, CameraType.CLI_MAIN -> {
                    matchingCameraType = CameraType.CLI_WIDE
                }
                else -> return null
            }
            return matchingCameraType
        }

        @JvmStatic
        fun getMaxFrameRate(
            streamConfigMap: StreamConfigurationMap,
            format: Class<*>,
            size: Size
        ): Int {
            val fpsDuration: Long
            try {
                fpsDuration = streamConfigMap.getOutputMinFrameDuration(format, size) +
                        streamConfigMap.getOutputStallDuration(format, size)
            } catch (e: IllegalArgumentException) {
                Log.w("SettingsManager", e.message, e)
                return 30
            }

            if (fpsDuration == 0L) {
                return 30
            }

            // Minimum frame duration plus stall duration, in nanoseconds, converted to fps and
            // floored. A total of 25,000,000 ns is 0.025 s, about 40 fps; float rounding can make
            // the floor one lower.
            return floor(1.0f / (fpsDuration / 1e9f)).toInt()
        }

        /**
        * Get the max high resolution size of the camera
        */
        @JvmStatic
        fun getMaxHighResolution(camId: String?): PreviewSize {
            val highResolutionSizes = SettingsHelper.getHighResolutionSizes(camId)
            // Sorts the list in place. An empty list throws on the index below.
            highResolutionSizes.sortWith(SizeUtility.SizeComparator())
            return PreviewSize(highResolutionSizes[highResolutionSizes.size-1])
        }

        /**
         * Get the max resolution of a camera
         *
         * @param choice camera type to be found
         * @return max resolution as a size
         */
        @JvmStatic
        fun getMaxResolution(choice: CameraType): PreviewSize {
            // Logical depth types use the main physical camera's JPEG sizes.
            val cameraType = if(isBackLogicalDepthCameraType(choice)) SettingsHelper.getMainPhysicalCameraType(choice) else choice
            val jpegSizes = getJpegPictureSizes(cameraType)
            // A camera with no JPEG sizes yields 0x0 instead of throwing.
            if (jpegSizes.isEmpty()) {
                return PreviewSize(0, 0)
            }

            // Sorts the array in place; the last element after sorting is returned.
            Arrays.sort(jpegSizes, SizeUtility.SizeComparator())
            return PreviewSize(jpegSizes[jpegSizes.size - 1])
        }

        /**
         * @param cameraType to find appropriate size for
         * @return the first jpeg size not bigger than the binning size with a matching aspect
         * ratio; throws RuntimeException if there is none.
         */
        @JvmStatic
        fun getMaxResolutionForBinning(cameraType: CameraType): PreviewSize? {
            val sensorArraySize = SettingsHelper.getQcfaBinningSize(getCameraId(cameraType))
            var match: PreviewSize? = null

            // Takes the first size in list order whose area fits in the binning size and whose
            // ratio is within ASPECT_TOLERANCE. It is not necessarily the largest one.
            for (size in SettingsManager.getJpegPictureSizes(cameraType)) {
                var sensorArea = SizeUtility.getArea(sensorArraySize)
                if (sensorArea < SizeUtility.getArea(size) ||
                    abs(SizeUtility.getAspectRatio(sensorArraySize) -
                            SizeUtility.getAspectRatio(size)) > ASPECT_TOLERANCE) {
                    continue
                }

                match = PreviewSize(size)
                break
            }

            // Throws rather than returning null when nothing fits.
            if (!PreviewSize.isValid(match)) {
                throw RuntimeException("No suitable binning size found!")
            }

            return match
        }

        @JvmStatic
        fun getMcfSensorName(cameraType: CameraType, isCli: Boolean): String {
            val mapSensorName: Map<CameraType, String> = LazyLoader.INSTANCE.mMcfSensorNameMap
            var sensorName = mapSensorName[cameraType]
            if (sensorName == null)
            {
                val cameraId = getCameraId(cameraType)
                sensorName = when {
                    // An unknown camera id gives an empty name, which with isCli becomes "_cli".
                    cameraId == null -> ""
                    // DEBUG_ID reuses the mapped name of any type that resolves to the same camera
                    // id, and only then queries the sensor name.
                    cameraType == CameraType.DEBUG_ID -> mapSensorName.entries
                        .firstOrNull { cameraId == getCameraId(it.key) }?.value
                        ?: getCameraSensorName(cameraId)
                    else -> getCameraSensorName(cameraId)
                }

                // Logged only when the type has no entry in the map.
                Log.w("SettingsManager", "getMcfSensorName: $cameraType($cameraId)=$sensorName")
            }

            // Appends "_cli" only once, even if the name already carries it.
            return if (isCli && !sensorName!!.contains("_cli")) {
                "${sensorName}_cli"
            } else sensorName!!.toString()
        }

        @JvmStatic
        fun getNumberOfCameras(): Int {
            var physicalCameraCount = 0
            var logicalCameraCount = 0

            // Every id is counted in one of the two totals, so the result equals the number of ids
            // from getCameraIds.
            for (cameraId in getCameraIds()) {
                if (SettingsHelper.isLogicalCamera(cameraId)) {
                    logicalCameraCount++
                } else {
                    physicalCameraCount++
                }
            }

            return physicalCameraCount + logicalCameraCount
        }

        @JvmStatic
        fun getNormalVideoAllowedFormats(cameraType: CameraType): List<VideoFormat> {
            var videoFormats = get(VIDEO_SIZE).getSupportedValues(cameraType)
            val allowedVideoFormats = ArrayList<VideoFormat>()

            // Depth mode on the back main camera replaces the whole selection with the
            // depth-filtered list and skips the rules below.
            if (SettingsHelper.isVideoDepthModeInBackMainCamera() &&
                    cameraType == CameraType.BACK_MAIN) {
                val filteredVideoFormats =
                    VideoHelper.getFilteredVideoFormats(
                        videoFormats,
                        VideoHelper.SUPPORTED_VIDEO_SIZES_DEPTH,
                        30
                    )
                allowedVideoFormats.addAll(filteredVideoFormats)
                return allowedVideoFormats
            }

            // An empty supported list yields an empty result.
            if (videoFormats.size > 0) {
                var allowedVideoSizes = VideoHelper.ALLOWED_VIDEO_SIZES
                val fhdArea = SizeUtility.getArea(VideoFormat.FHD)
                val hdArea = SizeUtility.getArea(VideoFormat.HD)
                val vgaArea = SizeUtility.getArea(VideoFormat.VGA)
                val supportedExtensionSize = ArrayList<VideoFormat>()
                // LinkedHashMap keeps the order of the supported formats, and that order decides
                // how the budget is spent and where the VGA break cuts off.
                val heightMaxFpsMap = LinkedHashMap<Size, MutableList<Range<Int>>>()
                var w = Size(0, 0)
                // Budget for how many sizes no larger than FHD may enter the list through the
                // width branch below. It starts at 1 and gains one per distinct size strictly
                // between HD and FHD in area. With one such size it is 2, so three sizes at or
                // under FHD area are admitted (checked at 2, 1, 0) and the fourth is refused.
                var acceptExtensionSize = 1

                for (videoFormat in videoFormats) {
                    if (!allowedVideoSizes.contains(videoFormat.mVideoSize))
                        continue

                    val area = SizeUtility.getArea(videoFormat.mVideoSize)
                    // w only remembers the previous in-between size, so a repeat is skipped only
                    // when its formats sit next to each other in the supported list.
                    if (w != videoFormat.mVideoSize && area > hdArea && area < fhdArea) {
                        acceptExtensionSize += 1
                        w = videoFormat.mVideoSize
                    }

                    if (!heightMaxFpsMap.containsKey(videoFormat.mVideoSize)) {
                        val videoFrameRates = ArrayList<Range<Int>>(1)
                        videoFrameRates.add(videoFormat.mVideoCaptureRate)
                        heightMaxFpsMap[videoFormat.mVideoSize] = videoFrameRates
                    } else {
                        heightMaxFpsMap[videoFormat.mVideoSize]!!.add(videoFormat.mVideoCaptureRate)
                    }
                }

                for (selectVideoSize in heightMaxFpsMap.entries) {
                    var selectedVideoFrameRate: Range<Int>? = null
                    var selectedVideoFrameRate60: Range<Int>? = null
                    for (videoFrameRate in selectVideoSize.value) {
                        // For each size, the 60 fps candidate is the range with upper bound 60 and
                        // the smallest VideoHelper.getSpan.
                        if (videoFrameRate.upper == 60 && (selectedVideoFrameRate60 == null || VideoHelper.getSpan(videoFrameRate) < VideoHelper.getSpan(selectedVideoFrameRate60))) {
                            selectedVideoFrameRate60 = videoFrameRate
                        } else if (videoFrameRate.upper == 30) {
                            // A range with upper bound 30 replaces a choice that is unset or not
                            // capped at 30, replaces a zero-span choice, or replaces a larger-span
                            // choice when its own span is non-zero. So a zero-span choice is
                            // replaced by any later 30 range.
                            if (selectedVideoFrameRate == null || selectedVideoFrameRate.upper != 30 || (VideoHelper.getSpan(videoFrameRate) != 0 && VideoHelper.getSpan(videoFrameRate) < VideoHelper.getSpan(selectedVideoFrameRate)) || VideoHelper.getSpan(selectedVideoFrameRate) == 0)
                                selectedVideoFrameRate = videoFrameRate
                        } else if (videoFrameRate.upper == 24 && selectedVideoFrameRate == null && selectVideoSize.key.width == VideoFormat.UHD_8K.width) {
                            selectedVideoFrameRate = videoFrameRate
                        } else if (selectedVideoFrameRate == null) {
                            selectedVideoFrameRate = videoFrameRate
                        }
                    }

                    if (selectedVideoFrameRate != null) {
                        val videoSize = selectVideoSize.key
                        // The check runs before the decrement, so the budget can end at -1. Sizes
                        // above FHD area never spend it. A size refused here can still be taken by
                        // the VGA branch.
                        if (acceptExtensionSize >= 0 && videoSize.width >= VideoFormat.HD.width) {
                            val videoHevcEnabled = SettingsHelper.isHevcSupported(VideoFormat(videoSize, selectedVideoFrameRate, false), getCurrentCameraType())
                            supportedExtensionSize.add(VideoFormat(videoSize, selectedVideoFrameRate, videoHevcEnabled))

                            // The extra 60 fps entry needs a 60 range and a size that is larger
                            // than HD in area when VIDEO_SIZE_LIMIT_WIDTH is not -1, or at least
                            // FHD in area when it is -1.
                            if (selectedVideoFrameRate60 == null) {
                                // If it's not necessary to add a HD extension, don't add it
                            } else if (AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.VIDEO_SIZE_LIMIT_WIDTH, -1) != -1 && SizeUtility.getArea(videoSize) <= hdArea) {
                                // If it's not necessary to add a HD extension, don't add it
                            } else if (AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.VIDEO_SIZE_LIMIT_WIDTH, -1) == -1 && SizeUtility.getArea(videoSize) < fhdArea) {
                                // If it's not necessary to add a HD extension, don't add it
                            } else {
                                val videoHevcEnabled1 = SettingsHelper.isHevcSupported(VideoFormat(videoSize, selectedVideoFrameRate60, false), getCurrentCameraType())
                                supportedExtensionSize.add(VideoFormat(videoSize, selectedVideoFrameRate60, videoHevcEnabled1))
                            }

                            if (SizeUtility.getArea(videoSize) <= fhdArea) {
                                --acceptExtensionSize
                            }

                        } else if (SizeUtility.getArea(videoSize) == vgaArea) {
                            val videoHevcEnabled2 = SettingsHelper.isHevcSupported(VideoFormat(videoSize, selectedVideoFrameRate, false), getCurrentCameraType())

                            supportedExtensionSize.add(VideoFormat(videoSize, selectedVideoFrameRate, videoHevcEnabled2))
                            // Ends the whole size loop, so any size ordered after the VGA size in
                            // the map is dropped.
                            break
                        }

                        // Sizes in VideoFormat.HD_SIZES get an entry here even when the width
                        // branch refused them. The contains check relies on VideoFormat equality
                        // so the same format is not added twice.
                        if (SettingsHelper.isHdPortraitVideoSupported() && (getCurrentCameraType() === CameraType.BACK_MAIN || getCurrentCameraType() === CameraType.FRONT_MAIN)) {
                            val videoHevcEnabled1 = SettingsHelper.isHevcSupported(VideoFormat(videoSize, selectedVideoFrameRate, false), getCurrentCameraType())

                            if (!supportedExtensionSize.contains(VideoFormat(videoSize, selectedVideoFrameRate, videoHevcEnabled1))) {
                                if (VideoFormat.HD_SIZES.contains(videoSize)) {
                                    supportedExtensionSize.add(VideoFormat(videoSize, selectedVideoFrameRate, videoHevcEnabled1))
                                }
                            }
                        }
                    }
                }

                allowedVideoFormats.addAll(supportedExtensionSize)
            }

            return allowedVideoFormats
        }

        @JvmStatic
        fun getOfflineReprocCameraType(cameraId: String?): CameraType {
            // Returns the first type whose camera id equals cameraId, or UNKNOWN when none does.
            for (reprocCameraType in getOfflineReprocCameraTypes()) {
                if (getCameraId(reprocCameraType) == cameraId) {
                    return reprocCameraType
                }
            }
            return CameraType.UNKNOWN
        }

        @JvmStatic
        fun getOfflineReprocCameraTypes(): List<CameraType> {
            return getOfflineReprocCameraTypes(getCurrentCameraType())
        }

        @JvmStatic
        fun getOfflineReprocPictureSize(pictureSize: Size?, reprocCameraType: CameraType): Size {
            val pictureSizeEntry = get(PICTURE_SIZE)
            // A null pictureSize falls back to the current PICTURE_SIZE value. Outside multi-input
            // offline reproc this value is returned as is.
            var newPictureSize = pictureSize ?: pictureSizeEntry.mValue
            if (SettingsHelper.isMultiInputOfflineReproc()) {
                val aspectRatio = PreviewSize.getSupportedAspectRatio(newPictureSize)
                val pictureSizeCameraType = reprocCameraType.getPhysicalCameraType()
                val pictureMaxSizeCameraType = getCameraId(pictureSizeCameraType)
                val pushOutNeedBinning = SettingsHelper.isQcfaSupported(pictureMaxSizeCameraType)
                val pushOutBinningSize = if (pushOutNeedBinning) SettingsHelper.getQcfaBinningSize(pictureMaxSizeCameraType) else null
                // Without a QCFA binning size there is no area limit.
                val pushOutAreaMax = if (pushOutBinningSize != null) SizeUtility.getArea(pushOutBinningSize) else Int.MAX_VALUE
                // This may need binning under some conditions
                val srcCameraType = getCurrentCameraType()
                val srcCameraId = getCameraId(srcCameraType)
                val sourceImageNeedBinning = SettingsHelper.isQcfaSupported(srcCameraId)
                val sourceImageBinningSize = if (sourceImageNeedBinning) SettingsHelper.getQcfaBinningSize(srcCameraId) else null
                val sourceImageAreaMax = if (sourceImageBinningSize != null) SizeUtility.getArea(sourceImageBinningSize) else Int.MAX_VALUE
                var sizeMaxRelativeIndex = -1
                var index = 0
                for (size in pictureSizeEntry.getSupportedValues(srcCameraType)) {
                    // Position of the picture size among source sizes of the same aspect ratio
                    // that fit the source binning area; that position picks the reprocess size.
                    // Example: source sizes filtered to [A, B, C] with B selected give index 1,
                    // and reprocess sizes filtered to [X, Y, Z] yield Y.
                    if (PreviewSize.isTrueAspectRatio(size, aspectRatio) && SizeUtility.getArea(size) <= sourceImageAreaMax) {
                        if (size == newPictureSize) {
                            sizeMaxRelativeIndex = index
                            break
                        }
                        index++
                    }
                }
                if (sizeMaxRelativeIndex > -1) {
                    index = 0
                    var lastSize: Size? = null
                    var exactSize: Size? = null
                    for (size in pictureSizeEntry.getSupportedValues(pictureSizeCameraType)) {
                        if (PreviewSize.isTrueAspectRatio(size, aspectRatio) && SizeUtility.getArea(size) <= pushOutAreaMax) {
                            if (sizeMaxRelativeIndex == index) {
                                newPictureSize = size
                                exactSize = size
                                break
                            }
                            lastSize = size
                            index++
                        }
                    }
                    // If the reprocess camera has fewer matching sizes than the index, the last
                    // matching one is used. If it has none, the incoming size is returned
                    // unchanged.
                    if (exactSize == null) {
                        Log.w("SettingsManager", "getOfflineReprocPictureSize: reprocCameraType=$reprocCameraType, exactSize=$exactSize, lastSize=$lastSize")
                        if (lastSize != null) {
                            newPictureSize = lastSize
                        }
                    }
                } else {
                    // The picture size is not among the filtered source sizes, so it is returned
                    // as given.
                    Log.w("SettingsManager", "getOfflineReprocPictureSize: reprocCameraType=$reprocCameraType, pictureSizeRelativeIndex=$sizeMaxRelativeIndex")
                }
            }

            return newPictureSize
        }

        @JvmStatic
        fun getOutputSizes(cameraType: CameraType, format: Int): Array<Size?> {
            val streamMap =
                getCameraCharacteristic(cameraType, CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    ?: return emptyArray()

            val sizes = streamMap.getOutputSizes(format)
            val useHighResolutionOutput = JsonConfig.mDeviceConfigHolder.mUseHighResolutionOutput[JsonConfig.getJsonIndex(cameraType)]
            // When the device config does not ask for high-resolution output, the regular array is
            // returned without copying.
            if (!useHighResolutionOutput) {
                return sizes
            }

            val extraHighResolutionSizes =
                streamMap.getHighResolutionOutputSizes(format)
            // High-resolution sizes come first, then the regular ones. Every slot is filled by the
            // two copies even though the array type allows null. Example: 2 high-resolution and 10
            // regular sizes give 12 entries, with the high-resolution ones at 0 and 1.
            val outputSizes = arrayOfNulls<Size>(extraHighResolutionSizes.size + sizes.size)
            System.arraycopy(extraHighResolutionSizes, 0, outputSizes, 0, extraHighResolutionSizes.size)
            System.arraycopy(sizes, 0, outputSizes, extraHighResolutionSizes.size, sizes.size)
            return outputSizes
        }

        // Whether only jpeg imagereader output of depth mode physical camera is needed or all jpeg physical camera outputs
        @JvmStatic
        fun getPhysicalCamIdForJpegImageReader(): String? {
            // The main physical id is returned only when reprocessing is not allowed and dual
            // logical depth mode is on; otherwise null.
            return if (!(get(REPROC_ALLOW).mValue as Boolean) && SettingsHelper.isDualLogicalDepthMode()) {
                SettingsHelper.getMainPhysicalCameraId()
            } else null
        }

        @JvmStatic
        fun getPhysicalCameraType(cameraType: CameraType, physicalRole: PhysicalRole): CameraType? {
            return LazyLoader.INSTANCE.mPhysicalCameraMap[cameraType]?.get(physicalRole)
        }

        @JvmStatic
        fun getPortraitLensBokehLevelKey(level: Int): Key<Int>? {
            // Levels 0 to 3 map to the four keys; any other level gives null.
            if (level == 0) return PORTRAIT_LENS_FV_BOKEH_LEVEL
            if (level == 1) return PORTRAIT_LENS_WIDE_BOKEH_LEVEL
            if (level == 2) return PORTRAIT_LENS_ST_BOKEH_LEVEL
            return if (level == 3) PORTRAIT_LENS_CU_BOKEH_LEVEL else null
        }

        @JvmStatic
        fun getPreviewSizes(cameraType: CameraType): Array<Size> {
            return get(OUTPUT_SURFACE_TEX_SIZE).getSupportedValues(cameraType).toTypedArray()
        }

        @JvmStatic
        fun getRearCameraType(): CameraType {
            // Checks run in order and the first true condition wins, so dual capture mode
            // overrides the current back camera.
            return if (SettingsHelper.isDualCaptureMode()) {
                getDualCaptureRearMasterCameraType()
            } else if (SettingsHelper.isCurrentBackCamera()) {
                getCurrentCameraType()
            } else if (SettingsHelper.isHighMpRemosaicModeSupported()) {
                if (hasBackZoomBlendingCamera()) {
                    CameraType.ZOOM_BLENDING
                } else {
                    CameraType.BACK_MAIN
                }
            } else if (SettingsHelper.isBackKnifeSwitchSupported()) {
                get(BACK_PHYSICAL_TYPE).mValue as CameraType
            } else if (SettingsHelper.isQcfaUpscaleOnlyBothInSatAndBackMain() && hasBackZoomBlendingCamera()) {
                CameraType.ZOOM_BLENDING
            } else {
                CameraType.BACK_MAIN
            }
        }

        @JvmStatic
        fun getRearCameraTypeForHdr(): CameraType? {
            val hdrBack = get(HDR_BACK)
            // The current back camera is used only when it lists supported HDR values. Otherwise a
            // back default is chosen, and null means there is no back camera.
            if (SettingsHelper.isCurrentBackCamera() && !hdrBack.getSupportedValues(getCurrentCameraType()).isEmpty()) {
                return getCurrentCameraType()
            }

            if (hasBackCamera()) {
                if (SettingsHelper.isHighMpRemosaicModeSupported()) {
                    return if (hasBackZoomBlendingCamera()) CameraType.ZOOM_BLENDING else CameraType.BACK_MAIN
                }
                return CameraType.BACK_MAIN
            }

            return null
        }

        @JvmStatic
        fun getReprocessCameraId(cameraId: String?, sensorName: String?): String? {
            var mainCameraType: CameraType?

            if (SettingsHelper.isOfflineReprocSupported(false)) {
                // The first entry whose sensor name matches decides the result; later entries are
                // not examined.
                for (entry in LazyLoader.INSTANCE.mMcfSensorNameMap.entries) {
                    if (entry.value == sensorName) {
                        var cameraType = entry.key
                        // Back logical depth types are resolved to their main physical type, when
                        // one exists, before checking for offline reproc.
                        if (isBackLogicalDepthCameraType(cameraType)) {
                            mainCameraType = SettingsHelper.getMainPhysicalCameraType(cameraType)
                            if (mainCameraType != null) {
                                cameraType = mainCameraType
                            }
                        }
                        if (cameraType.hasOfflineReproc()) {
                            return getCameraId(cameraType.getOfflineReprocCameraType())
                        }
                        // A match without offline reproc ends the search and falls through to the
                        // error log, so the given cameraId is returned.
                        break
                    }
                }
                Log.e("SettingsManager", "Could not find reprocess camera for cameraId=$cameraId and sensorName=$sensorName")
            }

            return cameraId
        }

        @JvmStatic
        fun getSameRatioSize(cameraType: CameraType, curSize: PreviewSize, isUltraHighEnabled: Boolean): PreviewSize? {
            var sameRatioSize: PreviewSize? = null
            val allowedSupportedValues = get(PICTURE_SIZE).getAllowedSupportedValues(cameraType)

            // With ultra-high enabled, the back main camera's high-resolution sizes are removed
            // from the candidates before searching.
            if (isUltraHighEnabled) {
                SettingsHelper.getHighResolutionSizes(getBackMainCamera())?.let {
                    allowedSupportedValues.removeAll(it)
                }
            }

            // Returns the first same-ratio size in list order, or null when none matches.
            for (size in allowedSupportedValues) {
                val tempSize = PreviewSize(size)
                // && binds tighter than ||, so debug mode only adds the size-based ratio test.
                // isSameAspectRatio alone is always enough.
                if (SettingsHelper.isEnableDebugPreviewSize() && PreviewSize.isSameRatioBySize(tempSize.toSize(), curSize.toSize()) ||
                    curSize.isSameAspectRatio(tempSize)) {
                    sameRatioSize = tempSize
                    break
                }
            }

            return sameRatioSize
        }

        @JvmStatic
        fun getStreamConfigurationMap(): StreamConfigurationMap? {
            return getStreamConfigurationMap(getCurrentCameraType())
        }

        @SuppressLint("StringFormatMatches")
        @JvmStatic
        fun getVideoResolutionString(
            context: Context,
            videoFormat: VideoFormat
        ): String {
            val resources = context.resources
            val resStringBuilder = StringBuilder()

            // Branches are tried in order. Extended-ratio variants format their aspect ratio text
            // into the label.
            when {
                videoFormat.mVideoSize == VideoFormat.UHD_8K -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_UHD_8K))
                }
                videoFormat.mVideoSize == VideoFormat.UHD_8K_20V9 || videoFormat.mVideoSize == VideoFormat.UHD_8K_20P5V9 -> {
                    val ratio = PreviewSize.getSupportedAspectRatio(videoFormat.mVideoSize)
                    val aspectRatioText = PictureSizeHelper.getRatioText(ratio.size)
                    resStringBuilder
                        .append(
                            java.lang.String.format(
                                resources.getString(R.string.video_res_EXT_UHD_8K),
                                aspectRatioText
                            )
                        )
                }
                videoFormat.mVideoSize == VideoFormat.UHD_6K -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_UHD_6K))
                }
                videoFormat.mVideoSize == VideoFormat.UHD_6K_39V18 || videoFormat.mVideoSize == VideoFormat.UHD_6K_21V9 -> {
                    val ratio = PreviewSize.getSupportedAspectRatio(videoFormat.mVideoSize)
                    val aspectRatioText = PictureSizeHelper.getRatioText(ratio.size)
                    resStringBuilder
                        .append(
                            java.lang.String.format(
                                resources.getString(R.string.video_res_EXT_UHD_6K),
                                aspectRatioText
                            )
                        )
                }
                videoFormat.mVideoSize == VideoFormat.UHD_5K -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_UHD_5K))
                }
                videoFormat.mVideoSize == VideoFormat.UHD_4K -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_UHD_4K))
                }
                videoFormat.mVideoSize == VideoFormat.UHD_4K_21V9 ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_21V9_2 ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_21V9_3 ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_22V9 ||
                        videoFormat.mVideoSize == VideoFormat.EQU_4K ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_19V9 ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_19P5V9 ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_20P5V9 ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_20V9 ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_20V9_2 -> {
                    val ratio = PreviewSize.getSupportedAspectRatio(videoFormat.mVideoSize)
                    val aspectRatioText = PictureSizeHelper.getRatioText(ratio.size)
                    resStringBuilder
                        .append(
                            java.lang.String.format(
                                resources.getString(R.string.video_res_EXT_UHD_4K),
                                aspectRatioText
                            )
                        )
                }
                videoFormat.mVideoSize == VideoFormat.FHD -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_FHD))
                }
                videoFormat.mVideoSize == VideoFormat.FHD_18V9 ||
                        videoFormat.mVideoSize == VideoFormat.FHD_19V9 ||
                        videoFormat.mVideoSize == VideoFormat.FHD_19P5V9 ||
                        videoFormat.mVideoSize == VideoFormat.FHD_20V9 ||
                        videoFormat.mVideoSize == VideoFormat.FHD_20P5V9 ||
                        videoFormat.mVideoSize == VideoFormat.FHD_21V9 ||
                        videoFormat.mVideoSize == VideoFormat.FHD_21V9_2 ||
                        videoFormat.mVideoSize == VideoFormat.FHD_22V9 -> {
                    val ratio = PreviewSize.getSupportedAspectRatio(videoFormat.mVideoSize)
                    val aspectRatioText = PictureSizeHelper.getRatioText(ratio.size)
                    resStringBuilder
                        .append(
                            java.lang.String.format(
                                resources.getString(R.string.video_res_EXT_FHD),
                                aspectRatioText
                            )
                        )
                }
                videoFormat.mVideoSize == VideoFormat.EQU_FHD -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_FHD_PLUS))
                }
                videoFormat.mVideoSize == VideoFormat.HD -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_HD))
                }
                videoFormat.mVideoSize == VideoFormat.HD_18V9 ||
                        videoFormat.mVideoSize == VideoFormat.HD_19V9 ||
                        videoFormat.mVideoSize == VideoFormat.HD_19P5V9 ||
                        videoFormat.mVideoSize == VideoFormat.HD_20V9 ||
                        videoFormat.mVideoSize == VideoFormat.HD_20P5V9 ||
                        videoFormat.mVideoSize == VideoFormat.HD_20P5V9_2 -> {
                    val supportedRatio =
                        PreviewSize.getSupportedAspectRatio(videoFormat.mVideoSize)
                    val aspectRatioText = PictureSizeHelper.getRatioText(supportedRatio.size)
                    resStringBuilder
                        .append(
                            java.lang.String.format(
                                resources.getString(R.string.video_res_EXT_HD),
                                aspectRatioText
                            )
                        )
                }
                videoFormat.mVideoSize == VideoFormat.QHD -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_QHD))
                }
                videoFormat.mVideoSize == VideoFormat.VGA -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_VGA))
                }
                else -> {
                    // Sizes not listed above get the SD label filled with the height.
                    resStringBuilder
                        .append(java.lang.String.format(resources.getString(R.string.video_res_SD), videoFormat.mVideoSize.height))
                }
            }

            // Only rates whose upper bound is 60 or more get the fps suffix; a [30, 30] format
            // shows just the resolution label.
            val fps = videoFormat.mVideoCaptureRate.upper.toString().toInt()
            if (fps >= 60) {
                resStringBuilder.append(" ")
                resStringBuilder.append(java.lang.String.format(resources.getString(R.string.video_res_fps), fps))
            }

            return resStringBuilder.toString()
        }

        @JvmStatic
        fun getZoomValue(cameraType: CameraType): Float {
            return if (SettingsHelper.isDualCaptureMode()) {
                when {
                    // In dual capture mode, a camera type that is neither rear master nor rear
                    // slave reads the front zoom.
                    isDualCaptureRearMasterCameraType(cameraType) -> {
                        get(DUAL_CAPTURE_REAR_MASTER_ZOOM)
                    }
                    isDualCaptureRearSlaveCameraType(cameraType) -> {
                        get(DUAL_CAPTURE_REAR_SLAVE_ZOOM)
                    }
                    else -> {
                        get(DUAL_CAPTURE_FRONT_ZOOM)
                    }
                }
            } else {
                get(ZOOM)
            }.mValue
        }

        /**
         * Method for handling motion photos
         *
         * @param setting Setting instance that has to be updated
         * @param value   value of setting that should be configured
         */
        @JvmStatic
        fun handleMotionPhoto(setting: Setting<Int>, value: Int, performAction: Boolean) {
            // Under a high thermal level, values 1 and 2 are replaced by 0 through
            // setValueFromPersist, and flash and HDR are left untouched.
            val isHighThermalLevel = ThermalHandler.isHighThermalLevel()
            if (isHighThermalLevel && (value == 1 || value == 2)) {
                setting.setValueFromPersist(0, true)
                return
            }
            setting.setValue(value)
            // Adjust flash and HDR settings for the chosen motion photos value
            if (performAction) {
                val hdr = get(HDR)
                val currentHDRValue = hdr.mValue
                val availableHDROptions = hdr.getAllowedSupportedValues(getCurrentCameraType())
                val hdrToUpdate = if (SettingsHelper.isCurrentFrontCamera())
                    HDR_FRONT
                else
                    HDR_BACK

                val flash = get(FLASH)
                val flashValue = flash.mValue
                val availableFlashOptions = flash.getAllowedSupportedValues(getCurrentCameraType())
                val availableDisplayFlash = SettingsHelper.isDisplayFlashAvailable()
                var changeTypeLabel = 0

                // For value 2, HDR 1 moves to 2 if allowed, else 0. Flash 1 or 3 moves to 2 if
                // allowed, else 0. SW_FLASH follows flash only when display flash is available.
                if (value == 2) {
                    if (currentHDRValue == 1) {
                        if (availableHDROptions.contains(2)) {
                            hdr.setValue(2)
                            val customMode = get(hdrToUpdate)
                            customMode.setValue(2)
                        } else if (availableHDROptions.contains(0)) {
                            hdr.setValue(0)
                            val customMode = get(hdrToUpdate)
                            customMode.setValue(0)
                        }
                    }

                    if (flashValue == 1 || flashValue == 3) {
                        if (availableFlashOptions.contains(2)) {
                            flash.setValue(2)
                            if (availableDisplayFlash) {
                                get(SW_FLASH).setValue(2)
                            }
                        } else if (availableFlashOptions.contains(0)) {
                            flash.setValue(0)
                            if (availableDisplayFlash) {
                                get(SW_FLASH).setValue(0)
                            }
                        }
                    }
                } else if (value == 1) {
                    // For value 1, any non-zero HDR or flash prefers 0 and falls back to 2 when 0
                    // is not allowed.
                    if (currentHDRValue != 0) {
                        if (availableHDROptions.contains(0)) {
                            hdr.setValue(0)
                            val customMode = get(hdrToUpdate)
                            customMode.setValue(0)
                        } else if (availableHDROptions.contains(2)) {
                            hdr.setValue(2)
                            val customMode = get(hdrToUpdate)
                            customMode.setValue(2)
                        }
                    }

                    if (flashValue != 0) {
                        if (availableFlashOptions.contains(0)) {
                            flash.setValue(0)
                            if (availableDisplayFlash) {
                                get(SW_FLASH).setValue(0)
                            }
                        } else if (availableFlashOptions.contains(2)) {
                            flash.setValue(2)
                        }
                    }
                    // The label depends only on whether HDR and flash offer more than one allowed
                    // value, not on whether either was changed above.
                    val hdrAvailable = hdr.getAllowedSupportedValues(getCurrentCameraType()).size > 1
                    val flashAvailable = flash.getAllowedSupportedValues(getCurrentCameraType()).size > 1
                    changeTypeLabel = when {
                        hdrAvailable && flashAvailable -> R.string.hdr_flash_turned_off
                        hdrAvailable -> R.string.hdr_turned_off
                        flashAvailable -> R.string.flash_turned_off
                        else -> 0
                    }

                    if (changeTypeLabel != 0) {
                        val builder = ToastUIComponent.ToastFeatureBuilder(changeTypeLabel)
                        builder.duration(4000)
                        Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_TOAST, builder.build())
                    }
                }
            }
        }

        /**
         * Custom handler for overriding the default setValue call for PreviewSize objects
         *
         * @param setting instance to the target setting that would pick up this setting
         * @param size    the new size that needs to be used
         */
        @JvmStatic
        fun handlePreviewSize(setting: Setting<Size>, size: Size) {
            setting.setValue(size)
            if (SettingsHelper.isEnableDebugPreviewSize()) {
                val pictureSettings = get(PICTURE_SIZE)
                val pictureSize: Size? = pictureSettings.mValue
                // Nothing to adjust when the picture size is invalid or already has the preview's
                // aspect ratio.
                if (!SizeUtility.isSizeValid(pictureSize) || PreviewSize.isSameRatioBySize(pictureSize, size)) {
                    return
                }
                // The picture size is replaced only by a valid size of the preview's ratio for the
                // current camera type.
                val sameRatioSizeForCurrentCameraType = getSameRatioSize(getCurrentCameraType(), PreviewSize(size), false)
                if (sameRatioSizeForCurrentCameraType != null && SizeUtility.isSizeValid(sameRatioSizeForCurrentCameraType.toSize())) {
                    pictureSettings.setValue(sameRatioSizeForCurrentCameraType.toSize())
                }
            }
        }

        /**
         * Custom handler for overriding the default setValue call for PreviewSize objects
         *
         * @param setting instance to the target setting that would pick up this setting
         * @param enable    the new bool status that needs to be used
         */
        @JvmStatic
        fun handlePreviewSizeDebug(setting: Setting<Boolean>, enable: Boolean) {

            setting.setValue(enable)
            if (enable) {
                val previewSize = getPreviewSizes(getCurrentCameraType())
                val sizeList = listOf(*previewSize)
                // Guards against an empty preview size list, so the supported values are never
                // replaced with nothing.
                if (sizeList != null && sizeList.size > 0) {
                    setSupportedValues(getCurrentCameraType(), PREVIEW_SIZE, sizeList)
                }
            }
        }

        /**
         * Custom handler for overriding the default setValue call for picture size Size objects
         *
         * @param setting instance to the target setting that would pick up this setting
         * @param size    the new picture size that needs to be used
         */
        @JvmStatic
        fun handlePictureSize(setting: Setting<Size>, size: Size) {
            // In standard or HD widescreen aspect ratio mode the size goes straight to
            // mPersistBehavior.performWrite instead of setValue.
            if (SettingsHelper.isStandardAspectRatioMode(false) || SettingsHelper.isHDWideScreenAspectRatioMode(false)) {
                setting.mPersistBehavior.performWrite(setting, size)
            } else {
                setting.setValue(size)
            }
        }

        /**
         * Switches super slow motion and mutes or unmutes the mic to match. With updateFrameRate
         * it also moves the slow-motion frame rate to 960 or back to the base rate.
         */
        @JvmStatic
        fun handleSuperSlowMotion(enable: Boolean, updateFrameRate: Boolean) {
            val superSlowMo = get(SUPER_SLOW_MOTION_ENABLE)
            // Returning when the value is unchanged also ends the mutual recursion with
            // handleVideoFrameRate: the nested handleSuperSlowMotion call made from there finds
            // mValue already equal to enable and stops.
            if (enable == superSlowMo.mValue) {
                return
            }

            superSlowMo.setValue(enable)

            // mute mic for super slow motion
            setupMicForSuperSlowMotion(enable)

            if (updateFrameRate) {
                val videoFrameRate = get(VIDEO_SLOW_MO_FRAME_RATE)
                // Enabling forces 960; disabling returns to the base super slow motion rate from
                // VideoHelper.
                val frameRate = if (enable) 960 else VideoHelper.getSuperSlowMotionBaseFrameRate()
                handleVideoFrameRate(videoFrameRate, frameRate)
            }
        }

        /**
         * Stores the frame rate and then re-picks the video format of the matching size setting at
         * that rate, keeping the current size where possible.
         */
        @JvmStatic
        fun handleVideoFrameRate(setting: Setting<Int>, frameRate: Int) {
            setting.setValue(frameRate)
            // Whether this is the slow-motion frame rate is decided by comparing the setting
            // itself with the VIDEO_SLOW_MO_FRAME_RATE setting. That choice selects which video
            // size setting is searched and updated.
            val slowMoEnabled = setting == get(VIDEO_SLOW_MO_FRAME_RATE)

            if (slowMoEnabled) {
                handleSuperSlowMotion(VideoHelper.isSuperSlowMotionFrameRate(frameRate), false)
            }

            val videoSize = getVideoSizeSetting(slowMoEnabled)
            val assumeVideoFormat = videoSize.mValue
            var targetVideoFormat = assumeVideoFormat
            var bestMatchVideoFormat: VideoFormat? = null
            // An allowed format with the requested frame rate and the exact current size wins and
            // ends the search. A format with the same aspect ratio at that rate is kept only as a
            // fallback, and only off the CLI camera or in desktop mode.
            for (format in videoSize.getAllowedSupportedValues(getCurrentCameraType())) {
                if (Objects.equals(format.mVideoCaptureRate.upper, frameRate)
                        && Objects.equals(format.mVideoSize, assumeVideoFormat.mVideoSize)) {
                    bestMatchVideoFormat = format
                    break
                } else if (Objects.equals(format.mVideoCaptureRate.upper, frameRate)
                        && SizeUtility.isSameAspectRatio(format.mVideoSize, assumeVideoFormat.mVideoSize)
                        && (!isCurrentCliCamera() || CameraApp.sInstance.mDesktopMode)) {

                    if (bestMatchVideoFormat == null || format.mVideoSize.width > bestMatchVideoFormat.mVideoSize.width) {
                        bestMatchVideoFormat = format
                    }
                }
            }
            // No allowed format matched; at 60fps a virtual 60fps wide or tele camera may still
            // offer a matching BACK_MAIN format
            if (bestMatchVideoFormat == null) {
                if (frameRate == 60 && (SettingsHelper.isCurrentVirtual60fps(CameraType.BACK_WIDE)
                                || SettingsHelper.isCurrentVirtual60fps(CameraType.BACK_TELE))) {
                    val backWideValueList = videoSize.getSupportedValues(CameraType.BACK_MAIN)
                    bestMatchVideoFormat = backWideValueList.stream().filter { format ->
                        Objects.equals(format.mVideoCaptureRate.upper, frameRate)
                                && SizeUtility.isSameAspectRatio(format.mVideoSize, videoSize.mValue.mVideoSize)
                    }.findFirst().orElse(null)
                }
                // If nothing matched, targetVideoFormat stays as the current format, so
                // handleVideoSize below re-applies it with the new frame rate ignored.
                if (bestMatchVideoFormat != null) {
                    targetVideoFormat = bestMatchVideoFormat
                }
            } else {
                targetVideoFormat = bestMatchVideoFormat
            }
            handleVideoSize(videoSize, targetVideoFormat, false)
            // Face beauty is turned off whenever the resulting frame rate is 60.
            if (frameRate == 60 && SettingsHelper.isFaceBeautyEnabled()) {
                get(FACE_BEAUTY).setValue(0)
            }
        }

        /**
         * Stores the resolution and then picks an allowed video format of that resolution,
         * preferring the current aspect ratio and upper frame rate.
         */
        @JvmStatic
        fun handleVideoResolution(setting: Setting<Size>, size: Size) {
            setting.setValue(size)
            val isSlowMoEnabled = setting.equals(get(VIDEO_SLOW_MO_RESOLUTION))
            val videoSize = getVideoSizeSetting(isSlowMoEnabled)
            val assumeVideoFormat = videoSize.mValue
            val allowedVideoFormats = videoSize.getAllowedSupportedValues(getCurrentCameraType())
            var targetVideoFormat: VideoFormat? = null
            val targetAspectRatio: Float = SizeUtility.getAspectRatio(assumeVideoFormat.mVideoSize)
            var uwvFormatPresent = false

            // The first pass only decides which search to run. It looks for an allowed format
            // whose width equals the requested width, or where both sizes are UHD 4K, and whose
            // aspect ratio matches the current one (or both ratios are full-size).
            for (format in allowedVideoFormats) {
                val formatAspectRatio: Float = SizeUtility.getAspectRatio(format.mVideoSize)

                if (format.mVideoSize.width == size.width
                        || (VideoFormat.UHD_4K_SIZES.contains(size)
                                && VideoFormat.UHD_4K_SIZES.contains(format.mVideoSize))) {
                    if (SizeUtility.isSameAspectRatio(formatAspectRatio, targetAspectRatio)
                            || SizeUtility.isFullSizeAspectRatio(targetAspectRatio)
                            && SizeUtility.isFullSizeAspectRatio(formatAspectRatio)) {
                        uwvFormatPresent = true
                        break
                    }
                }
            }

            // Among formats with the same resolution and aspect ratio, one with the current upper
            // frame rate is taken at once. Otherwise the last one that is not a super slow motion
            // rate is kept.
            if (uwvFormatPresent) {
                for (currentFormat in allowedVideoFormats) {
                    if (VideoHelper.isSameResolution(currentFormat.mVideoSize, size)
                            && SizeUtility.isSameAspectRatio(currentFormat, assumeVideoFormat)) {
                        if (VideoHelper.isSameFrameRateUpper(currentFormat, assumeVideoFormat)) {
                            targetVideoFormat = currentFormat
                            break
                        }
                        if (VideoHelper.isSuperSlowMotionFrameRate(currentFormat.mVideoCaptureRate.upper).not()) {
                            targetVideoFormat = currentFormat
                        }
                    }
                }
            } else {
                // Without such a format, any allowed format of the same width is accepted. One
                // with the current upper frame rate wins, else the last width match.
                for (currentFormat in allowedVideoFormats) {
                    if (currentFormat.mVideoSize.width == size.width) {
                        if (VideoHelper.isSameFrameRateUpper(currentFormat, assumeVideoFormat)) {
                            targetVideoFormat = currentFormat
                            break
                        }
                        targetVideoFormat = currentFormat
                    }
                }
            }

            targetVideoFormat?.let {
                handleVideoSize(videoSize, it, false)
                return
            }

            // Fallback when no allowed format fits: an 8K request on a virtual 8K wide or tele
            // camera takes the first BACK_MAIN 8K format at the current upper frame rate. If none
            // exists, only the resolution set above changes.
            val uhd8kSizes = VideoFormat.UHD_8K_SIZES
            if (uhd8kSizes.contains(size)
                    && (SettingsHelper.isCurrentVirtual8KSize(CameraType.BACK_WIDE)
                            || SettingsHelper.isCurrentVirtual8KSize(CameraType.BACK_TELE))) {
                val backMainValueList = videoSize.getSupportedValues(CameraType.BACK_MAIN)
                val currentVideoFormat = videoSize.mValue
                val filteredSupportedValues = backMainValueList.stream().filter { format ->
                    uhd8kSizes.contains(format.mVideoSize) && VideoHelper.isSameFrameRateUpper(format, currentVideoFormat)
                }
                val firstValue = filteredSupportedValues.findFirst()
                val bestSupported8kVideoFormat = firstValue.orElse(null)

                bestSupported8kVideoFormat?.let {
                    handleVideoSize(videoSize, it, false)
                }
            }
        }

        @JvmStatic
        fun handleVideoNightVision(setting: Setting<Int>, enablePreset: Int) {
            setting.setValue(enablePreset)
            // Enabling night vision shows a toast, turns the torch off, and resets stabilization
            // while VstabIhc is on. It then forces 30fps, an FHD resolution and the BACK_MAIN
            // physical camera.
            if (enablePreset == 1) {
                val builder = ToastUIComponent.ToastFeatureBuilder(R.string.toast_video_night_vision_only_setting)
                builder.duration(3000)
                Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_TOAST, builder.build())

                // Turn the torch off and reset video stabilization while VstabIhc is on
                val torchSetting = get(TORCH)
                if (1 == torchSetting.mValue) {
                    torchSetting.setValue(0)
                }

                if (SettingsHelper.isVstabIhcOn()) {
                    val vstabStatus = get(VIDEO_STABILIZATION)
                    vstabStatus.setValueFromPersist(1, false)
                }

                // Force video frame rate 30fps for VonV
                val setting30FPS = get(VIDEO_FRAME_RATE)
                if (30 != setting30FPS.mValue) {
                    handleVideoFrameRate(setting30FPS, 30)
                }

                // Snap to an FHD resolution for VonV
                val videoResolutionSetting = get(VIDEO_RESOLUTION)
                val defaultVonVPairResolution = videoResolutionSetting.mValue
                // Only a non-FHD resolution is replaced, by the first BACK_MAIN FHD resolution
                // with the same aspect ratio. If there is none, the resolution is kept.
                if (!VideoFormat.FHD_SIZES.contains(defaultVonVPairResolution)) {
                    val currentSupportedVideoResolutionValues = videoResolutionSetting.getSupportedValues(CameraType.BACK_MAIN)
                    val vonvSupportedVideoResolutions = currentSupportedVideoResolutionValues.stream().filter { resolution ->
                        VideoFormat.FHD_SIZES.contains(resolution)
                                && SizeUtility.isSameAspectRatio(resolution, videoResolutionSetting.mValue)
                    }.findFirst()
                    vonvSupportedVideoResolutions.ifPresent { vonvVideoResolution -> handleVideoResolution(videoResolutionSetting, vonvVideoResolution) }
                }

                val physicalIdEntry = CameraType.BACK_MAIN
                val currentCamType = get(BACK_PHYSICAL_TYPE)
                if (physicalIdEntry != currentCamType.mValue) {
                    set(BACK_PHYSICAL_TYPE, physicalIdEntry)
                }
            }
        }

        /**
         * Applies a video format and keeps the aspect ratio, resolution and frame rate settings of
         * the same (main or slow-motion) group in step with it. It also turns off super slow
         * motion or night vision when the format no longer allows them.
         */
        @JvmStatic
        fun handleVideoSize(setting: Setting<VideoFormat>, videoFormat: VideoFormat?, adjustToSupportedValue: Boolean) {
            val isSlowMoEnabled = setting.equals(get(VIDEO_SLOW_MO_SIZE))
            val aspectRatioSetting = get(if (isSlowMoEnabled) VIDEO_SLOW_MO_ASPECT_RATIO else VIDEO_ASPECT_RATIO)
            val resolutionSetting = get(if (isSlowMoEnabled) VIDEO_SLOW_MO_RESOLUTION else VIDEO_RESOLUTION)
            val frameRateSetting = get(if (isSlowMoEnabled) VIDEO_SLOW_MO_FRAME_RATE else VIDEO_FRAME_RATE)
            val currentCameraType = getCurrentCameraType()

            // A null or EMPTY format falls back to the initial value for the main or slow-motion
            // size setting.
            val newVideoFormat = when (videoFormat) {
                null, VideoFormat.EMPTY -> {
                    getInitialVideoValue(if (isSlowMoEnabled) VIDEO_SLOW_MO_SIZE else VIDEO_SIZE,
                            isCurrentCliCamera(),
                            false,
                            false)!!
                }
                else -> videoFormat
            }

            // adjustToSupportedValue true writes through setValueFromPersist(..., false) and skips
            // syncVideoFormat. False goes through setValue and then syncs the format for the
            // current camera type.
            when (adjustToSupportedValue) {
                false -> {
                    setting.setValue(newVideoFormat)
                    syncVideoFormat(setting, currentCameraType, newVideoFormat)
                }
                else -> {
                    setting.setValueFromPersist(newVideoFormat, false)
                }
            }

            val supportedAspectRatioValuesList = aspectRatioSetting.getAllowedSupportedValues(getCurrentCameraType())
            val converteframeRateValue = newVideoFormat.mVideoCaptureRate.upper

            when (adjustToSupportedValue) {
                false -> {
                    // Aspect ratio, frame rate and resolution are all derived from newVideoFormat
                    // so the companion settings stay consistent with it. For example, a 1920x1080
                    // format with an upper capture rate of 60 sets the frame rate to 60, and the
                    // resolution to the allowed size that isSameResolution matches to 1920x1080.
                    aspectRatioSetting.setValue(PreviewSize.getSupportedAspectRatio(PreviewSize(newVideoFormat.mVideoSize), supportedAspectRatioValuesList))
                    frameRateSetting.setValue(converteframeRateValue)
                    resolutionSetting.setValue(normalizeVideoResolution(resolutionSetting, newVideoFormat.mVideoSize))
                }
                else -> {
                    aspectRatioSetting.setValueFromPersist(PreviewSize.getSupportedAspectRatio(PreviewSize(newVideoFormat.mVideoSize), supportedAspectRatioValuesList), false)
                    frameRateSetting.setValueFromPersist(converteframeRateValue, false)
                    resolutionSetting.setValueFromPersist(normalizeVideoResolution(resolutionSetting, newVideoFormat.mVideoSize), false)
                }
            }

            // video format change affected super slow motion feature.
            if (isSlowMoEnabled && VideoHelper.isSuperSlowMotionFrameRate(converteframeRateValue).not()) {
                handleSuperSlowMotion(false, false)
            }

            // video size change affected video night vision feature.
            // if video format is not 1080p/30, turn off video night vision feature.
            if (VideoFormat.FHD_SIZES.contains(newVideoFormat.mVideoSize).not()
                    || 60 == newVideoFormat.mVideoCaptureRate.upper) {
                handleVideoNightVision(get(VIDEO_NIGHT_VISION), 0)
            }
        }

        @JvmStatic
        fun normalizeVideoResolution(setting: Setting<Size>, originalResolutionValue: Size): Size {
            val supportedValues = setting.getAllowedSupportedValues(getCurrentCameraType())
            val defaultValue = originalResolutionValue
            // Returns the allowed supported entry that isSameResolution matches, so the stored
            // value is one from the supported list; the input is returned unchanged when none
            // matches.
            val matchedValue = supportedValues.firstOrNull { value ->
                VideoHelper.isSameResolution(defaultValue, value)
            }

            return matchedValue ?: originalResolutionValue
        }

        @JvmStatic
        fun hasCamera(type: CameraType): Boolean {
            return LazyLoader.INSTANCE.mCameraMap.containsKey(type)
        }

        @JvmStatic
        fun hasBackWideCamera(): Boolean {
            return hasCamera(CameraType.BACK_WIDE)
        }

        @JvmStatic
        fun isCurrentZoomBlendingCamera(): Boolean {
            val currentCameraType: CameraType = getCurrentCameraType()
            return hasBackZoomBlendingCamera() && currentCameraType == CameraType.ZOOM_BLENDING
        }

        @JvmStatic
        fun isCurrentFrontWideCamera(): Boolean {
            return hasFrontUwCamera() && getCurrentCameraType() == CameraType.FRONT_WIDE
        }

        @JvmStatic
        fun isCurrentFrontFacing(): Boolean {
            // CAMERA_FACING 0 is front and 1 is back; any other value is neither.
            return get(CAMERA_FACING).mValue == 0
        }

        @JvmStatic
        fun isCurrentBackFacing(): Boolean {
            return get(CAMERA_FACING).mValue == 1
        }

        @JvmStatic
        fun isCurrentWidePhysicalId(physicalId: String?): Boolean {
            // True for the physical ID of either the back or the front wide camera.
            return physicalId == getCameraId(CameraType.BACK_WIDE) || physicalId == getCameraId(CameraType.FRONT_WIDE)
        }

        @JvmStatic
        fun isCurrentMacroPhysicalType(): Boolean {
            return get(BACK_PHYSICAL_TYPE).mValue === CameraType.BACK_MACRO
        }

        @JvmStatic
        fun isPhysicalIdBackMain(physicalId: String?): Boolean {
            return physicalId != null && physicalId == getCameraId(CameraType.BACK_MAIN)
        }

        @JvmStatic
        fun hasAllPhysicalCameras(): Boolean {
            // Only IDs that are not logical cameras count. Having more than the configured count
            // is still success; fewer logs a warning.
            var numExposedPhysicalIds = 0
            val cameraIds: Set<String> = getCameraIds()
            for (cameraId in cameraIds) {
                if (!SettingsHelper.isLogicalCamera(cameraId)) {
                    numExposedPhysicalIds++
                }
            }
            val numExpectedPhysicalIds: Int = JsonConfig.mDeviceConfigHolder.mPhysicalCameraCount
            val hasAllCamerasExposed = numExposedPhysicalIds >= numExpectedPhysicalIds
            if (!hasAllCamerasExposed) {
                Log.w(SettingsManager::class.java.simpleName,
                        "hasAllPhysicalCameras reported:" + numExposedPhysicalIds + ", expected: " + numExpectedPhysicalIds)
            }
            return hasAllCamerasExposed
        }

        @JvmStatic
        fun isExternalCamera(cameraId: String): Boolean {
            val cameraManager: CameraManager = CameraApp.sInstance.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val supportedHardwareLevel: Int?
            try {
                val characteristics: CameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
                supportedHardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
            } catch (e: CameraAccessException) {
                Log.e("SettingsManager", "Exception reading SUPPORTED_HARDWARE_LEVEL $cameraId", e)
                return false
            } catch (e: IllegalArgumentException) {
                Log.e("SettingsManager", "Exception reading SUPPORTED_HARDWARE_LEVEL $cameraId", e)
                return false
            } catch (e: NullPointerException) {
                Log.e("SettingsManager", "Exception reading SUPPORTED_HARDWARE_LEVEL $cameraId", e)
                return false
            }
            return supportedHardwareLevel!!.toInt() == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL
        }

        @JvmStatic
        fun isDtfeSupportedByCamera(cameraId: String?): Boolean {
            val maxAeRegion = getCameraCharacteristic(cameraId, CameraCharacteristics.CONTROL_MAX_REGIONS_AE)
            val maxAfRegion = getCameraCharacteristic(cameraId, CameraCharacteristics.CONTROL_MAX_REGIONS_AF)
            // True when at least one metering region is supported for either AE or AF.
            return maxAeRegion!!.toInt() > 0 || maxAfRegion!!.toInt() > 0
        }

        /**
         * Checks whether the bit iEnabledValue is set in the capability mask stored for feature
         *
         * @param feature the capability key
         * @return true if the bit is set, false otherwise
         */
        @JvmStatic
        fun hasCapability(feature: String?, iEnabledValue: Int): Boolean {
            var bRet = false
            val mAvailableCapabilities = LazyLoader.INSTANCE.mAvailableCapabilities
            if (mAvailableCapabilities != null && mAvailableCapabilities.containsKey(feature)) {
                val hValue = mAvailableCapabilities[feature] as Int
                // Example: a stored mask of 5 (binary 101) with iEnabledValue 2 tests 1 shl 2 = 4,
                // and 5 and 4 == 4 gives true. With iEnabledValue 1 the test is 2 and 5 and 2 == 0
                // gives false. Kotlin masks the shift count to five bits, so 32 tests bit 0. A
                // missing map or key gives false.
                val hEnable = 1 shl iEnabledValue
                if ((hValue and hEnable) == hEnable) {
                    bRet = true
                }
            }
            return bRet
        }

        /** Java callers pass the capability first, then the camera id. */
        @JvmStatic
        fun hasCapability(capability: Int, cameraId: String?): Boolean = hasCapability(cameraId, capability)

        /** Video frame rate limit for size, as MediaRecorder output. */
        @JvmStatic
        fun getMaxFrameRate(streamConfigMap: StreamConfigurationMap, size: Size): Int =
            getMaxFrameRate(streamConfigMap, MediaRecorder::class.java, size)

        @JvmStatic
        fun getOutputSizes(format: Int, cameraType: CameraType): Array<Size?> = getOutputSizes(cameraType, format)

        @JvmStatic
        fun motionPhotosUpdateLock() {
            // Motion photos are unlocked only when the feature is not limited, the Meishe original
            // filter is active and the high-res smooth-switch case is off. Otherwise setLocked is
            // called, but only if the setting is not already locked.
            if (!FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.MOTION_PHOTOS)
                    && SettingsHelper.isMeisheOriginalFilter()
                    && !SettingsHelper.isHighResInPhotoModeEnabledForSmoothSwitchCase()) {
                setUnlocked(MOTION_PHOTOS)
            } else if (!get(MOTION_PHOTOS).mLocked) {
                setLocked(MOTION_PHOTOS, 0, true)
            }
        }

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
            getCameraIds().forEach(ClearKeyExistsMapConsumer::accept)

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
                                McfCustomKeyHelper.SYSTEM_ARCSOFT_DUAL_CALIBRATION_KEY as CameraCharacteristics.Key<ByteArray>)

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

                    val prefs = PersistBehavior.getPreferences()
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
                39, 40, 41, 44, 47)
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
                        TRUE_FALSE else emptyList<Boolean>())
            }

            if (hasBackCamera()) {
                setSupportedValues(CameraType.BACK_MAIN, REPROC_ALLOW,
                    if (hasCapability(getBackMainCamera(), CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_YUV_REPROCESSING))
                        TRUE_FALSE else emptyList<Boolean>())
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
            val videoDvStartDelay = get(VIDEO_DV_START_DELAY)
            for (value in VIDEO_DV_START_VALUES) {
                videoDvStartDelay.addValueToSummaryEntry(value, res.getString(videoDvStartDelay.getString(value)))
            }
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
                setSupportedValues(cameraType, VIDEO_DV_START_DELAY, VIDEO_DV_START_VALUES)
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

                    val isoValues: MutableList<Int> = ArrayList()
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
                    val exposureValues: MutableList<Long> = ArrayList()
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

    // Second stage of the camera characteristics processing
    @JvmStatic
    fun processCharacteristicsStage2() {
        val start = SystemClock.elapsedRealtime()

        val cameraId = getCameraId(CameraType.BACK_MAIN)

        // check if MCF is supported on this camera
        getCameraCharacteristic<Byte>(cameraId, CustomKeyHelper.MOT_ENGINE_SUPPORTS_MCF_KEY)?.let {
            // Only a reported 0 turns the permission off. A missing characteristic or a non-zero
            // value leaves MCF_ALLOW as it is, and this path never sets it back to true.
            if (it.toInt() == 0) {
                set(MCF_ALLOW, false)
            }
        }

        // check if reprocessing is supported on this camera
        getCameraCharacteristic<Byte>(cameraId, CustomKeyHelper.MOT_ENGINE_SUPPORTS_REPROC_KEY)?.let {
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
    fun <T> registerChangeListener(key: Key<T>, listener: SettingChangeListener<in T>) {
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
    fun <T> registerLockedChangeListener(key: Key<T>, listener: SettingLockedChangeListener<in T>) {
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
            val faceBeauty = o as Int
            destSetting.setValue(o)
            val hdrSetting = if (front) HDR_FRONT else HDR
            // On the front path, either 1 or 2 for HDR_FRONT triggers the check. On the rear path,
            // only a global HDR of 1 does.
            if ((1 == faceBeauty || 2 == faceBeauty)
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
    fun <T> setAllowedValues(key: Key<T>, allowedValues: List<T>?) {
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
     * @param value indicating the value which should be written
     * @param locked indicating if setting should be locked or not
     * @param <T> the setting value type
     */
    @JvmStatic
    fun <T> setLocked(key: Key<T>, value: T?, locked: Boolean) {
        val setting: Setting<T>? = get(key)
        // Nothing happens when no setting matches the key.
        setting?.setLocked(value, locked)
    }

    // endregion

    @JvmStatic
    fun setSupportedFlashValues(
        cameraType: CameraType,
        isPhotoMode: Boolean
    ) {
        // Without this camera, nothing changes, so earlier FLASH and TORCH supported values stay
        // in place.
        if (!hasCamera(cameraType)) {
            return
        }
        val hasHwFlash = get(HW_FLASH).getSupportedValues(cameraType).isNotEmpty()
        val supportedFlashValues: List<Int>
        val supportedTorchValues: List<Int>
        // In photo mode, hardware flash puts the torch option in the flash list. Software flash
        // alone gives AUTO_ON_OFF to both flash and torch.
        if (isPhotoMode) {
            val hasSwFlash = get(SW_FLASH).getSupportedValues(cameraType).isNotEmpty()
            supportedFlashValues =
                when {
                    hasHwFlash -> AUTO_ON_TORCH_OFF
                    hasSwFlash -> AUTO_ON_OFF
                    else -> Collections.emptyList()
                }
            supportedTorchValues =
                when {
                    hasHwFlash -> ON_OFF
                    hasSwFlash -> AUTO_ON_OFF
                    else -> Collections.emptyList()
                }
        } else {
            supportedFlashValues =
                when {
                    // Outside photo mode, software flash is ignored. Only the macro camera keeps
                    // the torch option in the flash list when hardware flash exists.
                    cameraType == CameraType.BACK_MACRO -> {
                        when {
                            hasHwFlash -> AUTO_ON_TORCH_OFF
                            else -> Collections.emptyList()
                        }
                    }
                    hasHwFlash -> AUTO_ON_OFF
                    else -> Collections.emptyList()
                }
            supportedTorchValues =
                when {
                    hasHwFlash -> ON_OFF
                    else -> Collections.emptyList()
                }
        }
        setSupportedValues(cameraType, FLASH, supportedFlashValues)
        setSupportedValues(cameraType, TORCH, supportedTorchValues)
    }

    /**
     * Applies to the current camera type only.
     */
    @JvmStatic
    fun <T> setSupportedValues(
        key: Key<T>,
        list: List<T>?
    ) {
        setSupportedValues(getCurrentCameraType(), key, list)
    }

    @JvmStatic
    fun <T> setUserSetting(
        key: Key<T>,
        `object`: T
    ) {
        val setting = get(key)

        // Only video stabilization may be set this way
        if (VIDEO_STABILIZATION.equals(key)) {
            setting?.setValue(`object`)
        }
    }

    @JvmStatic
    fun setupAspectRatioValues(type: CameraType) {
        val camera_sizes = get(PICTURE_SIZE).getSupportedValues(type)
        // Front cameras with this feature offer only STANDARD, regardless of picture sizes.
        if (SettingsHelper.isFrontCameraType(type) &&
            AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.STANDARD_FRONT_ASPECT_ONLY)
        ) {
            val list = listOf(PreviewSize.AspectRatio.STANDARD)
            setSupportedValues(type, SettingsManager.ASPECT_RATIO, list)
        } else {
            val unique_ratios = ArrayList<PreviewSize.AspectRatio>()
            // Yields one entry per distinct ratio, in the order of first occurrence among the
            // picture sizes. If two sizes share a ratio, only the first adds it.
            for (size in camera_sizes) {
                if (!SizeUtility.hasAspectRatio(unique_ratios, size)) {
                    unique_ratios.add(PreviewSize.getSupportedAspectRatio(size))
                }
            }
            setSupportedValues(type, SettingsManager.ASPECT_RATIO, unique_ratios)
        }
    }

    @JvmStatic
    fun setupAutoCapture() {
        val isAutoCaptureSupportedByHw = SettingsHelper.isAutoSmileCaptureSupported() &&
            !SettingsHelper.isServiceMode()
        val isAutoSmileCaptureSupported = SettingsHelper.isAutoCaptureSupportedByCurrentMode() &&
            SettingsHelper.isAutoCaptureSupportedByCurrentCamera()
        val settingForSmile = get(MCF_AUTO_CAPTURE_SMILE)
        setAllowedValues(MCF_AUTO_CAPTURE_SMILE, if (isAutoSmileCaptureSupported) AUTO_ON_OFF else OFF_LIST)
        // Allowed values are set before the persisted read, so the membership check below tests
        // the read value against the new list.
        settingForSmile.mPersistBehavior.performRead(settingForSmile)
        val persisted_smile_value = settingForSmile.mValue as Int?
        val persisted_smile_values = settingForSmile.getAllowedSupportedValues(getCurrentCameraType())
        // A persisted value that is not allowed falls back to 0, but only when the list is empty
        // or contains 0. Otherwise no value is set here.
        if (persisted_smile_values!!.contains(persisted_smile_value)) {
            settingForSmile.setValueFromPersist(persisted_smile_value, false)
        } else {
            // pick the default
            if (persisted_smile_values.isEmpty() || persisted_smile_values.contains(0)) {
                settingForSmile.setValueFromPersist(0, false)
            }
        }
        val settingForAutoSmile = get(AUTO_SMILE_CAPTURE)
        setAllowedValues(AUTO_SMILE_CAPTURE, if (isAutoCaptureSupportedByHw) TRUE_FALSE else FALSE_LIST)
        settingForAutoSmile.mPersistBehavior.performRead(settingForAutoSmile)
        val persisted_auto_smile_value: Boolean =
            if (isAutoCaptureSupportedByHw) settingForAutoSmile.mValue as Boolean else false
        val persisted_auto_smile_values =
            settingForAutoSmile.getAllowedSupportedValues(getCurrentCameraType())
        if (persisted_auto_smile_values.contains(persisted_auto_smile_value)) {
            settingForAutoSmile.setValueFromPersist(persisted_auto_smile_value, false)
            // A true auto-smile value maps the smile setting to 2 and false maps it to 0. The
            // mapped value is applied only if the smile list allows it, and then it overrides the
            // value restored at line 148.
            val smile_on_value = if (persisted_auto_smile_value) 2 else 0
            if (persisted_smile_values.contains(smile_on_value)) {
                settingForSmile.setValueFromPersist(smile_on_value, false)
            }
        } else {
            // pick the default
            if (persisted_auto_smile_values.contains(false)) {
                settingForAutoSmile.setValueFromPersist(false, false)
            }
        }

        val isAutoGestureCaptureSupportedByHw = SettingsHelper.isAutoGestureCaptureSupported() &&
            !SettingsHelper.isServiceMode()
        val isGestureCaptureSupported = SettingsHelper.isGestureCaptureSupportedByCurrentMode()
        val settingForGesture = get(MCF_AUTO_CAPTURE_GESTURE)
        setAllowedValues(
            MCF_AUTO_CAPTURE_GESTURE,
            if (isGestureCaptureSupported) AUTO_ON_OFF else listOf(0)
        )
        settingForGesture.mPersistBehavior.performRead(settingForGesture)
        val persisted_gesture_value = settingForGesture.mValue as Int?
        val persisted_gesture_values = settingForGesture.getAllowedSupportedValues(getCurrentCameraType())
        if (persisted_gesture_values!!.contains(persisted_gesture_value)) {
            settingForGesture.setValueFromPersist(persisted_gesture_value, false)
        } else {
            // pick the default
            if (persisted_gesture_values.isEmpty() || persisted_gesture_values.contains(0)) {
                settingForGesture.setValueFromPersist(0, false)
            }
        }
        val settingForAutoGesture = get(GESTURE_CAPTURE)
        setAllowedValues(GESTURE_CAPTURE, if (isAutoGestureCaptureSupportedByHw) TRUE_FALSE else FALSE_LIST)
        settingForAutoGesture.mPersistBehavior.performRead(settingForAutoGesture)
        val persisted_auto_gesture_value: Boolean =
            if (isAutoGestureCaptureSupportedByHw) settingForAutoGesture.mValue as Boolean else false
        val persisted_auto_gesture_values =
            settingForAutoGesture.getAllowedSupportedValues(getCurrentCameraType())
        if (persisted_auto_gesture_values.contains(persisted_auto_gesture_value)) {
            settingForAutoGesture.setValueFromPersist(persisted_auto_gesture_value, false)
            // Same mapping as for smile: true gives 2 and false gives 0, applied only if the
            // gesture list allows it.
            val gesture_on_value = if (persisted_auto_gesture_value) 2 else 0
            if (persisted_gesture_values.contains(gesture_on_value)) {
                settingForGesture.setValueFromPersist(gesture_on_value, false)
            }
        } else {
            // pick the default
            if (persisted_auto_gesture_values.contains(false)) {
                settingForAutoGesture.setValueFromPersist(false, false)
            }
        }
    }

    @JvmStatic
    fun setupAutoFocusTracking() {
        set(AUTO_FOCUS_TRACKING_MODE, 0)
        val isAutoFocusTrackingSupported = SettingsHelper.isAutoFocusTrackingSupported()
        val setting = get(AUTO_FOCUS_TRACKING)
        setAllowedValues(
            AUTO_FOCUS_TRACKING,
            if (isAutoFocusTrackingSupported) TRUE_FALSE else FALSE_LIST
        )
        // Outside video mode, only the allowed values change and the persisted value is not
        // re-read here.
        if (isAutoFocusTrackingSupported && SettingsHelper.isVideoMode()) {
            val videoResolution = get(VIDEO_RESOLUTION).mValue
            val videoFrameRate = get(VIDEO_FRAME_RATE).mValue
            // Tracking is kept only for 4K/FHD sizes at 30 fps
            val unsupportedVideoFormat =
                !(
                    VideoFormat.UHD_4K_SIZES.contains(videoResolution) ||
                        VideoFormat.FHD_SIZES.contains(videoResolution)
                    ) || videoFrameRate != 30
            val limitedByVideoSize = ZoomHelper.isMainCameraOnlyVideoModes()
            setting.mPersistBehavior.performRead(setting)
            val preFocusTrackingEnabledState =
                if (limitedByVideoSize || unsupportedVideoFormat) false else setting.mValue as Boolean
            setting.setValueFromPersist(preFocusTrackingEnabledState, false)
        }
    }

    @JvmStatic
    fun setupAutoMacro() {
        val hasSATModule = SettingsHelper.isSATFallbackSupported()
        val setting = get(AUTO_MACRO)
        setAllowedValues(AUTO_MACRO, if (hasSATModule) TRUE_FALSE else FALSE_LIST)
        setting.mPersistBehavior.performRead(setting)
        // Without SAT fallback the persisted value is ignored and false is used.
        val persisted_sat_value = if (hasSATModule) setting.mValue as Boolean else false
        val persisted_sat_values = setting.getAllowedSupportedValues(getCurrentCameraType())
        if (persisted_sat_values.contains(persisted_sat_value)) {
            setting.setValueFromPersist(persisted_sat_value, false)
        } else {
            // pick the default
            if (persisted_sat_values.contains(false)) {
                setting.setValueFromPersist(false, false)
            }
        }
    }

    @JvmStatic
    fun setupAutoNV() {
        val photoModeEnable = SettingsHelper.isPhotoMode() &&
            !SettingsHelper.isServiceMode() &&
            !SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()
        val superNVEnable = SettingsHelper.isSingleBokehMode() &&
            AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUTO_NV_FOR_SCBOKEH)
        // Auto NV needs the photo or single-bokeh path and also one of the listed current cameras.
        val autoNvSupported = (photoModeEnable || superNVEnable) &&
            (isCurrentBackMainCamera() || SettingsHelper.isCurrentFrontCamera() || isCurrentBackWideCamera() || isCurrentZoomBlendingCamera())
        val autoNightValues =
            if (autoNvSupported) {
                ON_OFF
            } else {
                Collections.singletonList(0)
            }
        val setting = get(AUTO_NIGHT_VISION)
        setAllowedValues(AUTO_NIGHT_VISION, autoNightValues)
        setting.mPersistBehavior.performRead(setting)
        val persisted_auto_night_value = setting.mValue as Int?
        val persisted_auto_night_values =
            setting.getAllowedSupportedValues(getCurrentCameraType()) as List<Int?>
        if (persisted_auto_night_values.contains(persisted_auto_night_value)) {
            setting.setValueFromPersist(persisted_auto_night_value, false)
        } else {
            // Unlike the auto-capture setup, any value that is not allowed, including null, resets
            // to 0 unconditionally.
            setting.setValueFromPersist(0, false)
        }
    }

    @JvmStatic
    fun setupBGServiceProcessing() {
        val isFeatureEnabled = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.BG_SERVICE_PROCESSING)
        val photosProcessingEnabled = LaunchGalleryTask.isPhotosProcessingSupported()
        // Set to 1 only when both the feature flag and photo processing support hold, otherwise 0.
        if (isFeatureEnabled && photosProcessingEnabled) {
            set(BG_SERVICE_PROCESSING, 1)
        } else {
            set(BG_SERVICE_PROCESSING, 0)
        }
    }

    @JvmStatic
    fun setupBackKnifeSwitch() {
        // -1 means no knife switch. result is a val that holds this value, so every fallback
        // branch stores -1.
        val NO_KNIFE_SWITCH = -1
        val isTouchKnifeSwitchEnabled =
            (SettingsHelper.isDualCaptureMode() || !SettingsHelper.isCurrentFrontCamera()) &&
                !ZoomHelper.isMainCameraOnlyVideoModes()
        if (!isTouchKnifeSwitchEnabled) {
            set(BACK_KNIFE_SWITCH, NO_KNIFE_SWITCH)
            return
        }
        // These are vars because the ultra-res and dual-capture checks below can narrow them to
        // false.
        var hasTele = hasBackTeleCamera()
        var hasWide = hasBackWideCamera()
        val currentType = getCurrentCameraType()
        val result = NO_KNIFE_SWITCH
        // Any one of the five grouped conditions is enough to evaluate wide and tele availability.
        if ((
                SettingsHelper.isBackKnifeSwitchSupported() &&
                    SettingsHelper.isBackCameraType(currentType) &&
                    !SettingsHelper.isDualDepthMode() &&
                    !SettingsHelper.isDualLogicalDepthMode() &&
                    !SettingsHelper.isCurrentMode(2) &&
                    !SettingsHelper.isCurrentMode(29) &&
                    !SettingsHelper.isCurrentMode(35) &&
                    !SettingsHelper.isCurrentMode(4) &&
                    !SettingsHelper.isCurrentMode(24) &&
                    !(SettingsHelper.isSlowMotionMode() && !SettingsHelper.isSlowMotionSupportedByUltraWide())
                ) ||
            (
                !SettingsHelper.isFrontCameraType(currentType) &&
                    ZoomHelper.hasValidBlendingConfig() &&
                    (
                        hasBackZoomBlendingCamera() && !SettingsHelper.isZoomBlendingVideoSupported() ||
                            SettingsHelper.isBackKnifeSwitchSupported()
                        ) &&
                    (
                        SettingsHelper.isVideoMode() ||
                            SettingsHelper.isTimelapseMode() ||
                            SettingsHelper.isSpotColorVideoMode()
                        )
                ) ||
            SettingsHelper.isUltraResKnifeSwitchCase() ||
            (
                AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SUPER_NIGHT_UW) &&
                    SettingsHelper.isSuperNightMode() && (hasBackWideCamera() && isCurrentBackFacing())
                ) ||
            SettingsHelper.isDualCaptureMode()
        ) {
            if (SettingsHelper.isUltraResKnifeSwitchCase()) {
                // for ultra res, show KS only if that camera has a HW QCFA sensor
                if (hasWide) {
                    hasWide = SettingsHelper.isHwQcfa(getCameraId(CameraType.BACK_WIDE))
                }
                if (hasTele) {
                    hasTele = SettingsHelper.isHwQcfa(getCameraId(CameraType.BACK_TELE))
                }
            }
            // in dual capture with the RF camera group, wide is offered only if tier 1 uses it
            if (SettingsHelper.isDualCaptureMode() && isDualCaptureCameraGroupRF()) {
                val dualCaptureSensorCombination: Map<Int, String>? =
                    SettingsHelper.getDualCaptureSensorCombination()
                if (dualCaptureSensorCombination != null) {
                    // When the map is present, entry 1 is forced non-null. Wide stays available
                    // only if that entry's text contains the BACK_WIDE name.
                    hasWide = (
                        dualCaptureSensorCombination[1]!!
                            .contains(CameraType.BACK_WIDE.name)
                        )
                }
            }
            // In video and timelapse modes, only offer cameras that allow the current video params
            val isVideoProcessingRequired =
                SettingsHelper.isVideoMode() || SettingsHelper.isTimelapseMode()
            // Kept separate so the video filter narrows only what is offered, leaving hasWide and
            // hasTele as computed above.
            var hasWideKS = hasWide
            var hasTeleKS = hasTele

            if (isVideoProcessingRequired) {
                hasWideKS = hasWide && allowCurrentBackCameraVideoParam(CameraType.BACK_WIDE)
                hasTeleKS = hasTele && allowCurrentBackCameraVideoParam(CameraType.BACK_TELE)
            }

            // Encoding: 2 means wide and tele, 1 means wide only, 3 means tele only, and -1 means
            // neither.
            if (hasWideKS && hasTeleKS) {
                set(BACK_KNIFE_SWITCH, 2)
            } else if (hasWideKS) {
                set(BACK_KNIFE_SWITCH, 1)
            } else if (hasTeleKS) {
                set(BACK_KNIFE_SWITCH, 3)
            } else {
                set(BACK_KNIFE_SWITCH, result)
            }
        } else if (SettingsHelper.isZoomBlendingVideoMode() &&
            hasBackZoomBlendingCamera() &&
            !isCurrentBackMacroCamera() &&
            !isCurrentZoomBlendingCamera() &&
            (
                !SettingsHelper.shouldLimitZoomByVideoSize()
                )
        ) {
            // These shadow the outer flags and are recomputed from scratch, without the ultra-res
            // or dual-capture narrowing.
            val hasWide = hasBackWideCamera() && allowCurrentBackCameraVideoParam(CameraType.BACK_WIDE)
            val hasTele = hasBackTeleCamera() && allowCurrentBackCameraVideoParam(CameraType.BACK_TELE)
            if (hasWide && hasTele) {
                set(BACK_KNIFE_SWITCH, 2)
            } else if (hasWide) {
                set(BACK_KNIFE_SWITCH, 1)
            } else if (hasTele) {
                set(BACK_KNIFE_SWITCH, 3)
            } else {
                set(BACK_KNIFE_SWITCH, result)
            }
        } else {
            set(BACK_KNIFE_SWITCH, result)
        }
    }

    @JvmStatic
    fun setupCameraFacing(useCli: Boolean) {
        val frontCameraSupported = hasFrontCamera()
        val backCameraSupported = hasBackCamera()
        val cliCameraSupported = hasCliCamera()
        // && binds tighter than ||, so a closed lid in desktop mode forces the single value 0 even
        // when useCli is false.
        if (useCli && cliCameraSupported || Util.isDesktopModeWithLidClosed()) {
            // If CLI is requested and supported, or the lid is closed in desktop mode, only one facing is allowed
            setAllowedValues(CAMERA_FACING, Collections.singletonList(0))
        } else if (backCameraSupported && frontCameraSupported) {
            // If both Front and Back Cameras are available, all values are allowed
            setAllowedValues(CAMERA_FACING, FACING_VALUES)
        } else if (backCameraSupported) {
            // Only Back Cameras support
            setAllowedValues(CAMERA_FACING, Collections.singletonList(1))
        } else if (frontCameraSupported) {
            // Only Front Cameras support
            setAllowedValues(CAMERA_FACING, Collections.singletonList(0))
        } else {
            // no cameras
            setAllowedValues(CAMERA_FACING, Collections.emptyList())
            Log.w("SettingsManager", "NO CAMERAS AVAILABLE!!!")
        }
    }

    /**
     * Sets the allowed dual camera modes for the current camera type
     *
     * @param includeTripleMode : passed on to the hardware depth support checks
     */
    @JvmStatic
    fun setupDualCameraAllowedValues(includeTripleMode: Boolean) {
        // Returns before building the list, so any previous allowed dual camera modes stay in
        // place.
        if (!Mcf.isInitialized()) {
            Log.d("SettingsManager", "Mcf is not initialized")
            return
        }
        val modeValues: MutableList<Int> = ArrayList()
        val currentCameraType = getCurrentCameraType()

        // Add the default mode if slave camera is available.
        if (hasBackSlaveCamera() && hasBackCamera()) {
            // Modes 0, 2 and 4 are offered only when the current camera is BACK_MAIN or
            // BACK_SLAVE.
            if (currentCameraType == CameraType.BACK_MAIN || currentCameraType == CameraType.BACK_SLAVE) {
                modeValues.add(0)

                // Check if the hardware supports depth
                if (SettingsHelper.isDepthSupportedByHwRevision(currentCameraType, includeTripleMode)
                    || SettingsHelper.isDepthSupportedByHwRevision(CameraType.BACK_MAIN, includeTripleMode)
                ) {
                    modeValues.add(2)
                    // Segmentation only if the current mode supports it
                    if (SettingsHelper.isCurrentModeSegmentationSupported()) {
                        modeValues.add(4)
                    }
                }
            }
        }
        // Modes 7 and 8 do not depend on the current camera type. They are added after 0, 2 and 4,
        // so the list stays in ascending order and may end up empty.
        if (SettingsHelper.isDualLogicalCameraSupported()) {
            if (hasBackLogicalDepthCamera() &&
                SettingsHelper.isDepthSupportedByHwRevision(CameraType.LOGICAL_DEPTH, includeTripleMode)
            ) {
                modeValues.add(7)
                if (SettingsHelper.isCurrentModeSegmentationSupported()) {
                    modeValues.add(8)
                }
            }
        }
        setAllowedValues(SettingsManager.DUAL_CAMERA_MODE, modeValues)
    }

    /**
     * Reset dual capture zoom values to 1x for the given cameras
     *
     * @param rearMasterCameraValid reset the rear master zoom
     * @param rearSlaveCameraValid reset the rear slave zoom
     * @param frontCameraValid reset the front zoom
     */
    @JvmStatic
    fun setupDualCaptureZoom(
        rearMasterCameraValid: Boolean,
        rearSlaveCameraValid: Boolean,
        frontCameraValid: Boolean
    ) {
        // A false flag leaves that zoom value unchanged rather than clearing it.
        if (rearMasterCameraValid) {
            set(DUAL_CAPTURE_REAR_MASTER_ZOOM, 1f)
        }
        if (rearSlaveCameraValid) {
            set(DUAL_CAPTURE_REAR_SLAVE_ZOOM, 1f)
        }
        if (frontCameraValid) {
            set(DUAL_CAPTURE_FRONT_ZOOM, 1f)
        }
    }

    @JvmStatic
    fun setupFaceBeauty(neededForCLI: Boolean) {
        val allowBeautyInMode = SettingsHelper.isCurrentMode(0) ||
                SettingsHelper.isVideoMode() && SettingsHelper.isFaceBeautyVideoSupported() ||
                SettingsHelper.isPhotoFilterMode()
        val isVideo60Fps = (SettingsHelper.isVideoMode()
                && (get(VIDEO_SIZE).mValue as VideoFormat).mVideoCaptureRate.upper == 60)

        var isSingleBokehBeautyMode = false
        if (Mcf.isInitialized()) {
            val value: IntArray? = Mcf.getCapabilities(
                    getCurrentMcfSensorName(neededForCLI),
                    Mcf.AVAILABLE_BOKEH_BEAUTY_SUPPORTED)
            // The capability array may be null or empty; only a first element of 1 enables bokeh
            // beauty.
            if (value != null && value.size >= 1 && value[0] == 1) {
                isSingleBokehBeautyMode = SettingsHelper.isSingleBokehMode()
            }
        }

        val isSuperPortraitActive = (SettingsHelper.isSuperPortraitSupported()
                && SettingsHelper.isSuperPortraitMode())

        // Besides a beauty-capable mode, a front main or wide camera is required unless
        // neededForCLI is set. Desktop mode always disables face beauty.
        val isFaceBeautySupported = (allowBeautyInMode || isSingleBokehBeautyMode
                || isSuperPortraitActive)
                && (isCurrentFrontMainCamera() || isCurrentFrontWideCamera() || neededForCLI)
                && !CameraApp.sInstance.mDesktopMode

        // Handling face beauty default values
        val faceBeautyKey = FACE_BEAUTY
        // When unsupported, only 0 is allowed, so any other persisted value falls back to 0 below.
        val allowedFaceBeautyValues: List<Int> = when {
            !isFaceBeautySupported -> Collections.singletonList(0)
            neededForCLI -> SettingsManager.FACE_BEAUTY_CLI_VALUES
            else -> SettingsManager.FACE_BEAUTY_VALUES
        }

        setAllowedValues(faceBeautyKey, allowedFaceBeautyValues)
        // Video mode never defaults to auto. The default is 2 only when allowAutoBeauty holds;
        // otherwise it is 0.
        val allowAutoBeauty = if (SettingsHelper.isVideoMode()) false
                else isFaceBeautySupported && shouldFaceBeautyDefaultAuto()
        val faceBeautyDefaultValue = if (allowAutoBeauty && !isVideo60Fps) 2 else 0
        val faceBeautySetting = get(faceBeautyKey)
        faceBeautySetting.mDefaultValue = faceBeautyDefaultValue
        faceBeautySetting.mEnabled =
            SettingsHelper.isFaceBeautyAllowedMode(SettingsHelper.getCurrentMode())

        // This is computed after setAllowedValues above, so it reflects the current mode.
        val allowedSupportedFaceBeautyValues: List<Int> =
            faceBeautySetting.getAllowedSupportedValues(getCurrentCameraType())
        // In video mode with stabilization not 0, beauty is forced to 0 and the persisted value is
        // not read.
        val persistCondition = SettingsHelper.isVideoMode() && (get(VIDEO_STABILIZATION).mValue as Int) != 0
        if (persistCondition) {
            faceBeautySetting.setValueFromPersist(0, false)
        } else {
            // A persisted value that is null or outside the allowed supported list falls back to
            // 0.
            faceBeautySetting.mPersistBehavior.performRead(faceBeautySetting)
            @Suppress("UNCHECKED_CAST")
            val faceBeautyValue = faceBeautySetting.mValue as Int
            if (allowedSupportedFaceBeautyValues.contains(faceBeautyValue)) {
                set(faceBeautyKey, faceBeautyValue, neededForCLI)
            } else {
                faceBeautySetting.setValueFromPersist(0, false)
            }
        }

        // The beauty level is read as stored and is never checked against any list.
        val faceBeautyLevelKey = FACE_BEAUTY_LEVEL
        get(faceBeautyLevelKey).mPersistBehavior.performRead(get(faceBeautyLevelKey))
    }

    @JvmStatic
    fun setupFileFormatSetting(
        isSlavePhysicalDeviceId: Boolean,
        cameraType: CameraType
    ) {
        // Slave physical ids reuse the cached list for this camera type instead of querying camera
        // characteristics.
        if (isSlavePhysicalDeviceId) {
            val fileFormatSetting = get(FILE_FORMAT)
            val supportedValues = fileFormatSetting.mCacheBehavior.performRead(fileFormatSetting, cameraType)
            setSupportedValues(cameraType, FILE_FORMAT, supportedValues)
        } else {
            val cameraId = getCameraId(cameraType)
            var supportsRaw = false
            if (hasCapability(
                    cameraId,
                    CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW
            )
            ) {
                val configurationMap = getCameraCharacteristic(
                    cameraId,
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
                )
                // getOutputSizes may return null, and the "== true" comparison treats that like an
                // empty array, meaning no RAW. The "!!" throws if the configuration map is absent.
                supportsRaw =
                    configurationMap!!.getOutputSizes(ImageFormat.RAW_SENSOR)?.isNotEmpty() == true
            }
            // Both the live and the cached supported values are written. The slave physical id
            // branch above reads only the cache, so it sees the same list.
            if (supportsRaw) {
                setSupportedValues(cameraType, FILE_FORMAT, FILE_FORMATS)
                setCacheSupportedValues(cameraType, FILE_FORMAT, FILE_FORMATS)
            } else {
                setSupportedValues(cameraType, FILE_FORMAT, Collections.singletonList(0))
                setCacheSupportedValues(cameraType, FILE_FORMAT, Collections.singletonList(0))
            }
        }
    }

    @JvmStatic
    fun setupFlash(isWidePhysicalId: Boolean) {
        // In the listed modes, flash options depend on the current camera. Any other mode gets
        // flash options only in pro photo mode.
        val allowedValuesOnTeleConditionMet =
                if (SettingsHelper.isCurrentMode(0) ||
                        SettingsHelper.isPhotoFilterMode() ||
                        SettingsHelper.isCurrentMode(29) ||
                        SettingsHelper.isCurrentMode(35)) {
                    (isCurrentBackMainCamera() && SettingsHelper.isDualCameraMode(0)) ||
                            isCurrentFrontFacing() && !SettingsHelper.isCurrentMode(18) ||
                            isCurrentBackWideCamera() ||
                            (hasBackTeleCamera() && getCurrentCameraType() == CameraType.BACK_TELE) ||
                            isCurrentZoomBlendingCamera() ||
                            isCurrentBackMacroCamera()
                } else {
                    SettingsHelper.isProPhotoMode()
                }
        // Each override below replaces the previous one, so the desktop-mode and ultra-wide
        // restrictions win over the macro lists.
        var allowedValues: List<Int> = AUTO_ON_TORCH_OFF
        if (allowedValuesOnTeleConditionMet) {
            if (isCurrentBackWideCamera() && SettingsHelper.isMacroCameraWithWideSupported()) {
                allowedValues = AUTO_ON_OFF
            }

            if (SettingsHelper.isCurrentBackMacroMode()) {
                allowedValues = FLASH_TORCH_OFF
                if (SettingsHelper.isTorchControlEnabledForCurrentCamera()) {
                    // add auto for torch with macro camera
                    allowedValues = Collections.unmodifiableList(
                            Arrays.asList(2, 3, 0))
                }
            }
            if (CameraApp.sInstance.mDesktopMode) {
                // In desktop mode, any SW_FLASH support on the current camera reduces flash to 0
                // only.
                val hasFlashHWNoTorch = get(SW_FLASH).getSupportedValues(getCurrentCameraType()).size > 0
                if (hasFlashHWNoTorch) {
                    allowedValues = Collections.singletonList(0)
                }
            }
            if (isCurrentBackWideCamera() && SettingsHelper.isDisabledFlashForUW()) {
                allowedValues = Collections.singletonList(0)
            }
        }

        val flashKey = FLASH

        // When the mode gate fails, the list narrowed above is discarded and only 0 is allowed.
        val flashallowedValues =
            if (allowedValuesOnTeleConditionMet)
                allowedValues
            else Collections.singletonList(0)

        setAllowedValues(flashKey, flashallowedValues)

        val flashSetting = get(flashKey)
        // The icons for 0 and 2 depend on macro mode, so they are re-registered on every setup.
        flashSetting.addValueToAndroidIconEntry(
                0,
                if (SettingsHelper.isCurrentBackMacroMode()) R.drawable.ic_flash_torch_off
                else R.drawable.ic_flash_off
        )
        flashSetting.addValueToAndroidIconEntry(
                2,
                if (SettingsHelper.isCurrentBackMacroMode()) R.drawable.ic_flash_torch_auto
                else R.drawable.ic_flash_auto
        )

        // The feature default falls back to 2. With display flash available, a separate feature
        // key is consulted, falling back to that same default.
        val flashDefaultValue = AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.FLASH_DEFAULT,
                2) as Int
        flashSetting.mDefaultValue =
            if (SettingsHelper.isDisplayFlashAvailable()) AppFeatures.LazyLoader.INSTANCE.getValue(
                AppFeatures.Feature.DISPLAY_FLASH_DEFAULT,
                flashDefaultValue
            ) as Int
            else flashDefaultValue

        flashSetting.mPersistBehavior.performRead(flashSetting)
        @Suppress("UNCHECKED_CAST")
        val flashValue = flashSetting.mValue as Int?

        val allowedSupportedFlashValues: List<Int> =
                flashSetting.getAllowedSupportedValues(getCurrentCameraType())

        // A null or no longer allowed persisted value is replaced by 0.
        if (allowedSupportedFlashValues.contains(flashValue)) {
            flashSetting.setValueFromPersist(flashValue, false)
        } else {
            flashSetting.setValueFromPersist(0, false)
        }

        val newFlash = flashSetting.mValue as Int
        val frontCamera = SettingsHelper.isCurrentFrontCamera()
        val cameraType = getCurrentCameraType()

        // HW_FLASH mirrors the chosen flash value for the current camera type; SW_FLASH is
        // mirrored only for front cameras.
        if (hasCamera(cameraType)) propagateFlash(HW_FLASH, cameraType, newFlash)

        if (frontCamera) {
            if (hasCamera(cameraType)) propagateFlash(SW_FLASH, cameraType, newFlash)
        }
        // Video modes stop here, so the zoom-blending flash and AUTO_NIGHT_VISION adjustments
        // below only ever apply outside video modes.
        if (SettingsHelper.isAnyVideoMode()) return
        if (SettingsHelper.isDisabledFlashForUW() && SettingsHelper.isZoomBlendingSupported() && isCurrentZoomBlendingCamera()) {
            var values: List<Int> = AUTO_ON_OFF
            if (isWidePhysicalId) {
                values = Collections.singletonList(0)
            }
            val settings = get(FLASH)
            // This narrows the current allowed-and-supported flash values to AUTO_ON_OFF, or to 0
            // alone on a wide physical id. For example, a list holding the torch value loses it,
            // and the result becomes the new allowed list.
            val allowedValuesAutoNV =
                settings.getAllowedSupportedValues(getCurrentCameraType()).apply {
                    retainAll(values)
                }
            setAllowedValues(FLASH, allowedValuesAutoNV)
            // A wide physical id forces 0. Otherwise the value is only re-read and checked when
            // the current type is a zoom blending camera.
            if (isWidePhysicalId) {
                settings.setValueFromPersist(0, false)
            } else if (isZoomBlendingCameraType(getCurrentCameraType())) {
                settings.mPersistBehavior.performRead(settings)
                @Suppress("UNCHECKED_CAST")
                val flashValue = settings.mValue as Int?

                val allowedSupportedNVValues: List<Int> =
                        settings.getAllowedSupportedValues(getCurrentCameraType())

                if (allowedSupportedNVValues.contains(flashValue)) {
                    settings.setValueFromPersist(flashValue, false)
                } else {
                    settings.setValueFromPersist(0, false)
                }
            }
        } else if (SettingsHelper.isUWAutoNVForSATDisabled()) {
            var values: List<Int> = ON_OFF
            if (isWidePhysicalId) {
                values = Collections.singletonList(0)
            }
            setAllowedValues(AUTO_NIGHT_VISION, values)
            val settings = get(AUTO_NIGHT_VISION)
            if (isWidePhysicalId) {
                settings.setValueFromPersist(0, false)
            } else if (isZoomBlendingCameraType(getCurrentCameraType())) {
                settings.mPersistBehavior.performRead(settings)
                @Suppress("UNCHECKED_CAST")
                val flashValue = settings.mValue as Int?

                val allowedSupportedNVValues: List<Int> =
                        settings.getAllowedSupportedValues(getCurrentCameraType())

                if (allowedSupportedNVValues.contains(flashValue)) {
                    settings.setValueFromPersist(flashValue, false)
                } else {
                    settings.setValueFromPersist(0, false)
                }
            }
        }
    }

    @JvmStatic
    fun setupFlashSwHwSetting(cameraType: CameraType, neededForCLI: Boolean) {
        // Without a camera of this type, the supported values are left as they were.
        if (!hasCamera(cameraType)) {
            return
        }

        val characteristics = getCameraCharacteristic(
                cameraType,
                CameraCharacteristics.FLASH_INFO_AVAILABLE)
        val flashInfoAvailable = characteristics!!

        // For CLI, exactly one of HW_FLASH and SW_FLASH gets values, chosen by
        // FLASH_INFO_AVAILABLE. Otherwise SW_FLASH is always empty and only BACK_MACRO gets the
        // torch value. A non-empty SW_FLASH list is tested elsewhere to restrict flash and torch.
        if (neededForCLI) {
            setSupportedValues(
                    cameraType,
                    HW_FLASH,
                    if (flashInfoAvailable) AUTO_ON_TORCH_OFF else Collections.emptyList()
            )
            setSupportedValues(
                    cameraType,
                    SW_FLASH,
                    if (flashInfoAvailable) Collections.emptyList() else AUTO_ON_OFF
            )
        } else {
            setSupportedValues(
                    cameraType,
                    HW_FLASH,
                    if (flashInfoAvailable) (if (cameraType == CameraType.BACK_MACRO) AUTO_ON_TORCH_OFF else AUTO_ON_OFF)
                    else Collections.emptyList()
            )
            setSupportedValues(
                    cameraType,
                    SW_FLASH,
                    Collections.emptyList()
            )
        }
    }

    @JvmStatic
    fun setupForControlPanel(mode: Int, neededForCLI: Boolean) {
        // Order matters here. Face beauty reads the current VIDEO_STABILIZATION value, and the
        // motion photos block further down reads the HDR and FLASH values. So setupHdr and
        // setupFlash must run before that block.
        setupFaceBeauty(neededForCLI)
        setupAutoNV()

        // VIDEO_NIGHT_VISION
        if (SettingsHelper.isVideoNightVisionSupported()) {
            val backFacing = SettingsHelper.isVideoMode() && isCurrentBackFacing() && !SettingsHelper.isServiceMode() && !CameraApp.sInstance.mDesktopMode
            setAllowedValues(VIDEO_NIGHT_VISION, if (backFacing) ON_OFF else OFF_LIST)
        }

        // HDR
        setupHdr(getCurrentCameraType(), neededForCLI, false)

        // FLASH
        val currentPhysicalType = get(
                if (isCurrentFrontFacing()) FRONT_PHYSICAL_TYPE else BACK_PHYSICAL_TYPE).mValue as CameraType
        val wideCameraAvailable = isCurrentWidePhysicalId(getCameraId(currentPhysicalType))
        setupFlash(wideCameraAvailable)

        // TORCH
        val torchSetting = get(TORCH)
        val currentCameraType = getCurrentCameraType()
        val isAnyOrVideoMode = SettingsHelper.isVideoMode()
                || SettingsHelper.isTimelapseMode()
                || SettingsHelper.isSlowMotionMode()
                || SettingsHelper.isSpotColorVideoMode()
                || SettingsHelper.isScanMode()
                || neededForCLI
        var values: List<Int> = AUTO_ON_OFF

        // This default is set before the persisted torch value is read below.
        if (SettingsHelper.isCUDVideoMode()) {
            torchSetting.mDefaultValue = 2
        }
        // Torch choices are offered only in video-like modes or for CLI; every other mode gets 0
        // only.
        if (isAnyOrVideoMode) {
            if (get(SW_FLASH).getSupportedValues(currentCameraType).size > 0) {
                if (SettingsHelper.isCurrentMode(36) || CameraApp.sInstance.mDesktopMode) {
                    values = Collections.singletonList(0)
                }
            }

            if (isCurrentBackWideCamera() && SettingsHelper.isDisabledFlashForUW() && !SettingsHelper.isZoomBlendingSupported()) {
                values = Collections.singletonList(0)
            }
        } else {
            values = Collections.singletonList(0)
        }
        setAllowedValues(TORCH, values)
        // With no allowed values, torch is set to 0 without reading the persisted value.
        if (torchSetting.getAllowedValues().isEmpty()) {
            torchSetting.setValueFromPersist(0, false)
        } else {
            torchSetting.mPersistBehavior.performRead(torchSetting)
            @Suppress("UNCHECKED_CAST")
            val flashValue = torchSetting.mValue as Int

            val allowedSupportedTorchValues: List<Int> =
                    torchSetting.getAllowedSupportedValues(getCurrentCameraType())

            if (allowedSupportedTorchValues.contains(flashValue)) {
                torchSetting.setValueFromPersist(flashValue, false)
            } else {
                torchSetting.setValueFromPersist(0, false)
            }

            // On front cameras, the torch value is mirrored to SW_FLASH, using 0 when the
            // persisted value was rejected.
            if (SettingsHelper.isFrontCameraType(currentCameraType)) {
                if (allowedSupportedTorchValues.contains(flashValue)) {
                    propagateFlash(SW_FLASH, currentCameraType, flashValue)
                } else {
                    propagateFlash(SW_FLASH, currentCameraType, 0)
                }
            }
        }

        // TIMER
        val currentMode = SettingsHelper.getCurrentMode()
        // In the listed modes, only 0 is allowed and the timer is set to 0 without reading the
        // persisted value.
        val timerAllowed = currentMode != 16 && currentMode != 13 && currentMode != 19
                && currentMode != 39 && currentMode != 40
                && currentMode != 38 && currentMode != 41

        setAllowedValues(TIMER, if (timerAllowed) TIMER_VALUES else Collections.singletonList(0))

        val timerSetting = get(TIMER)
        if (timerAllowed) {
            timerSetting.mPersistBehavior.performRead(timerSetting)
        } else {
            timerSetting.setValueFromPersist(0, false)
        }

        // Photos app stabilization is only set up in timelapse mode.
        if (SettingsHelper.isTimelapseMode()) {
            val vstabAppAllowed = LaunchGalleryTask.isPhotosStabilizationSupported(neededForCLI)
            val setting = get(PHOTOS_APP_STABILIZATION)

            val vstabOffOnly = AppFeatures.LazyLoader.INSTANCE.supports(
                    AppFeatures.Feature.VIDEO_STABILIZATION_DEFAULT_OFF)

            setSupportedValues(PHOTOS_APP_STABILIZATION,
                    if (vstabAppAllowed) ON_OFF else OFF_LIST)
            // The off-only feature wins. Otherwise the default is on whenever the photos app
            // allows it.
            if (vstabOffOnly) {
                setting.mDefaultValue = 0
            } else {
                // By default we force it on if it's not OFF ONLY
                setting.mDefaultValue = if (vstabAppAllowed) 1 else 0
            }
            setting.mPersistBehavior.performRead(setting)
        }

        val vstabConfigured = SettingsHelper.isVideoStabilizationConfigured()

        val vstabOffOnly = AppFeatures.LazyLoader.INSTANCE.supports(
                AppFeatures.Feature.VIDEO_STABILIZATION_DEFAULT_OFF)

        setAllowedValues(VIDEO_STABILIZATION,
                if (SettingsHelper.isVideoMode() && isCurrentBackFacing()
                        && SettingsHelper.isVstabIhcSupported())
                    VSTAB_IHC_ON_OFF else ON_OFF)

        // Otherwise the existing VIDEO_STABILIZATION default is left untouched.
        if (vstabOffOnly || !vstabConfigured) {
            // Default to off when configured as off only or not configured
            get(VIDEO_STABILIZATION).mDefaultValue = 0
        }

        val motionPhotosSetting = get(MOTION_PHOTOS)
        // Without Mcf, both motion photos keys lose all supported values.
        if (!Mcf.isInitialized()) {
            setSupportedValues(MOTION_PHOTOS, Collections.emptyList())
            setSupportedValues(MOTION_PHOTOS_DURATIONS, Collections.emptyList())
        } else {
            val currentCameraType1 = getCurrentCameraType()
            val mcfCapabilities: IntArray? = Mcf.getCapabilities(
                    getMcfSensorName(currentCameraType1, neededForCLI),
                    Mcf.AVAILABLE_MCF_BEST_SHOT_VIDEO_MODES)
            // A null capability array also forces motion photos to 0.
            if (mcfCapabilities == null) {
                setSupportedValues(currentCameraType1, MOTION_PHOTOS, Collections.emptyList())
                setSupportedValues(currentCameraType1, MOTION_PHOTOS_DURATIONS,
                        Collections.emptyList())
                motionPhotosSetting.setValueFromPersist(0, false)
            } else {
                val motionPhotosSupported =
                    SettingsHelper.isMotionPhotosSupported(neededForCLI)
                val motionPhotosValues: MutableList<Int> = java.util.ArrayList()
                if (motionPhotosSupported) {
                    // Only capability entries 0, 1 and 2 are kept; any other number is ignored and
                    // duplicates are kept. The list is then sorted descending, so capabilities [0,
                    // 2, 5, 1] become [2, 1, 0].
                    for (value in mcfCapabilities) {
                        if (2 == value)
                            motionPhotosValues.add(2)
                        if (1 == value)
                            motionPhotosValues.add(1)
                        if (0 == value)
                            motionPhotosValues.add(0)
                    }
                    motionPhotosValues.sortWith(Collections.reverseOrder())
                    setSupportedValues(currentCameraType1, MOTION_PHOTOS, motionPhotosValues)
                    setSupportedValues(currentCameraType1, MOTION_PHOTOS_DURATIONS,
                            MOTION_PHOTOS_DURATIONS_VALUES)

                    val hdrValue = get(SettingsManager.HDR).mValue as Int
                    val flashValue = get(SettingsManager.FLASH).mValue as Int
                    // HDR 1, flash 1 or 3, or the high-res smooth switch case forces motion photos
                    // to 0.
                    if (hdrValue == 1 || flashValue == 1
                            || flashValue == 3
                            || SettingsHelper.isHighResInPhotoModeEnabledForSmoothSwitchCase()) {
                        motionPhotosSetting.setValueFromPersist(0, false)
                    }
                } else {
                    setSupportedValues(MOTION_PHOTOS, Collections.emptyList())
                    setSupportedValues(MOTION_PHOTOS_DURATIONS, Collections.emptyList())
                }
                if (SettingsHelper.isPhotoFilterOn()) {
                    // With a photo filter on, motion photos are locked at 0.
                    setLocked(MOTION_PHOTOS, 0, true)
                }
            }
        }

        val videoHdr10 = get(VIDEO_HDR10).mValue as Boolean
        // HEVC choices are only recomputed while HDR10 is off. With HDR10 on, HEVC is locked to
        // true below.
        if (!videoHdr10) {
            @Suppress("UNCHECKED_CAST")
            val videoSizes = get(VIDEO_RESOLUTION).getAllowedSupportedValues(getCurrentCameraType()) as List<Size>

            val initVideoSize = getInitVideoSize(getCurrentCameraType())
            val previewSize = PreviewSize(initVideoSize)
            val initVideoFormat = VideoFormat(Size(previewSize.width, previewSize.height),
                    VideoFormat.FPS_DEFAULT, false)
            val isHevcSupportedForInitSize = SettingsHelper.isHevcSupported(initVideoFormat, getCurrentCameraType())
            val setting = get(HEVC)
            setSupportedValues(
                    HEVC,
                    if (isHevcSupportedForInitSize || videoSizes.contains(VideoFormat.UHD_4K)) {
                        TRUE_FALSE
                    } else {
                        FALSE_LIST
                    })
            setting.mPersistBehavior.performRead(setting)
        }

        // HEVC needs to be forced to true when hdr10 is on
        if (SettingsHelper.isVideoHDR10Mode()) {
            get(HEVC).setLocked(true, true)
            // Stabilization is locked at 0 with HDR10 unless the device supports it together with
            // stabilization.
            if (!SettingsHelper.isVideoHDR10OrHDR10PlusWithVSTBSupported()) {
                get(VIDEO_STABILIZATION).setLocked(0, true)
            }
        }

        if (SettingsHelper.isSuperSlowMotionAllowed()) {
            setupMicForSuperSlowMotion(get(SUPER_SLOW_MOTION_ENABLE).mValue as Boolean)
        } else {
            setupMicForSuperSlowMotion(false)
        }

        // Supported values are set for every camera type. The allowed values below depend on the
        // mode argument, not the current mode.
        for (cameraType in getCameraTypes()) {
            setSupportedValues(cameraType, GOOGLE_AUTO_ENHANCE,
                    if (SettingsHelper.isAutoEnhanceSupported())
                        ON_OFF else Collections.emptyList())
        }
        val enableAutoEnhance = SettingsHelper.isAutoEnhanceSupported()
            && (mode == 0 || mode == 6
                || mode == 16 || mode == 18
                || mode == 29 || mode == 35
                || mode == 2 || mode == 9
                || mode == 41)
        setAllowedValues(GOOGLE_AUTO_ENHANCE,
                if (enableAutoEnhance) ON_OFF else Collections.singletonList(0))
        val autoEnhanceSetting = get(GOOGLE_AUTO_ENHANCE)
        autoEnhanceSetting.mPersistBehavior.performRead(autoEnhanceSetting)

        @Suppress("UNCHECKED_CAST")
        val autoEnhanceValue = autoEnhanceSetting.mValue as Int?

        val autoEnhanceAllowedSupportedValues: List<Int> =
                autoEnhanceSetting.getAllowedSupportedValues(getCurrentCameraType())

        // A null or disallowed persisted auto enhance value is replaced by 0.
        if (autoEnhanceAllowedSupportedValues.contains(autoEnhanceValue)) {
            autoEnhanceSetting.setValueFromPersist(autoEnhanceValue, false)
        } else {
            autoEnhanceSetting.setValueFromPersist(0, false)
        }
    }

        /**
         * Applies the settings for a camera mode.
         *
         * @param mode                                 The mode for which settings are applied
         * @param restoreZoom                          true for restoring zoom value
         * @param shouldUpdateRatioToMatchCameraConfig true to pick a picture size with the aspect ratio
         * of the previous picture size
         * @param fromInit                             true to skip restoring the zoom value
         * @param isCli                                True, if in CLI mode
         */
        @JvmStatic
        fun setupForMode(
            mode: Int,
            restoreZoom: Boolean,
            shouldUpdateRatioToMatchCameraConfig: Boolean,
            fromInit: Boolean,
            isCli: Boolean
        ) {
            // This is used only for the KPI_DEBUG log at the end.
            val startUpTimeStamp = SystemClock.elapsedRealtime()

            //Reset enabled states to default
            get(HDR).mEnabled = true
            get(FLASH).mEnabled = true
            get(TORCH).mEnabled = false
            get(FACE_BEAUTY).mEnabled = SettingsHelper.isFaceBeautyAllowedMode(mode)
            get(TIMER).mEnabled = true
            get(VIDEO_STABILIZATION).mEnabled = false
            get(VSTAB_IHC_TYPE).mEnabled = false
            get(VIDEO_NIGHT_VISION).mEnabled = false
            get(MICROPHONE).mEnabled = false
            get(DUAL_CAMERA_MODE).mEnabled = true
            get(MCF_AUTO_CAPTURE_SMILE).mEnabled = true
            get(MCF_AUTO_CAPTURE_GESTURE).mEnabled = true
            get(MCF_COMPOSITION_CAPTURE).mEnabled = true
            // Every mode starts from the defaults above, so each case lists only what differs.
            // Modes not listed keep the defaults.
            when (mode) {
                0, 6, 12, 35 -> if (isCli) {
                    get(HDR).mEnabled = false
                    get(FLASH).mEnabled = false
                    get(TORCH).mEnabled = true
                }
                // Torch stays available except in 38 and 41. The microphone is offered except in
                // 13, 38, 41 and 44. Night vision is offered only in mode 1 on a back camera,
                // outside desktop and service mode. VSTAB_IHC_TYPE needs non-CLI video mode, while
                // VIDEO_STABILIZATION also allows CLI in video mode.
                1, 3, 13, 34, 36, 38, 41, 44 -> {
                    get(HDR).mEnabled = false
                    get(FLASH).mEnabled = false
                    get(TORCH).mEnabled = mode != 38 && mode != 41
                    get(TIMER).mEnabled = false

                    get(VIDEO_STABILIZATION).mEnabled = !FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.VIDEO_STABILIZATION) &&
                            !CameraApp.sInstance.mDesktopMode && (!isCli || SettingsHelper.isVideoMode())
                    get(VSTAB_IHC_TYPE).mEnabled = !FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.VIDEO_STABILIZATION) &&
                            !isCli && SettingsHelper.isVideoMode()
                    get(VIDEO_NIGHT_VISION).mEnabled = mode == 1 && isCurrentBackFacing()
                            && !CameraApp.sInstance.mDesktopMode && !SettingsHelper.isServiceMode()

                    get(PHOTOS_APP_STABILIZATION).mEnabled = !isCli && mode == 13
                    get(MICROPHONE).mEnabled = mode != 13 && mode != 38
                            && mode != 41 && mode != 44

                    get(MCF_AUTO_CAPTURE_SMILE).mEnabled = false
                    get(MCF_AUTO_CAPTURE_GESTURE).mEnabled = isCli && AppFeatures.LazyLoader.INSTANCE.supports(
                        AppFeatures.Feature.CLI_VIDEO_GESTURE
                    )
                    get(MCF_COMPOSITION_CAPTURE).mEnabled = false
                }
                2, 9, 19 -> {
                    get(HDR).mEnabled = false
                    get(FLASH).mEnabled = false
                    get(TIMER).mEnabled = false
                    get(MCF_AUTO_CAPTURE_SMILE).mEnabled = false
                    get(MCF_AUTO_CAPTURE_GESTURE).mEnabled = false
                    get(MCF_COMPOSITION_CAPTURE).mEnabled = false
                }
                4 -> {
                    get(HDR).mEnabled = false
                    get(MCF_AUTO_CAPTURE_SMILE).mEnabled = false
                    get(MCF_AUTO_CAPTURE_GESTURE).mEnabled = false
                    get(MCF_COMPOSITION_CAPTURE).mEnabled = false
                }
                16 -> get(TIMER).mEnabled = false
                24, 31 -> if (isCli) {
                    get(HDR).mEnabled = false
                    get(FLASH).mEnabled = false
                }
                29 -> {
                    if (isCli) {
                        get(FLASH).mEnabled = false
                        get(TORCH).mEnabled = true
                    }
                    get(HDR).mEnabled = false
                }
                // Here HDR is disabled only in CLI, while torch replaces flash in both cases.
                39, 40 -> {
                    if (isCli) {
                        get(HDR).mEnabled = false
                    }
                    get(FLASH).mEnabled = false
                    get(TORCH).mEnabled = true
                    get(VIDEO_STABILIZATION).mEnabled = false
                }
            }

            //Reset ROI, zoom and panorama sensor settings
            if (mode == 2 || mode == 9) {
                set(DTFE, false)
                set(ROI, DEFAULT_ROI_RECT.toTypedArray())
                set(ZOOM, 1.0f)
                set(ZOOM_CROP_REGION, SCALAR_CROP_DEFAULT)
                // The panorama auto-end mode depends on whether a gyroscope is present.
                if (Util.hasGyroSensor())
                    set(PANO_AUTO_END_SENSOR_MODE, "GyroScope")
                else
                    set(PANO_AUTO_END_SENSOR_MODE, "Off")
            }

            //Always Aware settings
            val always = get(ALWAYS_AWARE)
            // `and` does not short-circuit, so isDualCameraMode and isFeatureLimited run even when
            // the stored value is 0. The cast throws if ALWAYS_AWARE does not hold an Int. A
            // stored 0 means AA_OCR_VALUES is not offered.
            val supportsAlwaysAware = (always.mValue as Int != 0) and SettingsHelper.isDualCameraMode(0) and
                    !FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.ALWAYS_AWARE)
            always.setAllowedValues(if (supportsAlwaysAware) AA_OCR_VALUES else null)
            val allowedAlwaysAwareValues = always.getAllowedSupportedValues(getCurrentCameraType())
            // A value outside the allowed list falls back to 0 through setValueFromPersist, not
            // set().
            if (!allowedAlwaysAwareValues.contains(always.mValue)) {
                always.setValueFromPersist(0, false)
            }

            //HiRes
            val supportsHiResInPhotoModeFeature = SettingsHelper.isHighResInPhotoModeAllowed()
            val smartHighRes = get(SMART_HIGH_RES)
            // With the feature off, only 0 is allowed, and HIGH_RES_IN_PHOTO_MODE_ENABLED is
            // forced false.
            setAllowedValues(SMART_HIGH_RES, if (supportsHiResInPhotoModeFeature) ON_OFF else Collections.singletonList(0))
            if (!supportsHiResInPhotoModeFeature) {
                set(HIGH_RES_IN_PHOTO_MODE_ENABLED, false)
            }
            // The stored value is re-read so it is checked against the allowed list just set, with
            // 0 as the fallback.
            smartHighRes.mPersistBehavior.performRead(smartHighRes)
            val smartHighResValue = smartHighRes.mValue as Int
            val allowedValuesSmartHighRes = smartHighRes.getAllowedSupportedValues(getCurrentCameraType())
            // !! throws if getAllowedSupportedValues returns null; the same holds for the other !!
            // checks below.
            if (allowedValuesSmartHighRes!!.contains(smartHighResValue)) {
                smartHighRes.setValueFromPersist(smartHighResValue, false)
            } else {
                smartHighRes.setValueFromPersist(0, false)
            }

            //File Format
            setAllowedValues(FILE_FORMAT, if (SettingsHelper.isFileFormatSupportedByCurrentMode()) FILE_FORMATS else Collections.singletonList(0))
            val fileFormat = get(FILE_FORMAT)
            fileFormat.mPersistBehavior.performRead(fileFormat)
            val fileFormatValue = fileFormat.mValue as Int
            val allowedFileFormatValues = fileFormat.getAllowedSupportedValues(getCurrentCameraType())
            // A valid stored format goes through set(). An invalid one falls back to 0 only if 0
            // is allowed; otherwise the read value stays.
            if (allowedFileFormatValues!!.contains(fileFormatValue)) {
                set(FILE_FORMAT, fileFormatValue)
            } else {
                if (allowedFileFormatValues.contains(0)) {
                    fileFormat.setValueFromPersist(0, false)
                }
            }

            val pictureSize = get(PICTURE_SIZE)
            // This is read before any branch below changes PICTURE_SIZE, so it is the size from
            // before this setup. The ratio checks compare previewRatio against it.
            val oldPictureConfig = pictureSize.mPersistBehavior.mPersistedValue as Size?
            val previewRatio = PreviewSize(get(PICTURE_SIZE_PREVIOUS).mValue)
            val currentCameraType = getCurrentCameraType()

            // mPictureSizeSettingsMap records which camera type each per-facing picture-size key
            // belongs to. The loop near the end relies on it. REAR follows the current camera only
            // when that camera is back-facing and the key has sizes for it; otherwise it is pinned
            // to ZOOM_BLENDING or BACK_MAIN.
            if (SettingsHelper.isCurrentBackCamera() && !get(PICTURE_SIZE_REAR).getSupportedValues(currentCameraType).isEmpty()) {
                LazyLoader.INSTANCE.mPictureSizeSettingsMap[PICTURE_SIZE_REAR] = currentCameraType
            } else if (hasBackCamera()) {
                if (SettingsHelper.isHighMpRemosaicModeSupported()) {
                    LazyLoader.INSTANCE.mPictureSizeSettingsMap[PICTURE_SIZE_REAR] =
                        if (hasBackZoomBlendingCamera()) CameraType.ZOOM_BLENDING else CameraType.BACK_MAIN
                } else if (SettingsHelper.isQcfaUpscaleOnlyBothInSatAndBackMain() && hasBackZoomBlendingCamera()) {
                    LazyLoader.INSTANCE.mPictureSizeSettingsMap[PICTURE_SIZE_REAR] = CameraType.ZOOM_BLENDING
                } else {
                    LazyLoader.INSTANCE.mPictureSizeSettingsMap[PICTURE_SIZE_REAR] = CameraType.BACK_MAIN
                }
            }
            // The CLI key is remapped only while a CLI camera type is current; otherwise its
            // previous mapping stays.
            if (isCliCameraType(currentCameraType)) {
                LazyLoader.INSTANCE.mPictureSizeSettingsMap[PICTURE_SIZE_CLI] = currentCameraType
            }
            // FRONT follows the current camera only when that is FRONT_WIDE; every other case maps
            // it to FRONT_MAIN, including when a back camera is current.
            LazyLoader.INSTANCE.mPictureSizeSettingsMap[PICTURE_SIZE_FRONT] =
                if (currentCameraType == CameraType.FRONT_WIDE) currentCameraType else CameraType.FRONT_MAIN

            // true if the picture size was applied without going through set()
            val resetPictureSize: Boolean
            // Non-standard-ratio, non-raw modes take the branches below. Standard-ratio and raw
            // modes fall through to the final else, which offers a single standard-ratio size.
            if (!SettingsHelper.isStandardAspectRatioMode(isCli) && !SettingsHelper.isFileFormatRaw()) {
                if (SettingsHelper.isHDWideScreenAspectRatioMode(isCli)) {
                    resetPictureSize = true
                    // Only one size is offered: the widest HD-widescreen size. A strict width
                    // comparison keeps the first of several equal-width sizes. If none matches,
                    // DEFAULT_SIZE is used.
                    var maxWideSize: Size = DEFAULT_SIZE
                    val setting = get(PICTURE_SIZE)
                    val validSizeList = ArrayList(setting.getSupportedValues(currentCameraType))
                    val tempSet: MutableSet<Size>
                    tempSet = LinkedHashSet()
                    // On QCFA cameras, sizes larger in area than the binning size are dropped
                    // first. A binning size of 4000x3000 (12,000,000) drops 8000x6000
                    // (48,000,000).
                    if (SettingsHelper.isQcfaSupportedByCurrentCamera()) {
                        val binningSize = SettingsHelper.getQcfaBinningSize(getCameraId(currentCameraType))
                        for (size in validSizeList) {
                            if (SizeUtility.getArea(binningSize) >= SizeUtility.getArea(size)) {
                                tempSet.add(size)
                            }
                        }
                        validSizeList.retainAll(tempSet)
                        // It is emptied so that it ends up holding only the chosen size.
                        tempSet.clear()
                    }
                    for (size in validSizeList) {
                        if (PreviewSize.isAspectRatio(PreviewSize(size), PreviewSize.AspectRatio.HD_WIDESCREEN)) {
                            if (size.width > maxWideSize.width) {
                                maxWideSize = size
                            }
                        }
                    }
                    tempSet.add(maxWideSize)
                    // In every branch, PICTURE_SIZE's allowed values are narrowed after
                    // setupPictureAllowedValues, so the narrowed list is the last one written
                    // here.
                    setupPictureAllowedValues(isCli)

                    setAllowedValues(PICTURE_SIZE, ArrayList(tempSet))
                    get(PICTURE_SIZE).setValueFromPersist(maxWideSize, false)
                    get(ASPECT_RATIO).setValueFromPersist(PreviewSize.AspectRatio.HD_WIDESCREEN, false)
                } else if (SettingsHelper.shouldLimitNightSize()) {
                    resetPictureSize = true
                    val setting = get(PICTURE_SIZE)
                    val allowedSizes = LinkedHashSet<Size>()
                    val list = setting.getSupportedValues(currentCameraType)
                    val limit = SettingsHelper.getMaxAllowedNightSize()
                    var isStandardSizeFound = false
                    // The flag latches. Sizes under the limit are skipped until the first
                    // standard-ratio one is seen; from then on, every later size under the limit
                    // is kept, whatever its ratio. With supported sizes [A 16:9, B 4:3, C 1:1] all
                    // under the limit, the allowed set is {B, C}. The order of the supported list
                    // therefore decides the result.
                    for (size in list) {
                        if (SizeUtility.getArea(size) <= limit) {
                            if (PreviewSize.isAspectRatio(PreviewSize(size), PreviewSize.AspectRatio.STANDARD)) {
                                isStandardSizeFound = true
                            }
                            if (isStandardSizeFound) {
                                allowedSizes.add(size)
                            }
                        }
                    }
                    setupPictureAllowedValues(isCli)

                    setAllowedValues(PICTURE_SIZE, ArrayList(allowedSizes))
                    // A persisted size is kept only if it passed the night filter; otherwise
                    // getLimitedNightSize picks from the same allowed set.
                    val size = pictureSize.mPersistBehavior.mPersistedValue as Size?
                    if (size != null && allowedSizes.contains(size)) {
                        get(PICTURE_SIZE).setValueFromPersist(size, false)
                    } else {
                        val limitedSize = SettingsHelper.getLimitedNightSize(ArrayList(allowedSizes))
                        get(PICTURE_SIZE).setValueFromPersist(limitedSize, false)
                    }
                } else if (SettingsHelper.shouldLimitPortraitSize()) {
                    resetPictureSize = true
                    val setting = get(PICTURE_SIZE)
                    val allowedSizes = LinkedHashSet<Size>()
                    val list = setting.getSupportedValues(currentCameraType)
                    val limit = SettingsHelper.getMaxAllowedPortraitSize()
                    //add square to available Picture Sizes
                    val isSquareSizeEnabled = SettingsHelper.isSquareRatioSupported(currentCameraType)
                    val secPictureWidth = AppFeatures.LazyLoader.INSTANCE.getValue(
                        AppFeatures.Feature.SEC_PORTRAIT_PHOTO_SIZE_WIDTH,
                        0
                    ).toInt()
                    var squareSize: Size? = null
                    // A configured width of 0, the default passed above, leaves squareSize null,
                    // and then the square rule adds nothing.
                    if (secPictureWidth > 0) {
                        squareSize = PictureSizeHelper.getPictureSize(
                            list,
                            secPictureWidth,
                            PreviewSize.AspectRatio.STANDARD
                        )
                    }
                    var isStandardSizeFound = false
                    // This uses the same latch as the night branch. In addition, a square size
                    // under the limit is kept even before any standard size is seen, but only when
                    // square ratio is supported and its side equals squareSize's height. A
                    // squareSize of 4000x3000 admits a 3000x3000 square.
                    for (size in list) {
                        if (SizeUtility.getArea(size) <= limit) {
                            val isSquareSize = isSquareSizeEnabled && PreviewSize.isAspectRatio(
                                PreviewSize(size), PreviewSize.AspectRatio.SQUARE
                            ) && squareSize != null &&
                                    squareSize.height == size.width
                            if (PreviewSize.isAspectRatio(PreviewSize(size), PreviewSize.AspectRatio.STANDARD)) {
                                isStandardSizeFound = true
                            }
                            if (isStandardSizeFound || isSquareSize) {
                                allowedSizes.add(size)
                            }
                        }
                    }
                    setupPictureAllowedValues(isCli)

                    setAllowedValues(PICTURE_SIZE, ArrayList(allowedSizes))
                    // A persisted size is kept only if it passed the portrait filter; otherwise
                    // getLimitedPortraitSize picks from the allowed set.
                    val size = pictureSize.mPersistBehavior.mPersistedValue as Size?
                    if (size != null && allowedSizes.contains(size)) {
                        set(PICTURE_SIZE, size)
                    } else {
                        val limitedSize = SettingsHelper.getLimitedPortraitSize(ArrayList(allowedSizes))
                        set(PICTURE_SIZE, limitedSize)
                    }
                } else if (SettingsHelper.shouldHideHighResolution(currentCameraType)) {
                    // Sizes at or under the binning area are offered. Because resetPictureSize is
                    // false, the chosen size also goes through consistZoomBlendingWithMain.
                    resetPictureSize = false
                    val setting = get(PICTURE_SIZE)
                    val removeSet = LinkedHashSet<Size>()
                    val binningSize = SettingsHelper.getQcfaBinningSize(getCameraId(currentCameraType))
                    for (size in setting.getSupportedValues(currentCameraType)) {
                        if (SizeUtility.getArea(binningSize) >= SizeUtility.getArea(size)) {
                            removeSet.add(size)
                        }
                    }
                    setupPictureAllowedValues(isCli)

                    setAllowedValues(PICTURE_SIZE, ArrayList(removeSet))
                    // If possible, retrieve the previously persisted size
                    var size = pictureSize.mPersistBehavior.mPersistedValue as Size?
                    if (shouldUpdateRatioToMatchCameraConfig && previewRatio.max != 0) {
                        // A previewRatio whose max is 0 skips matching. Otherwise, when the old
                        // size is invalid or has another ratio, a size with previewRatio's ratio
                        // replaces the persisted one.
                        if (!SizeUtility.isSizeValid(oldPictureConfig) || !previewRatio.isSameAspectRatio(
                                PreviewSize(oldPictureConfig)
                            )
                        ) {
                            val targetSize = getSameRatioSize(currentCameraType, previewRatio, false)
                            if (targetSize != null) {
                                size = Size(targetSize.width, targetSize.height)
                            }
                        }
                    }
                    // A size outside the allowed set is still applied, or swapped for a same-ratio
                    // size, when split picture sizes are supported. Otherwise the binning size and
                    // its ratio are forced.
                    if (size == null || !removeSet.contains(size)) {
                        if (SizeUtility.isSizeValid(size) && SettingsHelper.isSplitPictureSizeSupported(
                                getCurrentCameraType()
                            )
                        ) {
                            val targetSize = size?.let {
                                getSameRatioSize(currentCameraType, PreviewSize(it), false)
                            }
                            if (targetSize != null) {
                                setting.setValueFromPersist(
                                    Size(targetSize.width, targetSize.height),
                                    false
                                )
                            } else {
                                setting.setValueFromPersist(size, false)
                            }
                        } else {
                            // If not, enforce application and ensure the correct Aspect Ratio is chosen if possible
                            setting.setValueFromPersist(binningSize, false)
                            get(ASPECT_RATIO).setValueFromPersist(
                                PreviewSize.getSupportedAspectRatio(binningSize), false
                            )
                        }
                    } else {
                        set(PICTURE_SIZE, size)
                    }
                } else if (SettingsHelper.isHighMPRemosaicFamilyMode() || SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) {
                    resetPictureSize = true
                    val setting = get(PICTURE_SIZE)
                    val removeSet = LinkedHashSet<Size>()
                    // Only high resolution sizes are offered
                    if (SettingsHelper.isHighResInPhotoModeSupported()) {
                        // When high-res in photo mode is supported, the offered sizes come from
                        // getHighResolutionSizes rather than from the supported list.
                        for (size in SettingsHelper.getHighResolutionSizes(getCameraId(currentCameraType))) {
                            removeSet.add(size)
                        }
                    } else {
                        // Sizes larger than the binning size
                        val binningSize = SettingsHelper.getQcfaBinningSize(getCameraId(currentCameraType))
                        for (size in setting.getSupportedValues(currentCameraType)) {
                            // The comparison is strict: a size equal in area to the binning size
                            // is not offered here.
                            if (SizeUtility.getArea(size) > SizeUtility.getArea(binningSize)) {
                                removeSet.add(size)
                            }
                        }
                    }
                    setupPictureAllowedValues(isCli)
                    setAllowedValues(PICTURE_SIZE, ArrayList(removeSet))
                    // If possible, retrieve the previously persisted size
                    var size = pictureSize.mPersistBehavior.mPersistedValue as Size?
                    if (shouldUpdateRatioToMatchCameraConfig && previewRatio.max != 0) {
                        // Unlike the hide-high-resolution branch, a persisted size outside the
                        // high-resolution set also triggers ratio matching, not only a changed or
                        // invalid previous size.
                        if (!SizeUtility.isSizeValid(oldPictureConfig) || !previewRatio.isSameAspectRatio(
                                PreviewSize(oldPictureConfig)
                            ) || !removeSet.contains(size)
                        ) {
                            val targetSize = getSameRatioSize(currentCameraType, previewRatio, false)
                            if (targetSize != null) {
                                size = Size(targetSize.width, targetSize.height)
                            }
                        }
                    }
                    if (size == null || !removeSet.contains(size)) {
                        if (SizeUtility.isSizeValid(size) && SettingsHelper.isSplitPictureSizeSupported(
                                getCurrentCameraType()
                            )
                        ) {
                            val targetSize = size?.let {
                                getSameRatioSize(currentCameraType, PreviewSize(it), false)
                            }
                            if (targetSize != null) {
                                setting.setValueFromPersist(
                                    Size(targetSize.width, targetSize.height),
                                    false
                                )
                            } else {
                                setting.setValueFromPersist(size, false)
                            }
                        } else {
                            // If not, enforce application and ensure the correct Aspect Ratio is chosen if possible
                            val maxSize = getMaxHighResolution(getCurrentCameraId())
                            val maxSizeIn60xMode = Size(maxSize.width, maxSize.height)
                            setting.setValueFromPersist(maxSizeIn60xMode, false)
                            get(ASPECT_RATIO).setValueFromPersist(
                                PreviewSize.getSupportedAspectRatio(
                                    maxSizeIn60xMode
                                ), false
                            )
                        }
                    } else {
                        set(PICTURE_SIZE, size)
                    }
                } else if (shouldUpdateRatioToMatchCameraConfig && previewRatio.max != 0 && (!SizeUtility.isSizeValid(
                        oldPictureConfig
                    ) || !previewRatio.isSameAspectRatio(PreviewSize(oldPictureConfig)))
                    && (!isCli || !SettingsHelper.isCodecVideoMode())
                ) {
                    // This branch is reached when the previous size is invalid or has another
                    // ratio, and the case is not CLI codec video. If no size with previewRatio's
                    // ratio exists, getMaxResolution is used instead.
                    resetPictureSize = false
                    setupPictureAllowedValues(isCli)
                    // The upscale flag is true only for back-facing cameras that are QCFA
                    // upscale-only.
                    var targetSize = getSameRatioSize(
                        currentCameraType,
                        previewRatio,
                        SettingsHelper.isQcfaUpscaleOnly(currentCameraType) && isCurrentBackFacing()
                    )
                    if (targetSize == null) {
                        targetSize = getMaxResolution(currentCameraType)
                    }
                    set(PICTURE_SIZE, Size(targetSize.width, targetSize.height))
                } else if (isCli) {
                    resetPictureSize = true
                    setupPictureAllowedValues(true)
                    // When this branch finishes, PICTURE_SIZE takes the CLI key's value.
                    val setting = get(PICTURE_SIZE_CLI)
                    // The CLI size is stored per camera type and loaded for the current one, using
                    // the setting's default when nothing is stored.
                    var value = setting.mPersistBehavior.load(setting, currentCameraType,
                        setting.mDefaultValue as Size) as Size?
                    val size = PreviewSize(value)
                    if (PreviewSize.isValid(size)) {
                        // A same-ratio size replaces the stored one only if it is in the allowed
                        // values. Otherwise the stored value goes on to the check below.
                        val candidate = getSameRatioSize(currentCameraType, size, true)
                        if (PreviewSize.isValid(candidate)) {
                            val temp = candidate!!.toSize()
                            if (setting.getAllowedSupportedValues(currentCameraType)!!.contains(temp)) {
                                setting.setValueFromPersist(temp, false)
                                value = temp
                            }
                        }
                    }
                    // In codec video mode, the stored CLI size is always replaced by the selection
                    // below, even when it is valid and allowed.
                    if (!PreviewSize.isValid(PreviewSize(value)) ||
                        !setting.getAllowedSupportedValues(currentCameraType)!!.contains(value) ||
                        SettingsHelper.isCodecVideoMode()
                    ) {

                        val sizes = getJpegPictureSizes(currentCameraType)
                        var largestCliSize: Size? = null

                        // The first match wins, in the order getJpegPictureSizes returns. Codec
                        // video takes HD widescreen when the camera supports it for CLI, otherwise
                        // the CLI video ratio. Outside codec video, a square size wins even if it
                        // comes after a CLI photo size; the first CLI photo size is only a
                        // fallback.
                        for (videoSize in sizes) {
                            if (SettingsHelper.isCodecVideoMode()) {
                                if (PreviewSize.isTrueAspectRatio(videoSize,
                                        if (SettingsHelper.isCliHdWidescreenAspectRatioSupported(currentCameraType))
                                            PreviewSize.AspectRatio.HD_WIDESCREEN
                                        else
                                            PreviewSize.AspectRatio.CLI_VIDEO
                                    )
                                ) {
                                    largestCliSize = videoSize
                                    break
                                }
                            } else {
                                //Try selecting square 1:1
                                if (PreviewSize.isTrueAspectRatio(
                                        videoSize,
                                        PreviewSize.AspectRatio.SQUARE
                                    )
                                ) {
                                    largestCliSize = videoSize
                                    break
                                } else if (largestCliSize == null
                                    && (PreviewSize.isTrueAspectRatio(videoSize, PreviewSize.AspectRatio.CLI_PHOTO)
                                            || PreviewSize.isTrueAspectRatio(videoSize, PreviewSize.AspectRatio.CLI_PHOTO_ALT))
                                ) {
                                    // Otherwise, keep the first CLI photo size
                                    largestCliSize = videoSize
                                }
                            }
                        }
                        if (SizeUtility.isSizeValid(largestCliSize)) {
                            setting.setValueFromPersist(largestCliSize, false)
                        } else {
                            // There is no further fallback: with no matching JPEG size, mode setup
                            // aborts here.
                            throw RuntimeException("No suitable cli picture size found!")
                        }
                    }
                    get(PICTURE_SIZE).setValueFromPersist(setting.mValue, false)
                } else {
                    resetPictureSize = false
                    setupPictureAllowedValues(false)
                    val cameraId = getCameraId(currentCameraType)
                    val setting = get(PICTURE_SIZE)
                    // The persisted size is checked against the camera's supported values, not the
                    // allowed list.
                    val allowedValues = setting.getSupportedValues(currentCameraType)
                    setting.mPersistBehavior.performRead(setting)
                    val size = pictureSize.mPersistBehavior.mPersistedValue as Size?

                    if (size != null && allowedValues != null && allowedValues.contains(size)) {
                        set(PICTURE_SIZE, size)
                    } else {
                        val maxSize: PreviewSize
                        // The QCFA fallback uses high-resolution sizes only in remosaic or
                        // knife-switch high-res modes; otherwise it uses the largest binning size.
                        if (SettingsHelper.isQcfaSupportedByCurrentCamera()) {
                            maxSize = if (SettingsHelper.isHighMPRemosaicFamilyMode() || SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) getMaxHighResolution(
                                cameraId
                            ) else getMaxResolutionForBinning(currentCameraType)!!
                        } else {
                            maxSize = getMaxResolution(currentCameraType)
                        }
                        set(PICTURE_SIZE, Size(maxSize.width, maxSize.height))
                    }
                }
            } else {
                resetPictureSize = true
                var maxSize = DEFAULT_SIZE
                val removeSet = LinkedHashSet<Size>()
                val setting = get(PICTURE_SIZE)
                val validSizeList = ArrayList(setting.getSupportedValues(currentCameraType))
                //Limit to binning sizes for pro photo, cinemagraph, doc scan and portrait lens modes
                val qcfaSupported = SettingsHelper.isQcfaSupportedByCurrentCamera()
                // These four modes are limited to sizes no larger in area than the binning size.
                if (qcfaSupported && (
                            SettingsHelper.isProPhotoMode() ||
                            SettingsHelper.isCinemagraphMode() ||
                            SettingsHelper.isDocScanMode() ||
                            SettingsHelper.isPortraitLensMode())
                ) {
                    val rawSize = SettingsHelper.getQcfaBinningSize(getCameraId(currentCameraType))
                    for (size in validSizeList) {
                        if (SizeUtility.getArea(rawSize) >= SizeUtility.getArea(size)) {
                            removeSet.add(size)
                        }
                    }
                    validSizeList.retainAll(removeSet)
                    removeSet.clear()
                }
                if (SettingsHelper.shouldLimitPortraitSize()) {
                    maxSize = SettingsHelper.getLimitedPortraitSize(validSizeList)
                } else if (SettingsHelper.shouldLimitNightSize()) {
                    maxSize = SettingsHelper.getLimitedNightSize(validSizeList)
                } else {
                    // This picks the widest standard-ratio size; DEFAULT_SIZE stays if none
                    // exists.
                    for (size in validSizeList) {
                        if (PreviewSize.isAspectRatio(PreviewSize(size), PreviewSize.AspectRatio.STANDARD)) {
                            if (size.width > maxSize.width) {
                                maxSize = size
                            }
                        }
                    }
                }
                // Only this one size is allowed, and the aspect ratio is forced to STANDARD to
                // match.
                removeSet.add(maxSize)
                setupPictureAllowedValues(isCli)

                setAllowedValues(PICTURE_SIZE, ArrayList(removeSet))
                setting.setValueFromPersist(maxSize, false)
                get(ASPECT_RATIO).setValueFromPersist(PreviewSize.AspectRatio.STANDARD, false)
            }
            val pictureSizeValue = get(PICTURE_SIZE).mValue

            // Only the branches that left resetPictureSize false get the zoom-blending sync.
            if (!resetPictureSize) {
                // Keep the zoom-blending picture size consistent with the main picture size.
                consistZoomBlendingWithMain(get(PICTURE_SIZE), currentCameraType, pictureSizeValue)
            }

            // The key mapped to the current camera type copies PICTURE_SIZE's allowed list and
            // value. It goes through set() or not, matching how PICTURE_SIZE was applied. Keys
            // mapped to other camera types keep their persisted size if that camera supports it;
            // otherwise they get that camera's largest size. PICTURE_SIZE_CLI is skipped because
            // the CLI branch already fed PICTURE_SIZE from it.
            for ((key, value) in LazyLoader.INSTANCE.mPictureSizeSettingsMap) {
                if (PICTURE_SIZE_CLI == key) {
                    continue
                } else if (value == currentCameraType) {
                    setAllowedValues(key, ArrayList(get(PICTURE_SIZE).allowedValues))
                    if (resetPictureSize) {
                        get(key).setValueFromPersist(pictureSizeValue, false)
                    } else {
                        set(key, pictureSizeValue)
                    }
                } else {
                    val allowedValues = get(key).getSupportedValues(value)
                    val persistedSize = get(key).mPersistBehavior.mPersistedValue as Size?
                    if (persistedSize != null &&
                        allowedValues != null &&
                        allowedValues.contains(persistedSize)
                    ) {
                        set(key, persistedSize)
                    } else {
                        val cameraId = getCameraId(value)
                        val maxSize: PreviewSize
                        if (SettingsHelper.isQcfaSupported(cameraId)) {
                            maxSize = if (SettingsHelper.isHighMPRemosaicFamilyMode() || SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) getMaxHighResolution(
                                cameraId
                            ) else getMaxResolutionForBinning(value)!!
                        } else {
                            maxSize = getMaxResolution(value)
                        }
                        set(key, Size(maxSize.width, maxSize.height))
                    }
                }
            }

            // Set the snapshot size if codec video.
            if (!isCli && SettingsHelper.isCodecVideoMode()) {
                // This runs after the per-camera loop, so the locked snapshot size reaches
                // PICTURE_SIZE only. Face beauty video derives it from VIDEO_SIZE instead of the
                // codec size.
                val videoSize = SettingsHelper.getCodecVideoSize()
                val snapshotSize = VideoHelper.getSnapshotSize(
                    if (SettingsHelper.isFaceBeautyVideoMode())
                        get(VIDEO_SIZE).mValue.mVideoSize
                    else
                        videoSize, currentCameraType
                )
                setLocked(PICTURE_SIZE, snapshotSize, true)
            }

            // Back-facing, QCFA upscale-only on back main and not in macro needs a reopen when the
            // size changes; every other case uses a restart.
            if (isCurrentBackFacing() && SettingsHelper.isQcfaUpscaleOnlyInBackMain() && !SettingsHelper.isCurrentBackMacroMode()) {
                get(PICTURE_SIZE).mUpdateType = Setting.UpdateType.PARAM_AND_REOPEN
            } else {
                get(PICTURE_SIZE).mUpdateType = Setting.UpdateType.PARAM_AND_RESTART
            }

            val frontMirror = get(FRONT_MIRROR)
            frontMirror.setAllowedValues(TRUE_FALSE)
            // Dual capture takes precedence over raw. Both force a fixed value and lock it without
            // reading the stored one.
            if (SettingsHelper.isDualCaptureMode()) {
                frontMirror.setValueFromPersist(true, false)
                setLocked(FRONT_MIRROR, true)
            } else if (SettingsHelper.isFileFormatRaw()) {
                frontMirror.setValueFromPersist(false, false)
                setLocked(FRONT_MIRROR, true)
            } else {
                // The default is set before performRead, so the read sees the build-dependent
                // default.
                if (com.motorola.camera.shared.Util.isPrcBuild()) {
                    frontMirror.mDefaultValue = true
                } else {
                    frontMirror.mDefaultValue = false
                }
                frontMirror.mPersistBehavior.performRead(frontMirror)
                setLocked(FRONT_MIRROR, false)
            }

            val isSingleCameraBokehSupported = SettingsHelper.isSingleCameraBokehSupported(isCli)
            // SINGLE_BOKEH is set to 0 on every setup; a stored choice is not restored here.
            setAllowedValues(
                SINGLE_BOKEH,
                if (isSingleCameraBokehSupported) SINGLE_BOKEH_VALUES else Collections.singletonList(0)
            )
            set(SINGLE_BOKEH, 0)

            //Mic
            val micSetting = get(MICROPHONE)
            // The stored mic value is read before setupMicSetting uses it.
            micSetting.mPersistBehavior.performRead(micSetting)
            setupMicSetting(false, false)

            //MCF
            setupAutoCapture()

            //Smart Composition
            val supportsSmartCompositionFeature = SettingsHelper.isSmartCompositionSupported() && !SettingsHelper.isServiceMode()
            setAllowedValues(MCF_COMPOSITION_CAPTURE, if (supportsSmartCompositionFeature) AUTO_ON_OFF else OFF_LIST)
            val compositionCapture = get(MCF_COMPOSITION_CAPTURE)
            compositionCapture.mPersistBehavior.performRead(compositionCapture)
            val compositionValue = compositionCapture.mValue as Int
            val allowedCompositionValues =
                compositionCapture.getAllowedSupportedValues(
                    getCurrentCameraType()
                )
            if (allowedCompositionValues!!.contains(compositionValue)) {
                compositionCapture.setValueFromPersist(compositionValue, false)
            } else if (allowedCompositionValues.contains(0)) {
                //invalid value, force to disabled option
                compositionCapture.setValueFromPersist(0, false)
            }

            setAllowedValues(
                SMART_COMPOSITION,
                if (supportsSmartCompositionFeature) TRUE_FALSE else FALSE_LIST
            )
            val smartCompose = get(SMART_COMPOSITION)
            smartCompose.mPersistBehavior.performRead(smartCompose)
            // When the feature is unsupported, the value is false whatever was stored.
            val composeValue = if (supportsSmartCompositionFeature) smartCompose.mValue as Boolean else false
            val allowedSmartComposeValues =
                smartCompose.getAllowedSupportedValues(
                    getCurrentCameraType()
                )
            if (allowedSmartComposeValues!!.contains(composeValue)) {
                smartCompose.setValueFromPersist(composeValue, false)
            } else if (allowedSmartComposeValues.contains(false)) {
                //invalid value, force to disabled option
                smartCompose.setValueFromPersist(false, false)
            }

            //Scene detection
            setAllowedValues(AI_SCENE_DETECTION, TRUE_FALSE)
            val aiSceneDetection = get(AI_SCENE_DETECTION)
            aiSceneDetection.mPersistBehavior.performRead(aiSceneDetection)
            var aiSceneValue = false
            // The per-camera stored value is consulted only when the read value is true; a false
            // read always yields false.
            if (aiSceneDetection.mValue as Boolean) {
                val sceneSetting = get(AI_SCENE_DETECTION)
                val defaultValue = sceneSetting.mDefaultValue as Boolean
                val persisted = sceneSetting.mPersistBehavior.load(
                    sceneSetting, getCurrentCameraType(), defaultValue
                ) as Boolean?
                aiSceneValue = persisted ?: defaultValue
            }
            val allowedaiSceneValues =
                aiSceneDetection.getAllowedSupportedValues(
                    getCurrentCameraType()
                )
            if (allowedaiSceneValues!!.contains(aiSceneValue)) {
                aiSceneDetection.setValueFromPersist(aiSceneValue, false)
            } else if (allowedaiSceneValues.contains(false)) {
                //invalid value, force to disabled option
                aiSceneDetection.setValueFromPersist(false, false)
            }

            //MTK Meishe Effects
            if (CameraApp.sInstance.mDesktopMode) {
                set(MCF_MEISHE_EFFECTS_MODE, false)
            } else {
                set(MCF_MEISHE_EFFECTS_MODE, SettingsHelper.isPhotoFilterOn(mode))
            }

            motionPhotosUpdateLock()
            setupForControlPanel(mode, isCli)
            setupZoomLimitMaxValue()
            val audioZoomSupported = SettingsHelper.isAudioZoomSupported()
            setAllowedValues(AUDIO_ZOOM_ENABLED, if (audioZoomSupported) TRUE_FALSE else FALSE_LIST)

            setupAutoFocusTracking()
            // restoreZoom has no effect when fromInit is true.
            if (restoreZoom && !fromInit) {
                setupZoom()
            }
            // This comes after setupZoom, so in portrait lens mode its zoom is written last.
            if (SettingsHelper.isPortraitLensMode()) {
                val focalSegment =
                    get(PORTRAIT_LENS_FOCAL_SEGMENT).mValue as Int
                // values()[focalSegment] throws if the stored index is out of range. The zoom is
                // the reciprocal: a zoom value of 2.0 gives 0.5, and 0 gives Infinity.
                val zoom = 1.0f / (PortraitLensUtil.getZoomValue(PortraitLensUtil.FocalSegment.values()[focalSegment]))
                ZoomHelper.updateZoomToSettings(zoom, getCurrentCameraType())
            }

            setupBackKnifeSwitch()
            setupAutoMacro()
            setupMTKVideoSHDR()
            // dur is the elapsed milliseconds of this setup, measured with elapsedRealtime.
            if (Util.KPI_DEBUG) {
                Log.d("SettingsManager", String.format("setupForMode mode:%s, dur:%s", mode, SystemClock.elapsedRealtime() - startUpTimeStamp))
            }
        }

    @JvmStatic
    fun setupHdr(type: CameraType, isFromVideoRecordingStarted: Boolean, updateUi: Boolean) {
      var hdrAutoState = 0

      // HDR values may change only in certain modes and on certain cameras
      val allowChangingToHdHdrplus =
         (((SettingsHelper.isCurrentMode(0)
            || SettingsHelper.isPhotoFilterMode()
            || (SettingsHelper.isScanMode() && !AppFeatures.LazyLoader.INSTANCE.supports(
               AppFeatures.Feature.SCAN_WITHOUT_HDR
            ))
            || (SettingsHelper.isCurrentMode(35) && AppFeatures.LazyLoader.INSTANCE.supports(
               AppFeatures.Feature.ULTRA_RES_WITH_HDR
            )))
            and ((SettingsManager.isCurrentBackMainCamera() && SettingsHelper.isDualCameraMode(0))
            || SettingsHelper.isCurrentFrontCamera()
            || SettingsManager.isCurrentBackWideCamera()
            || (SettingsManager.hasBackTeleCamera() && SettingsManager.getCurrentCameraType() == CameraType.BACK_TELE)
            || SettingsManager.isCurrentZoomBlendingCamera()
            || SettingsManager.isCurrentBackMacroCamera()))
            or (SettingsHelper.isCurrentMode(18) && SettingsHelper.isMcfHdrScBokehSupported(isFromVideoRecordingStarted))) and
            !SettingsHelper.isServiceMode()

      val isFrontCamera = SettingsHelper.isFrontCameraType(type)

      // Both the front and back keys are refreshed on every call. The boolean says which side the
      // given type belongs to.
      updateHdrValue(
         HDR_FRONT,
         CameraType.FRONT_MAIN,
         isFrontCamera,
         allowChangingToHdHdrplus,
         isFromVideoRecordingStarted
      )
      updateHdrValue(
         HDR_BACK,
         SettingsManager.getRearCameraTypeForHdr(),
         !isFrontCamera,
         allowChangingToHdHdrplus,
         isFromVideoRecordingStarted
      )

      val hdrSettings = SettingsManager[HDR]
      setHdrAllowedValues(
         hdrSettings,
         allowChangingToHdHdrplus,
         isFromVideoRecordingStarted
      )

      // This must run after setHdrAllowedValues and before translateHdrValue, because the
      // translation works on the mValue loaded here.
      hdrSettings.mPersistBehavior.performRead(hdrSettings)

      // With updateUi the full supported list is checked, so a value outside the allowed subset
      // can still be selected.
      var allowedSupportedValues = if (updateUi)
        hdrSettings.getSupportedValues(type)
      else
        hdrSettings.getAllowedSupportedValues(type)

      // read translated value from persistent storage
      val hdrModeValue = SettingsManager.translateHdrValue(hdrSettings.mValue, allowedSupportedValues)

      // Fallback order: the translated persisted value, then hdrAutoState, then 2. If none of
      // these is supported, the value read from storage is kept. The one exception is an empty
      // list while changing is not allowed, which resets to hdrAutoState.
      if (allowedSupportedValues.contains(hdrModeValue)) {
        hdrSettings.setValueFromPersist(hdrModeValue, false)
      } else if (allowedSupportedValues.contains(hdrAutoState)) {
        hdrSettings.setValueFromPersist(hdrAutoState, false)
      } else if (allowedSupportedValues.contains(2)) {
        hdrSettings.setValueFromPersist(2, false)
      } else {
        // No HDR value is supported and changing is not allowed: fall back to the default value
        if (allowedSupportedValues.isEmpty() && !allowChangingToHdHdrplus)
          hdrSettings.setValueFromPersist(hdrAutoState, false)
      }

      // The torch adjustment only happens when recording starts. It runs after the HDR value is
      // settled, so it acts on the final value.
      if (isFromVideoRecordingStarted) {
        updateHdrWhenTorchOn(SettingsManager[TORCH].mValue)
      }

    }

    @JvmStatic
    fun setupMTKVideoSHDR() {
      // Only an upper capture-rate bound of exactly 30 enables this. A range of [24,30] enables
      // it, and [30,60] does not.
      val enable =
         (SettingsHelper.isMTKVideoSHDRFeatureSupported()
            && SettingsHelper.isVideoMode() && SettingsManager.isCurrentBackMainCamera()
            && SettingsManager[VIDEO_SIZE].mValue.mVideoCaptureRate.upper.toInt() == 30
            )
      SettingsManager[MTK_VIDEO_SHDR_ENABLE].setValue(enable)
    }

    @JvmStatic
    fun setupMicForSuperSlowMotion(isSuperSlowMotionEnabled: Boolean) {
      val microphoneSettings = SettingsManager[MICROPHONE]
      // The forced value 3 is set with persisting off. Leaving super slow motion re-reads storage,
      // which restores the user's earlier choice.
      if (isSuperSlowMotionEnabled) {
        disableValues(MICROPHONE, MIC_ON_VALUES)
        microphoneSettings.setValueFromPersist(3, false)
      } else {
        enableValues(MICROPHONE, MIC_ON_VALUES)
        microphoneSettings.mPersistBehavior.performRead(microphoneSettings)
      }
    }

    @JvmStatic
    fun setupMicSetting(isFromSettingsButtonClick: Boolean, isFromVideoRecordingStart: Boolean) {
      val microphoneSettings = SettingsManager[MICROPHONE]
      var microphone = microphoneSettings.mValue

      if (SettingsHelper.isAnyVideoMode()) {
        // The feature flag only decides whether to probe. After probing, only a wired or USB
        // headset input counts as connected. A null AudioManager or device list counts as not
        // connected.
        var isExternalMicConnected = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.EXTERNAL_MIC)
        // Look for a wired or USB headset among the audio input devices
        if (isExternalMicConnected) {
          val audioManager =
             CameraApp.sInstance.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
          val devices = audioManager?.getDevices(AudioManager.GET_DEVICES_INPUTS)
          isExternalMicConnected = false
          devices?.forEach { device ->
            if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
               device.type == AudioDeviceInfo.TYPE_USB_HEADSET
            ) {
              isExternalMicConnected = true
            }
          }
        }

        if (isExternalMicConnected) {
          SettingsManager.setSupportedValues(MICROPHONE, MIC_INTERNAL_EXTERNAL_OFF)

          // A value of 2 is always swapped for the stored EXTERNAL_MICROPHONE value. Other values
          // are reapplied whenever recording starts, but otherwise only after a settings button
          // click.
          if (isFromVideoRecordingStart) {
            if (microphone == 2) {
              microphone = SettingsManager[EXTERNAL_MICROPHONE].mValue
              microphoneSettings.setValue(microphone)
            } else {
              microphoneSettings.setValueFromPersist(microphone, isFromSettingsButtonClick)
            }
          } else {
            if (microphone == 2) {
              microphone = SettingsManager[EXTERNAL_MICROPHONE].mValue
              microphoneSettings.setValue(microphone)
            } else if (isFromSettingsButtonClick) {
              microphoneSettings.setValueFromPersist(microphone, true)
            }
          }
          // Returning here keeps the on/off list below from overwriting the internal/external/off
          // list.
          return
        }
      }

      // Without an external mic only the on/off values are supported
      SettingsManager.setSupportedValues(MICROPHONE, MIC_ON_OFF)
      // This is reached outside video modes too. Values 1 and 0 are replaced by 2 here.
      if (microphone == 1 || microphone == 0) {
        microphoneSettings.setValue(2)
      } else if (isFromSettingsButtonClick) {
        microphoneSettings.setValueFromPersist(microphone, true)
      }
    }

    @JvmStatic
    fun setupModeAllowedValues(isSecureCamera: Boolean) {
      val captureIntent = SettingsManager[CAPTURE_INTENT].mValue

      val allowedValues = mutableListOf<Int>()

      val isProModeSupported = SettingsHelper.isProModeSupported(isSecureCamera)
      var isSpotColor = SettingsHelper.isCliSpotColorSupported() || !isSecureCamera
      isSpotColor = isSpotColor && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SELECTIVE_COLOR)
      var isSpotColorVideo = SettingsHelper.isCliSpotColorSupported() || !isSecureCamera
      isSpotColorVideo = isSpotColorVideo && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SELECTIVE_COLOR_VIDEO)
      val isMCFAllowed = SettingsManager[MCF_ALLOW].mValue
      // The slow-motion check always uses BACK_MAIN, whichever camera is current.
      val cameraType = CameraType.BACK_MAIN

      // Only the first matching branch applies. Requests, service modes and desktop mode each get
      // a short fixed list.
      if (captureIntent.mCaptureRequest == 1) {
        allowedValues.add(0)
      } else if (captureIntent.isVideoServiceMode()) {
        allowedValues.add(1)
      } else if (captureIntent.isBarcodeServiceMode()) {
        allowedValues.add(0)
      } else if (CameraApp.sInstance.mDesktopMode) {
        // Desktop mode
        allowedValues.add(0)
        allowedValues.add(1)
        if (SettingsHelper.isSlideServiceMode()) {
          allowedValues.add(40)
        }
      } else {
        // Add regular modes
        allowedValues.addAll(listOf(0, 2, 1))
        if (SettingsHelper.isGroupSelfieSupported(isSecureCamera)) {
          allowedValues.add(9)
        }
        if (SettingsHelper.isCinemagraphSupported()) {
          allowedValues.add(19)
        }

        if (isProModeSupported) allowedValues.add(4)
        if (SettingsHelper.isVideoTimelapseSupported(isSecureCamera)) allowedValues.add(13)
        if (SettingsManager[VIDEO_SLOW_MO_SIZE].getSupportedValues(cameraType).size > 0) allowedValues.add(
           3)
        if (SettingsHelper.isDepthSupported(isSecureCamera)) {
          allowedValues.add(6)
        }
        if (FeaturesUtil.SUPPORT_SEGMENTATION_MODE)
          allowedValues.add(16)
        // 36 is only ever added together with 12. It needs both spot-color flags and MCF_ALLOW.
        if (isSpotColor && isMCFAllowed) {
          allowedValues.add(12)
          if (isSpotColorVideo) {
            allowedValues.add(36)
          }
        }

        if (SettingsHelper.isSingleCameraBokehSupported(isSecureCamera) || AppFeatures.LazyLoader.INSTANCE.supports(
              AppFeatures.Feature.SINGLE_REAR_BOKEH
           )
        ) {
          allowedValues.add(18)
        } else {
          if (SettingsHelper.isFrontModeRestrictedByCud(18)
             && SettingsManager.isCurrentFrontFacing()
          ) {
            // This check stops 6 from being added twice when it was already added by the depth
            // check.
            if (!allowedValues.contains(6))
              allowedValues.add(6)
          }
        }

        // At most one of 31 and 24 is added. Front-facing or secure use prefers 31, and otherwise
        // 24 wins when supported.
        if ((SettingsManager.isCurrentFrontFacing() || isSecureCamera) && SettingsHelper.isSuperPortraitSupported())
          allowedValues.add(31)
        else if (SettingsManager.isCurrentBackFacing() && SettingsHelper.isSuperNightSupported())
          allowedValues.add(24)
        else if (SettingsHelper.isSuperNightSupported()) {
          allowedValues.add(24)
        } else if (SettingsHelper.isSuperPortraitSupported()) {
          allowedValues.add(31)
        }
        if (SettingsHelper.isDocScanSupported())
          allowedValues.add(39)

        if (SettingsHelper.isSlideScanSupported())
          allowedValues.add(40)

        val isQCFASingleSessionSupported = SettingsHelper.isMetaDataTrue(
              SettingsManager.getBackMainCamera(),
              CustomKeyHelper.QCFA_IS_SINGLE_SESSION_SUPPORTED_KEY
        )
        // 35 and 29 exclude each other. The debug key forces 35 even without metadata support.
        if (((AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.QCFA_SINGLE_SESSION) || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.QCFA_SINGLE_SESSION_WITH_MCF))
              && isQCFASingleSessionSupported)
           || SettingsManager[QCFA_DEBUG_FORCE_SINGLE_SESSION_REMOSAIC_MODE].mValue) {
          allowedValues.add(35)
        } else if (SettingsHelper.isHighMpRemosaicModeSupported()) {
          allowedValues.add(29)
        }

        if (SettingsManager.hasBackLogicalDepthVideoCamera() || SettingsHelper.isDepthVideoSupportedInBackMainCamera()) {
          allowedValues.add(34)
        }

        if (SettingsHelper.isDualCapturePhotoSupported(isSecureCamera))
          allowedValues.add(41)

        if (SettingsHelper.isDualCaptureVideoSupported(isSecureCamera))
          allowedValues.add(38)

        if (SettingsManager.isCurrentFrontFacing() && SettingsHelper.isCudPreviewSupported(getFrontCameraType()) && !CameraApp.sInstance.mDesktopMode)
          allowedValues.add(44)
        if (isSecureCamera && SettingsHelper.isCliMirrorSupported()) allowedValues.add(47)
      }

      // The list keeps insertion order.
      SettingsManager.setAllowedValues(MODE, allowedValues)
    }

    @JvmStatic
    fun setupOutputSizeValues(key: Key<Size>, format: Int, forPreview: Boolean, forOfflineZsl: Boolean) {

      for (type in SettingsManager.getCameraTypes()) {
        // With offline ZSL, cached values are used for every type and the format is ignored.
        if (forOfflineZsl) {
          val setting = SettingsManager[key]
          SettingsManager.setSupportedValues(type, key, setting.mCacheBehavior.performRead(setting, type))
        } else if (format == ImageFormat.YUV_420_888) {
          // forPreview selects output sizes, and otherwise input sizes for the same format.
          val outputSizes = if (forPreview)
            SettingsManager.getStreamConfigurationMap(type)!!.getOutputSizes(format)
          else
            SettingsManager.getStreamConfigurationMap(type)!!.getInputSizes(format)

          // A null size array leaves that camera type's cached values unchanged.
          outputSizes?.let {
            val values = ArrayList<Size>()
            for (size in it) {
              // The lower bound is inclusive: 1920x1080 is kept, and 1280x720 is dropped.
              if (size.height >= 1080)
                values.add(size)
            }
            SettingsManager.setCacheSupportedValues(type, key, values)
          }
        } else if (format == 0) {
          // Format 0 selects the SurfaceTexture output sizes
          val outputSizes =
             SettingsManager.getStreamConfigurationMap(type)!!.getOutputSizes(SurfaceTexture::class.java)

          outputSizes?.let {
            val values = ArrayList<Size>()
            for (size in it) {
              // The range is inclusive at both ends: 640x480 is kept, while 320x240 and 1920x1440
              // are dropped.
              if (size.height in 300..1080)
                values.add(size)
            }
            SettingsManager.setCacheSupportedValues(type, key, values)
          }
        }
      }
    }

    @JvmStatic
    fun setupPictureAllowedValues(isSecureCamera: Boolean) {
      // Map entries are done first, and then PICTURE_SIZE for the current camera type.
      for ((key, value) in LazyLoader.INSTANCE.mPictureSizeSettingsMap) {
        setupPictureAllowedValues(SettingsManager[key], value, isSecureCamera)
      }
      setupPictureAllowedValues(SettingsManager[PICTURE_SIZE], SettingsManager.getCurrentCameraType(), isSecureCamera)
    }

        /**
         * Setup picture sizes.
         *
         * @param loadNow Whether to read the cached values instead of building them from the supported sizes.
         * @param smallerScreenSize The screen size used to get the screen aspect ratio.
         */
        @JvmStatic
        fun setupPictureSizeValues(loadNow: Boolean, smallerScreenSize: Point) {
            // Cleared on every run so that no key keeps a camera type from an earlier setup;
            // entries are only re-added for the front and CLI keys below.
            LazyLoader.INSTANCE.mPictureSizeSettingsMap.clear()
            getCameraTypes().forEach { cameraType ->
                val isSquareRatioSupported = SettingsHelper.isSquareRatioSupported(cameraType)
                if (loadNow) {
                    val key = PICTURE_SIZE
                    val setting = get(key)
                    val result = setting.mCacheBehavior.performRead(setting, cameraType)
                    if (result == null) {
                        Log.e("SettingsManager", "pic size result is null")
                        // Skips only this camera type. Its front, rear and CLI keys and its aspect
                        // ratio values are then not set up; later camera types still run.
                        return@forEach
                    }
                    // Largest sizes first
                    result.sortWith(Comparator { size1, size2 ->
                        SizeUtility.getArea(size2) - SizeUtility.getArea(size1)
                    })
                    // Sizes are sorted by area first, so the ratio sort starts from a
                    // largest-first order.
                    PictureSizeHelper.sortPictureSizeByTrueRatio(result, 0, result.size - 1)
                    var cameraSupportedPictureSizeList = result
                    if (isSquareRatioSupported) {
                        // With square supported, the list is regrouped by ratio as well.
                        cameraSupportedPictureSizeList = PictureSizeHelper.sortPictureSizeByRatio(result)
                    }
                    setSupportedValues(cameraType, key, cameraSupportedPictureSizeList)
                } else {
                    val cameraId = getCameraId(cameraType)
                    val simpleRearPictureSizesList: MutableList<Size> = ArrayList()
                    // Logical depth cameras take their JPEG sizes from the main physical camera.
                    val pictureSizes = if (isBackLogicalDepthCameraType(cameraType)) {
                        getJpegPictureSizes(SettingsHelper
                                .getMainPhysicalCameraType(cameraType)).toMutableList()
                    } else {
                        getJpegPictureSizes(cameraType).toMutableList()
                    }
                    // Non-standard anamorphic sizes, exclude from picture size list first.
                    for (size in VideoHelper.ANAMORPHIC_VIDEO_SIZES) {
                        // remove() drops one matching entry per anamorphic size.
                        pictureSizes.remove(size)
                    }
                    val qcfaHighResolutionList = SettingsHelper.getQcfaHighResolutionSizes(cameraId)
                    // A software QCFA sensor with no high-res list gets only the QCFA size, the
                    // largest 4:3 size and, above 8,000,000 pixels, its half size. The ratio-based
                    // lists below are not built.
                    if (SettingsHelper.isSwQcfa(cameraId) && qcfaHighResolutionList == null) {
                        simpleRearPictureSizesList.add(SettingsHelper.getQcfaSize(cameraId))
                        val maxPictureSize = PictureSizeHelper.getPictureSize(pictureSizes,
                            PreviewSize.AspectRatio.STANDARD, Int.MAX_VALUE, 1)
                        if (SizeUtility.isSizeValid(maxPictureSize)) {
                            simpleRearPictureSizesList.add(maxPictureSize)
                        }
                        // Half of the largest 4:3 size is offered only above 8,000,000 pixels,
                        // e.g. a 4000x3000 maximum (12,000,000) adds its half.
                        if (SizeUtility.getArea(maxPictureSize) > 8000000) {
                            val halfSwQcfaMaxPictureSize = PictureSizeHelper.getHalfPictureSize(
                                pictureSizes, maxPictureSize, PreviewSize.AspectRatio.STANDARD)
                            if (SizeUtility.isSizeValid(halfSwQcfaMaxPictureSize)) {
                                simpleRearPictureSizesList.add(halfSwQcfaMaxPictureSize)
                            }
                        }
                    } else {
                        var coverRatio = SettingsHelper
                                .getScreenAspectRatio(smallerScreenSize)
                        // A widescreen screen would make the cover size repeat the widescreen
                        // entry, so square is used as the cover ratio instead.
                        if (coverRatio.ordinal
                                == PreviewSize.AspectRatio.HD_WIDESCREEN.ordinal) {
                            coverRatio = PreviewSize.AspectRatio.SQUARE
                        }
                        val wideScreenSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                PreviewSize.AspectRatio.HD_WIDESCREEN, Int.MAX_VALUE, 1)
                        val standardSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                PreviewSize.AspectRatio.STANDARD, Int.MAX_VALUE, 1)
                        val coverScreenSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                coverRatio, Int.MAX_VALUE, 1)
                        var squareSize: Size? = null
                        if (isSquareRatioSupported) {
                            squareSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                    PreviewSize.AspectRatio.SQUARE, Int.MAX_VALUE, 1)
                        }

                        if (SizeUtility.isSizeValid(wideScreenSize)) simpleRearPictureSizesList.add(wideScreenSize)
                        if (SizeUtility.isSizeValid(standardSize)) simpleRearPictureSizesList.add(standardSize)
                        if (SizeUtility.isSizeValid(coverScreenSize)) simpleRearPictureSizesList.add(coverScreenSize)
                        if (isSquareRatioSupported && SizeUtility.isSizeValid(squareSize)) simpleRearPictureSizesList.add(squareSize!!)

                        // CLI cameras never get QCFA high-res sizes.
                        if (!isCliCameraType(cameraType) && SettingsHelper.isQcfaSupported(getCameraId(cameraType))) {
                            if (qcfaHighResolutionList != null) {
                                for (qcfaSize in qcfaHighResolutionList) {
                                    if (SizeUtility.isSizeValid(qcfaSize)) {
                                        simpleRearPictureSizesList.add(qcfaSize)
                                    }
                                }
                            }
                        }

                        // Add the high-res sizes of photo mode
                        if (cameraType == CameraType.BACK_MAIN && SettingsHelper.isHighResInPhotoModeSupported()) {
                            var highResSizes: List<Size> = SettingsHelper.getPhotoModeHighResSizes(getBackMainCamera())
                            for (highResSize in highResSizes) {
                                if (SizeUtility.isSizeValid(highResSize)) {
                                    simpleRearPictureSizesList.add(highResSize)
                                }
                            }
                        }

                        // Only the widescreen, standard and cover sizes decide whether second
                        // sizes are added. For example, 4000x3000 gives 12,000,000, which is above
                        // 8,000,000.
                        val maxArea = Math.max(Math.max(SizeUtility.getArea(wideScreenSize),
                                SizeUtility.getArea(standardSize)), SizeUtility.getArea(coverScreenSize))

                        // When split sizes apply, the half sizes are added here and the
                        // second-size branch below is skipped entirely.
                        val cliDisplayadeaptiveSplit = SettingsHelper.isSplitPictureSizeSupported(cameraType) &&
                            SettingsHelper.hasSecondaryPhotoSize()
                        if (cliDisplayadeaptiveSplit) {
                            val halfStandardSize = PictureSizeHelper.getHalfPictureSize(
                                pictureSizes, standardSize, PreviewSize.AspectRatio.STANDARD)
                            val halfWideScreenSize = PictureSizeHelper.getHalfPictureSize(
                                pictureSizes, wideScreenSize, PreviewSize.AspectRatio.HD_WIDESCREEN)
                            val halfCoverScreenSize = PictureSizeHelper.getHalfPictureSize(
                                pictureSizes, coverScreenSize, coverRatio)
                            var halfSquareSize: Size? = null
                            if (isSquareRatioSupported) {
                                halfSquareSize = PictureSizeHelper.getHalfPictureSize(
                                    pictureSizes, squareSize, PreviewSize.AspectRatio.SQUARE)
                            }

                            if (SizeUtility.isSizeValid(halfStandardSize)) simpleRearPictureSizesList.add(halfStandardSize)
                            if (SizeUtility.isSizeValid(halfWideScreenSize)) simpleRearPictureSizesList.add(halfWideScreenSize)
                            if (SizeUtility.isSizeValid(halfCoverScreenSize)) simpleRearPictureSizesList.add(halfCoverScreenSize)
                            if (isSquareRatioSupported && SizeUtility.isSizeValid(halfSquareSize)) simpleRearPictureSizesList.add(halfSquareSize!!)
                        } else if ((!SettingsHelper.isBackKnifeSwitchSupported() || !isBackWideCameraType(cameraType)) && maxArea > 8000000) {
                            // Front cameras start at 0, so they can only get second sizes from the
                            // half-size fallback below.
                            var maxPictureSize = if (SettingsHelper.isFrontCameraType(cameraType)) 0 else
                                AppFeatures.LazyLoader.INSTANCE.getValue(
                                    AppFeatures.Feature.SEC_PHOTO_SIZE_WIDTH, 0).toInt()
                            if (isBackLogicalDepthCameraType(cameraType)) {
                                val features = AppFeatures.LazyLoader.INSTANCE

                                // The portrait width is used only when LIMIT_PORTRAIT_SIZE is
                                // positive and no SEC_PHOTO_SIZE_WIDTH is set (0 or less).
                                if (features.getValue(AppFeatures.Feature.LIMIT_PORTRAIT_SIZE, -1).toInt() > 0 &&
                                        maxPictureSize <= 0) {

                                    maxPictureSize = features.getValue(
                                            AppFeatures.Feature.SEC_PORTRAIT_PHOTO_SIZE_WIDTH, 0).toInt()
                                }
                            }
                            var secondStandardSize: Size? = null
                            var secondWideScreenSize: Size? = null
                            var secondCoverScreenSize: Size? = null
                            var secondSquareSize: Size? = null
                            if (maxPictureSize > 0) {
                                secondStandardSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                    maxPictureSize, PreviewSize.AspectRatio.STANDARD)

                                secondWideScreenSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                    maxPictureSize, PreviewSize.AspectRatio.HD_WIDESCREEN)

                                secondCoverScreenSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                    maxPictureSize, coverRatio)

                                if (isSquareRatioSupported) {
                                    // The square is requested with the second 4:3 size's height,
                                    // e.g. 2448 for 3264x2448. The raw width limit is used only
                                    // when that 4:3 size is invalid.
                                    secondSquareSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                        if (SizeUtility.isSizeValid(secondStandardSize)) {
                                            secondStandardSize!!.height
                                        } else {
                                            maxPictureSize
                                        }, PreviewSize.AspectRatio.SQUARE)
                                }
                            }
                            // && binds tighter than ||, so this reads (secondary size enabled and
                            // not front) or (front and SEC_FRONT_PHOTO_SIZE_WIDTH is not -1).
                            if (SettingsHelper.hasSecondaryPhotoSize() &&
                                    !SettingsHelper.isFrontCameraType(cameraType) ||
                                    SettingsHelper.isFrontCameraType(cameraType) &&
                                    AppFeatures.LazyLoader.INSTANCE.getValue(
                                        AppFeatures.Feature.SEC_FRONT_PHOTO_SIZE_WIDTH, 0).toInt() != -1) {

                                // If any one of the three second sizes is invalid, all of them are
                                // replaced by half sizes, including those that were valid, so the
                                // set stays consistent.
                                if (!SizeUtility.isSizeValid(secondStandardSize) ||
                                        !SizeUtility.isSizeValid(secondWideScreenSize) ||
                                        !SizeUtility.isSizeValid(secondCoverScreenSize)) {
                                    secondStandardSize =
                                        PictureSizeHelper.getHalfPictureSize(pictureSizes, standardSize,
                                        PreviewSize.AspectRatio.STANDARD)

                                    secondWideScreenSize =
                                        PictureSizeHelper.getHalfPictureSize(pictureSizes, wideScreenSize,
                                        PreviewSize.AspectRatio.HD_WIDESCREEN)

                                    secondCoverScreenSize =
                                        PictureSizeHelper.getHalfPictureSize(pictureSizes, coverScreenSize, coverRatio)

                                    if (isSquareRatioSupported) {
                                        secondSquareSize =
                                            PictureSizeHelper.getHalfPictureSize(pictureSizes, squareSize,
                                            PreviewSize.AspectRatio.SQUARE)
                                    }
                                }
                            }

                            if (SizeUtility.isSizeValid(secondStandardSize))
                                simpleRearPictureSizesList.add(secondStandardSize!!)
                            if (SizeUtility.isSizeValid(secondWideScreenSize))
                                simpleRearPictureSizesList.add(secondWideScreenSize!!)
                            if (SizeUtility.isSizeValid(secondCoverScreenSize))
                                simpleRearPictureSizesList.add(secondCoverScreenSize!!)
                            if (isSquareRatioSupported && SizeUtility.isSizeValid(secondSquareSize))
                                simpleRearPictureSizesList.add(secondSquareSize!!)
                        }

                        // CLI sizes are added for CLI cameras, and for BACK_MAIN when the device
                        // has a CLI display.
                        if (isCliCameraType(cameraType) ||
                                cameraType == CameraType.BACK_MAIN && SettingsHelper.hasCliDisplay()) {
                            val regularCliSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                PreviewSize.AspectRatio.SQUARE, Int.MAX_VALUE, 1)

                            if (SizeUtility.isSizeValid(regularCliSize)) simpleRearPictureSizesList.add(regularCliSize!!)
                            // A standard-ratio CLI size replaces the CLI_PHOTO ratio where this
                            // camera type supports it.
                            val secondCliSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                if (SettingsHelper.isCliStandardAspectRatioSupported(cameraType))
                                    PreviewSize.AspectRatio.STANDARD else
                                        PreviewSize.AspectRatio.CLI_PHOTO, Int.MAX_VALUE, 1)

                            if (SizeUtility.isSizeValid(secondCliSize)) simpleRearPictureSizesList.add(secondCliSize!!)
                        }
                    }

                    // Largest sizes first
                    simpleRearPictureSizesList.sortWith(Comparator { size1, size2 ->
                        SizeUtility.getArea(size2) - SizeUtility.getArea(size1)
                    })
                    // The built list is sorted the same way as the loaded one, so both paths give
                    // the same order.
                    PictureSizeHelper.sortPictureSizeByTrueRatio(
                            simpleRearPictureSizesList,0,simpleRearPictureSizesList.size - 1)
                    var cameraSupportedPictureSizeList: List<Size> = simpleRearPictureSizesList
                    if (isSquareRatioSupported) {
                        cameraSupportedPictureSizeList =
                                PictureSizeHelper.sortPictureSizeByRatio(simpleRearPictureSizesList)
                    }
                    // The built list is written through the cache, while the loadNow path writes
                    // its read result with setSupportedValues.
                    setCacheSupportedValues(
                            cameraType, PICTURE_SIZE, cameraSupportedPictureSizeList)
                }
                // The per-facing keys are copied from PICTURE_SIZE after either path, so they
                // reflect this camera type's list.
                if (SettingsHelper.isFrontCameraType(cameraType)) {
                    val key = PICTURE_SIZE_FRONT
                    copySupportedValues(cameraType, key, PICTURE_SIZE)
                    // Records which camera type filled this key. A later front camera type in the
                    // loop overwrites the entry.
                    LazyLoader.INSTANCE.mPictureSizeSettingsMap[key] = cameraType
                    if (isCliCameraType(cameraType)) {
                        val key = PICTURE_SIZE_CLI
                        copySupportedValues(cameraType, key, PICTURE_SIZE)
                        LazyLoader.INSTANCE.mPictureSizeSettingsMap[key] = cameraType
                    }
                } else {
                    val key = PICTURE_SIZE_REAR
                    copySupportedValues(cameraType, key, PICTURE_SIZE)
                    // A CLI display with no CLI camera falls back to the rear camera's sizes for
                    // the CLI key.
                    if (SettingsHelper.hasCliDisplay() && !hasCliCamera()) {
                        val key = PICTURE_SIZE_CLI
                        copySupportedValues(cameraType, key, PICTURE_SIZE)
                        LazyLoader.INSTANCE.mPictureSizeSettingsMap[key] = cameraType
                    }
                }
                // Runs after the picture size keys are filled for this camera type.
                setupAspectRatioValues(cameraType)
            }
        }

        @JvmStatic
        fun setupPreviewSize(request: StreamRequest, ignoreBokehCheck: Boolean) {
            val beginTime = SystemClock.elapsedRealtime()
            var previewSize: PreviewSize? = null
            val cameraType = getCurrentCameraType()
            var list: MutableList<PreviewSize> = PreviewSize.transformFrom(
                    Arrays.asList(*getPreviewSizes(cameraType)))
            val surfaceSize = FastSettingsManager.get(FastSettingsManager.SURFACE_SIZE).mValue as android.graphics.Point
            // Each depth or night mode caps the preview area, but only when the capability holds
            // exactly one value. A cap of 2073600 keeps 1920x1080 (2,073,600) and drops 2560x1440.
            if (SettingsHelper.isRtDepthMode()) {
                val sizes = Mcf.getCapabilities(getMcfSensorName(cameraType,
                        ignoreBokehCheck), Mcf.REALTIME_BOKEH_PIXEL_CAPABILITY)
                if (null != sizes && 1 == sizes.size) {
                    val filteredSizes = ArrayList<PreviewSize>(list.size)
                    for (psize in list) {
                        if (psize.width * psize.height <= sizes[0]) {
                            filteredSizes.add(psize)
                        }
                    }
                    list = filteredSizes
                }
            } else if (SettingsHelper.isSingleBokehMode()) {
                val sizes = Mcf.getCapabilities(getMcfSensorName(cameraType,
                        ignoreBokehCheck), Mcf.MCF_AS_SF_BOKEH_PIXEL_CAPABILITY)
                if (null != sizes && 1 == sizes.size) {
                    val filteredSizes = ArrayList<PreviewSize>(list.size)
                    for (psize in list) {
                        if (psize.width * psize.height <= sizes[0]) {
                            filteredSizes.add(psize)
                        }
                    }
                    list = filteredSizes
                }
            } else if (SettingsHelper.isSuperNightMode()) {
                val sizes = Mcf.getCapabilities(getMcfSensorName(cameraType,
                        ignoreBokehCheck), Mcf.DEDICATED_NV_PIXEL_CAPABILITY)
                if (null != sizes && 1 == sizes.size) {
                    val filteredSizes = ArrayList<PreviewSize>(list.size)
                    for (psize in list) {
                        if (psize.width * psize.height <= sizes[0]) {
                            filteredSizes.add(psize)
                        }
                    }
                    list = filteredSizes
                }
            }

            // Limit the surface to 2/3 of its size unless the current mode needs the full size.
            val size = android.graphics.Point(surfaceSize)
            // size is a copy, so shrinking it never alters the stored surface size.
            if (FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.SURFACE_SIZE) ||
                    AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.LIMIT_SURFACE_SIZE_BY_DEFAULT) ||
                    (get(LIMIT_SURFACE_SIZE).mValue as Boolean)) {
                if (!(SettingsHelper.isRTBokehInHal(ignoreBokehCheck)
                                || SettingsHelper.isVideoDepthMode()
                                || SettingsHelper.isQcfaMode()
                                || SettingsHelper.isDualLogicalCamera())) {
                    // The result is truncated toward zero, so 1080x2400 becomes 720x1600.
                    size.x = (surfaceSize.x * 2.0 / 3.0).toInt()
                    size.y = (surfaceSize.y * 2.0 / 3.0).toInt()
                    CameraApp.sInstance.mIsPreviewLimited = true
                } else {
                    CameraApp.sInstance.mIsPreviewLimited = false
                }
            } else {
                CameraApp.sInstance.mIsPreviewLimited = false
            }

            // Slow motion on the CLI camera uses the request's max size as is and skips the list.
            if (SettingsHelper.isSlowMotionMode() && isCurrentCliCamera()) {
                previewSize = PreviewSize(request.mMaxSize as Size)
            } else {
                // When the sensor and screen orientations differ, the height is compared instead
                // of the width.
                val swapDimensions = !SettingsHelper.isSensorOrientationSameAsScreen()
                val surfacePreviewSize = PreviewSize(size)
                val maxSize = request.mMaxSize as Size?
                // The request's max size comes first, then the surface width, then its height when
                // the width is not positive.
                val targetLength = if (SizeUtility.isSizeValid(maxSize)) {
                    if (swapDimensions) maxSize!!.height else maxSize!!.width
                } else if (surfacePreviewSize.width > 0) {
                    surfacePreviewSize.width
                } else {
                    surfacePreviewSize.height
                }
                // Pick the size whose length is closest to the target, capped at 1080
                val target = Math.min(1080, targetLength)
                var minDiff = Int.MAX_VALUE
                for (candidate in list) {
                    if (!SizeUtility.isSameAspectRatio(request.mRatio, candidate.trueAspectRatio)) {
                        continue
                    }
                    // In video modes a preview never exceeds the current video size in either
                    // dimension.
                    if (SettingsHelper.isCurrentVideoTypeMode()) {
                        val videoSize = (get(VIDEO_SIZE).mValue as VideoFormat).mVideoSize
                        if (SizeUtility.isSizeValid(videoSize)
                                && (candidate.width > videoSize.width || candidate.height > videoSize.height)) {
                            continue
                        }
                    }
                    val length = if (swapDimensions) candidate.height else candidate.width
                    val cameraId = getCurrentCameraId()
                    val characteristics = getCharacteristics(cameraId)
                    val maxPreview = CustomKeyHelper.MAX_PREVIEW_SIZE.getValue(characteristics, cameraId) as IntArray?
                    val maxPreviewSize = if (maxPreview != null) Size(maxPreview[0], maxPreview[1]) else null
                    // && binds tighter than ||, so a missing MAX_PREVIEW_SIZE accepts every
                    // candidate; otherwise the length and the area must both stay within the cap.
                    if (maxPreviewSize == null
                            || length <= (if (swapDimensions) maxPreviewSize.height else maxPreviewSize.width)
                            && !(candidate.area > SizeUtility.getArea(maxPreviewSize))) {
                        val diff = Math.abs(length - target)
                        // A strict < keeps the earliest candidate in list order on a tie. With a
                        // target of 1080, a length of 1280 (diff 200) beats 1920 (diff 840).
                        if (diff < minDiff) {
                            minDiff = diff
                            previewSize = candidate
                        }
                    }
                }
                // Without a match, ignore the aspect ratio and the limits
                if (previewSize == null) {
                    var fallbackDiff = Int.MAX_VALUE
                    for (candidate in list) {
                        val diff = Math.abs((if (swapDimensions) candidate.height else candidate.width) - target)
                        if (diff < fallbackDiff) {
                            previewSize = candidate
                            fallbackDiff = diff
                        }
                    }
                }
            }

            // The debug size applies only if it is valid, matches the picture ratio (or no valid
            // picture size is set), differs from the chosen size, is in the filtered list, and the
            // mode is not slow motion, cinemagraph or doc scan.
            if (SettingsHelper.isEnableDebugPreviewSize()) {
                var useCustomizePreviewSize = false
                val customizePreviewSize = get(PREVIEW_SIZE).mValue as Size?
                if (SizeUtility.isSizeValid(customizePreviewSize)) {
                    val ps = get(PICTURE_SIZE).mValue as Size?
                    if (!SizeUtility.isSizeValid(ps) || PreviewSize.isSameRatioBySize(ps, customizePreviewSize)) {
                        if (!previewSize!!.equals(PreviewSize(customizePreviewSize))
                                && list.contains(PreviewSize(customizePreviewSize))
                                && !SettingsHelper.isSlowMotionMode()
                                && !SettingsHelper.isCinemagraphMode()
                                && !SettingsHelper.isDocScanMode()) {
                            useCustomizePreviewSize = true
                        } else {
                            useCustomizePreviewSize = false
                        }
                    } else {
                        useCustomizePreviewSize = false
                    }
                }
                if (useCustomizePreviewSize)
                    previewSize = PreviewSize(customizePreviewSize)
            }

            // Spot color video always uses the codec video size and overrides every earlier
            // choice, including the debug size.
            if (!ignoreBokehCheck && SettingsHelper.isSpotColorVideoMode(SettingsHelper.getCurrentMode()))
                previewSize = PreviewSize(
                        SettingsHelper.getCodecVideoSize())

            // For face beauty video, pick the preview size closest to the display width
            if (!ignoreBokehCheck && SettingsHelper.isFaceBeautyVideoMode()) {
                val videoSize = (get(VIDEO_SIZE).mValue as VideoFormat).mVideoSize
                val videoRatio = SizeUtility.getTrueAspectRatio(videoSize)
                var minDistance = 2.1474836E09f
                val displaySize = DisplayMetricsHelper.getMainDisplayRealSize()
                for (size in list) {
                    if (SizeUtility.isSameAspectRatio(SizeUtility.getTrueAspectRatio(size.toSize()), videoRatio)
                            && size.width == SettingsHelper.getCodecVideoSize().width) {
                        val distance = Math.abs(size.getMin() - displaySize.x).toFloat()
                        if (distance < minDistance) {
                            previewSize = size
                            minDistance = distance
                        }
                    }
                }
            }

            // Dual capture replaces whatever was chosen above.
            if (SettingsHelper.isDualCaptureMode()) {
                previewSize = getDualCapturePreviewSize()
            }

            // Every path can still end without a valid size, and callers then get a
            // RuntimeException.
            if (!PreviewSize.isValid(previewSize)) {
                throw RuntimeException("No usable preview size found!")
            }

            set(PREVIEW_SIZE, Size(previewSize!!.width,
                    previewSize.height))
            // Change aspect ratio if needed
            if (SettingsHelper.isCurrentPhotoTypeMode() || SettingsHelper.isProPhotoMode()) {
                // The preview size stands in for the picture size when the supported aspect ratio
                // is looked up; the ratio is written only when its true ratio differs.
                val pictureSize = previewSize.toSize()
                val aspectRatioKey = ASPECT_RATIO
                val supportedAspectRatios = get(aspectRatioKey).
                        getAllowedSupportedValues(getCurrentCameraType())
                val ratio = PreviewSize.getSupportedAspectRatio(PreviewSize(pictureSize), supportedAspectRatios)

                if (!java.util.Objects.equals(
                                (get(aspectRatioKey).mValue as PreviewSize.AspectRatio).trueAspectRatio,
                                ratio.trueAspectRatio)) {

                    get(ASPECT_RATIO).setValueFromPersist(ratio, false)
                }
            }

            // Duration is measured from entry and logged only under KPI_DEBUG.
            if (Util.KPI_DEBUG) {
                val finishTime = SystemClock.elapsedRealtime()
                Log.d("SettingsManager", "setupPreviewSize dur:" + (finishTime - beginTime))
            }
        }

        @JvmStatic
        fun setupQuickCaptureCameraFacing() {
            // Leaves any stored value untouched on devices without this support.
            if (!SettingsHelper.isQuickDrawCamFacingSupported()) {
                //Do not set the QuickCaptureCameraFacing value if it is not applicable to device
                return
            }
            val facing = QuickLaunch.getCameraFacing(CameraApp.sInstance)
            set(QUICK_CAPTURE_CAMERA_FACING, Integer.valueOf(facing))
        }

        /** Java callers pass the camera type first. */
        @JvmStatic
        fun setupSizeToSummaryMapValues(cameraType: CameraType, sizes: List<Size>) = setupSizeToSummaryMapValues(sizes, cameraType)

        @JvmStatic
        fun setupSizeToSummaryMapValues(sizes: List<Size>, cameraType: CameraType) {
            val mgr = LazyLoader.INSTANCE
            // The entry goes in before it is filled, so a later call for this camera type returns
            // at once; an empty sizes list still leaves an empty map that blocks any
            // recomputation.
            val summaryMap = mgr.mPhotoSizeSummaryMap
            if (null != summaryMap.get(cameraType)) {
                return
            }
            val result = HashMap<Size, String>()
            summaryMap.put(cameraType, result)

            // Cache some constants.
            val cameraId = getCameraId(cameraType)
            var maxQcfaSize: Size? = null
            // Records which ratios have already given out their one standard label.
            val flags = Flags(AspectRatio::class.java, false)
            val screenRatio = SettingsHelper.getScreenAspectRatio(
                    DisplayMetricsHelper.getMainDisplayRealSize())
            val resources = CameraApp.sInstance.resources
            val isSquareSupported = SettingsHelper.isSquareRatioSupported(cameraType)
            if (SettingsHelper.isQcfaSupported(cameraId)) {
                maxQcfaSize = SettingsHelper.getQcfaBinningSize(cameraId)
            }

            // Compute result list.
            for (size in sizes) {
                var summary = resources.getString(R.string.image_standard_resolution_summary)
                if (null != maxQcfaSize && SizeUtility.getArea(size) > SizeUtility.getArea(maxQcfaSize)) {
                    summary = resources.getString(R.string.image_high_resolution_summary)
                } else if (!flags.contains(AspectRatio.STANDARD) &&
                        PreviewSize.isTrueAspectRatio(size, AspectRatio.STANDARD)) {
                    flags.add(AspectRatio.STANDARD)
                } else if (!flags.contains(AspectRatio.HD_WIDESCREEN) &&
                        PreviewSize.isTrueAspectRatio(size, AspectRatio.HD_WIDESCREEN)) {
                    flags.add(AspectRatio.HD_WIDESCREEN)
                } else if (!flags.contains(screenRatio) &&
                        PreviewSize.isTrueAspectRatio(size, screenRatio)) {
                    flags.add(screenRatio)
                } else if (isSquareSupported && !flags.contains(AspectRatio.SQUARE) &&
                        PreviewSize.isTrueAspectRatio(size, AspectRatio.SQUARE)) {
                    flags.add(AspectRatio.SQUARE)
                } else {
                    summary = resources.getString(R.string.image_low_resolution_summary)
                }
                result[size] = summary as String
            }
        }

        @JvmStatic
        fun setupSmartHighRes(cameraType: CameraType) {
            val sizes = SettingsHelper.getPhotoModeHighResSizes(
                    SettingsManager.getCameraId(cameraType))
            // On/off is offered only when high-res sizes exist; otherwise 0 is the only value.
            if (null != sizes && sizes.size > 0) {
                setSupportedValues(cameraType, SMART_HIGH_RES, ON_OFF)
            } else {
                setSupportedValues(cameraType, SMART_HIGH_RES,
                        Collections.singletonList(0))
            }
        }

        @JvmStatic
        fun setupVideoAspectRatioValues(cameraType: CameraType,
                                        supportedSizes: List<VideoFormat>,
                                        videoAspectRatioKey: Key<AspectRatio>) {
            // Keeps one entry per aspect ratio, in the order first seen.
            var aspectRatios = ArrayList<AspectRatio>()
            for (format in supportedSizes) {
                if (!SizeUtility.hasAspectRatio(aspectRatios, format.mVideoSize)) {
                    aspectRatios
                            .add(PreviewSize.getSupportedAspectRatio(format.mVideoSize))
                }
            }
            setSupportedValues(cameraType, videoAspectRatioKey, aspectRatios)
        }

        @JvmStatic
        fun setupVideoResolutionValues(cameraType: CameraType, resolutions: List<VideoFormat>,
                                       videoResolutionKey: Key<Size>) {
            val videoResolutions = ArrayList<Size>()
            for (format in resolutions) {
                val resolution = format.mVideoSize
                var skipResolution = false
                // The first format of each resolution wins; later formats that isSameResolution
                // matches are dropped.
                for (alreadyExistResolution in videoResolutions) {
                    if (VideoHelper.isSameResolution(alreadyExistResolution, resolution)) {
                        skipResolution = true
                        break
                    }
                }
                if (!skipResolution) {
                    videoResolutions.add(format.mVideoSize)
                }
            }
            setSupportedValues(cameraType, videoResolutionKey, videoResolutions)
        }

    @JvmStatic
    fun setupVideoValues(forceUpdate: Boolean) {
        for (type in getCameraTypes()) {
            // setup vstab for ihc
            if (forceUpdate) {
                // On a forced update the supported values come from the cache. The resolution is
                // read only when support includes 1.
                val vstabIhcSupport = get(VSTAB_IHC_SUPPORT).mCacheBehavior.performRead(get(VSTAB_IHC_SUPPORT), type)
                setSupportedValues(type, VSTAB_IHC_SUPPORT, vstabIhcSupport)
                if (vstabIhcSupport != null && vstabIhcSupport.contains(1)) {
                    setSupportedValues(type, VSTAB_IHC_RESOLUTION, get(VSTAB_IHC_RESOLUTION).mCacheBehavior.performRead(
                        get(VSTAB_IHC_RESOLUTION), type))
                }
            } else {
                // Only a value of exactly 1 enables IHC stabilization; any other value or null
                // gives OFF_LIST.
                if (getCameraCharacteristic<Int>(getCameraId(type), CustomKeyHelper.MOT_VSTAB_IHC_SUPPORT_KEY) == 1) {
                    setCacheSupportedValues(type, VSTAB_IHC_SUPPORT, ON_OFF)
                    val vstabIhcInfo = getCameraCharacteristic<IntArray>(getCameraId(type), CustomKeyHelper.MOT_VSTAB_IHC_RES_KEY)
                            ?: intArrayOf(0, 0, 0)
                    setCacheSupportedValues(type, VSTAB_IHC_RESOLUTION, Collections.singletonList(
                        VideoFormat(Size(vstabIhcInfo[0], vstabIhcInfo[1]), Range(0, vstabIhcInfo[2]), false)))
                } else {
                    setCacheSupportedValues(type, VSTAB_IHC_SUPPORT, OFF_LIST)
                }
            }
        }
        // video
        for (type in getCameraTypes()) {
            val chars = getCharacteristics(type)!!
            run l2@{
                // video size
                val slowMoFormats: MutableList<VideoFormat>
                val normalFormats: MutableList<VideoFormat>
                if (forceUpdate) {
                    // read formats from the cache
                    val cachedNormalFormats = get(VIDEO_SIZE).mCacheBehavior.performRead(get(VIDEO_SIZE), type)
                    val cachedSlowMoFormats = get(VIDEO_SLOW_MO_SIZE).mCacheBehavior.performRead(
                        get(VIDEO_SLOW_MO_SIZE), type)
                    if (cachedNormalFormats == null || cachedSlowMoFormats == null) {
                        Log.e("SettingsManager", "normalFormats or slowMoFormats is null")
                        // This skips formats, frame rates, resolutions and aspect ratios for this
                        // type only; the stabilization values below are still set for it.
                        return@l2
                    }
                    normalFormats = cachedNormalFormats
                    slowMoFormats = cachedSlowMoFormats
                    // The cached lists are sorted again, largest size first, so both paths hand on
                    // the same order.
                    normalFormats.sortWith(Collections.reverseOrder(VideoFormat.SIZE_COMPARATOR))
                    slowMoFormats.sortWith(Collections.reverseOrder(VideoFormat.SIZE_COMPARATOR))
                    setSupportedValues(type, VIDEO_SIZE, normalFormats)
                    setSupportedValues(type, VIDEO_SLOW_MO_SIZE, slowMoFormats)
                } else {
                    normalFormats = ArrayList()
                    // query formats from CameraInfo
                    val map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
                    val normalSizes = map.getOutputSizes(MediaRecorder::class.java)
                    val supportedSizes = ArrayList(Arrays.asList(*normalSizes))
                    // add the sizes of the video data config
                    val cameraId = getCameraId(type)
                    val videoDataConfig = CustomKeyHelper.QCOM_VIDEO_DATA_CONFIG_KEY.getValue(getCharacteristics(cameraId),
                        cameraId) as IntArray?
                    val configFormats: MutableList<VideoFormat>?
                    if (videoDataConfig != null) {
                        configFormats = ArrayList()
                        val configValues = ArrayList<Int>()
                        for (value in videoDataConfig) {
                            configValues.add(value)
                        }
                        // each entry is width, height and max fps scaled by 1000
                        for (entry in Util.getSplitList(3, configValues)) {
                            val size = Size(entry[0], entry[1])
                            val configMaxFps = entry[2]
                            Log.d("VideoHelper",
                                "get config video size $size and max fps $configMaxFps in camera $cameraId")
                            // An entry of 3840, 2160, 30000 gives 3840x2160 with the fixed range
                            // [30, 30].
                            val fps = configMaxFps / 1000
                            configFormats.add(VideoFormat(size, Range(fps, fps), false))
                        }
                    } else {
                        configFormats = null
                    }
                    if (configFormats != null) {
                        for (videoFormat in configFormats) {
                            supportedSizes.add(videoFormat.mVideoSize)
                        }
                    }
                    val supportedFpsRanges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                    if (normalSizes != null && supportedFpsRanges != null) {
                        // normal video resolution and frame rate
                        val ranges = ArrayList(Arrays.asList(*supportedFpsRanges))
                        if (configFormats != null) {
                            for (videoFormat in configFormats) {
                                ranges.add(videoFormat.mVideoCaptureRate)
                            }
                        }
                        val currentCameraId = getCurrentCameraId()
                        val cameraFpsRanges = CustomKeyHelper.SENSOR_EXTRA_FPS_RANGE_KEY.getValue(chars, currentCameraId) as IntArray?
                        if (cameraFpsRanges != null) {
                            run {
                                var a = 0
                                // Values come in lower/upper pairs: [15, 60, 30, 120] adds [15,
                                // 60] and [30, 120].
                                while (a < cameraFpsRanges.size) {
                                    ranges.add(Range.create(cameraFpsRanges[a], cameraFpsRanges[a + 1]))
                                    a += 2
                                }
                            }
                        }
                        val allowedSizes = ArrayList<Size>()
                        // remove size which are not allowed
                        val strongList: MutableList<Size> = ArrayList(VideoHelper.ALLOWED_VIDEO_SIZES)
                        if (SettingsHelper.hasCliDisplay()) {
                            // 1.add available cli size to strong list
                            if (SettingsHelper.isCliHdWidescreenAspectRatioSupported(type)) {
                                strongList.addAll(VideoHelper.SUPPORTED_VIDEO_SIZES_CLI_16V9)
                            } else {
                                strongList.addAll(VideoHelper.SUPPORTED_VIDEO_SIZES_CLI)
                            }
                        }
                        // This runs after the CLI sizes are added, so depth video keeps only depth
                        // sizes, even from those.
                        if (type === CameraType.LOGICAL_DEPTH_VIDEO) {
                            // depth video keeps only the depth sizes
                            strongList.retainAll(VideoHelper.SUPPORTED_VIDEO_SIZES_DEPTH)
                        }
                        val maxVideoWidth = AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.VIDEO_SIZE_LIMIT_WIDTH, -1).toInt()
                        // -1 means no width limit was configured.
                        val videoSizeLimited: Boolean = maxVideoWidth != -1
                        // `or` evaluates both operands, so isCliCameraType is always called. CLI
                        // types skip the width limit.
                        if (!videoSizeLimited or isCliCameraType(type)) {
                            for (size in supportedSizes) {
                                if (strongList.contains(size)) {
                                    allowedSizes.add(size)
                                }
                            }
                        } else {
                            // when a size reaches the width limit, only such sizes are kept
                            var mortsafeVSupportedAt8K = false
                            for (size in supportedSizes) {
                                if (size.width >= maxVideoWidth) {
                                    mortsafeVSupportedAt8K = true
                                    break
                                }
                            }
                            for (size in supportedSizes) {
                                if (mortsafeVSupportedAt8K && size.width >= maxVideoWidth) {
                                    if (strongList.contains(size)) {
                                        allowedSizes.add(size)
                                    }
                                } else if (!mortsafeVSupportedAt8K) {
                                    if (strongList.contains(size)) {
                                        allowedSizes.add(size)
                                    }
                                }
                            }
                        }
                        // collect max fps of video size
                        val maxFps = IntArray(allowedSizes.size)
                        for (index in allowedSizes.indices) {
                            // Any size missing from normalSizes can only have been added from
                            // configFormats, so configFormats is non-null here. A config size also
                            // reported by the map takes its max fps from the map.
                            if (!listOf(*normalSizes).contains(allowedSizes[index])) {
                                // the size comes from the video data config, take its max fps
                                for (videoFormat in configFormats!!) {
                                    if (videoFormat.mVideoSize == allowedSizes[index]) {
                                        maxFps[index] = videoFormat.mVideoCaptureRate.upper
                                        break
                                    }
                                }
                            } else {
                                maxFps[index] = getMaxFrameRate(map, MediaRecorder::class.java, allowedSizes[index])
                            }
                        }
                        // find the avc encoder for each size
                        val mediaCodecList = MediaCodecList(MediaCodecList.ALL_CODECS)
                        val codecInfos = mediaCodecList.codecInfos
                        var mmsMediaCodecInfo: MediaCodecInfo? = null
                        for (index in allowedSizes.indices) {
                            val size = allowedSizes[index]
                            // Depth video is capped at 30 fps whatever the sensor reports.
                            val maxVideoCaptureRate = if (type === CameraType.LOGICAL_DEPTH_VIDEO) 30 else maxFps[index]
                            val encoderName = mediaCodecList.findEncoderForFormat(MediaFormat.createVideoFormat(
                                MediaFormat.MIMETYPE_VIDEO_AVC, size.width, size.height))
                            if (encoderName != null) {
                                for (codecInfo in codecInfos) {
                                    if (encoderName == codecInfo.name) {
                                        mmsMediaCodecInfo = codecInfo
                                    }
                                }
                                val videoCapabilities = mmsMediaCodecInfo!!.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).videoCapabilities
                                val supportedFps = videoCapabilities.getSupportedFrameRatesFor(size.width, size.height)
                                val supportedFpsRange = Range(supportedFps.lower.toInt(), supportedFps.upper.toInt())
                                for (fps in ranges) {
                                    // keep frame rates from 30 fps, or from 24 fps for 8K
                                    if (fps.upper >= 30 && fps.upper <= maxVideoCaptureRate && supportedFpsRange.contains(fps)) {
                                        normalFormats.add(VideoFormat(size, fps, false))
                                    } else if (size.width == VideoFormat.UHD_8K.width && fps.upper >= 24 && fps.upper <= maxVideoCaptureRate && supportedFpsRange.contains(maxVideoCaptureRate)) {
                                        normalFormats.add(VideoFormat(size, fps, false))
                                    }
                                }
                            }
                        }
                        if (SettingsHelper.isHevcAllowed()) {
                            val actuallyAllowedFrameRate = SettingsHelper.getVideoCapability(codecInfos)
                            val isHevcForAllResolution = SettingsHelper.isHevcForAllResolution()
                            for (f in normalFormats) {
                                // HD and FHD at 30 fps keep the false HEVC flag they were built
                                // with unless HEVC applies to all resolutions.
                                if (!isHevcForAllResolution && (f.mVideoSize.width == VideoFormat.HD.width
                                                || f.mVideoSize.width == VideoFormat.FHD.width) &&
                                                f.mVideoCaptureRate.upper == 30) {
                                    continue
                                }
                                // HEVC needs the HEVC encoder to accept the size and to reach the
                                // format's upper frame rate.
                                f.mIsHevcSupported = actuallyAllowedFrameRate != null && actuallyAllowedFrameRate.isSizeSupported(
                                    f.mVideoSize.width,
                                    f.mVideoSize.height) && f.mVideoCaptureRate.upper <= actuallyAllowedFrameRate.getSupportedFrameRatesFor(
                                    f.mVideoSize.width, f.mVideoSize.height).upper.toInt()
                            }
                        }
                    }
                    // slow motion resolution and frame rate
                    slowMoFormats = ArrayList()
                    val slvBackConfig: ArrayList<MtkAvailableSmvrModeData>? = VideoHelper.getMtkAvailableSmvrModes(
                        getCameraId(type))
                    // Mtk slow-motion modes take precedence over the high-speed sizes in the
                    // stream map. Only modes of 120 fps or more are kept.
                    if (slvBackConfig != null && slvBackConfig.size > 0) {
                        for (modeData in slvBackConfig) {
                            val sizes = modeData.mVideoSize
                            val maxCaptureRate = modeData.mMaxFps
                            if (maxCaptureRate >= 120) {
                                slowMoFormats.add(VideoFormat(
                                    sizes, Range(maxCaptureRate, maxCaptureRate), false))
                            }
                        }
                        set(MTK_SMVR_MODE_AVAILABLE, true)
                    } else {
                        // With no Mtk modes, the high-speed sizes come from the stream map; a null
                        // array means no slow-motion formats.
                        val map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
                        val slowVideoSizes = map.highSpeedVideoSizes ?: arrayOf<Size>()
                        for (size in slowVideoSizes) {
                            val slowMoFpsRanges = map.getHighSpeedVideoFpsRangesFor(size)
                            val pairs: MutableList<Range<Int>> = ArrayList()
                            for (range in slowMoFpsRanges) {
                                // Only fixed ranges such as [240, 240] are kept; [30, 240] is
                                // dropped.
                                if (range.upper == range.lower) {
                                    pairs.add(range)
                                }
                            }
                            for (slowMoFps in pairs.toTypedArray()) {
                                slowMoFormats.add(VideoFormat(size, slowMoFps, false))
                            }
                        }
                    }
                    normalFormats.sortWith(Collections.reverseOrder(VideoFormat.SIZE_COMPARATOR))
                    slowMoFormats.sortWith(Collections.reverseOrder(VideoFormat.SIZE_COMPARATOR))
                    // Only this query path writes the results to the cache; the forced-update path
                    // above sets them without caching.
                    setCacheSupportedValues(type, VIDEO_SIZE, normalFormats)
                    setCacheSupportedValues(type, VIDEO_SLOW_MO_SIZE, slowMoFormats)
                }
                if (SettingsHelper.isSuperSlowMotionSupported()
                        && !isFrontMainCameraType(type)
                        && !isCliCameraType(type)) {
                    // add 960 fps formats for the highest slow motion rate dividing 960
                    val maxTupFps = 960
                    // The target is the highest slow-motion rate, from 120 up, that divides 960.
                    // For rates 120, 240 and 300, 300 is skipped (960 / 300 is not whole), so the
                    // target is 240. Each size at 240 fps gains a 960 fps format.
                    var targetFps = 120
                    val maxTupSlowMoFormats: MutableList<VideoFormat> = ArrayList()
                    for (format in slowMoFormats) {
                        val fps = format.mVideoCaptureRate.upper
                        if (maxTupFps % fps == 0) {
                            if (fps > targetFps) {
                                targetFps = fps
                                // A higher dividing rate drops the entries collected for the lower
                                // one.
                                maxTupSlowMoFormats.clear()
                            }
                            if (fps == targetFps) {
                                val maxTupSlowMo = VideoFormat(format.mVideoSize,
                                    Range(960, 960),
                                    format.mIsHevcSupported)
                                // Several formats with the same size add only one 960 fps entry.
                                if (!maxTupSlowMoFormats.contains(maxTupSlowMo)) {
                                    maxTupSlowMoFormats.add(maxTupSlowMo)
                                }
                            }
                        }
                    }
                    slowMoFormats.addAll(maxTupSlowMoFormats)
                    // After this step the slow-motion list is sorted smallest size first, while
                    // the normal list stays largest first.
                    slowMoFormats.sortWith(VideoFormat.SIZE_COMPARATOR)
                }
                run {
                    // frame rate
                    val frameRates: MutableList<Int> = ArrayList()
                    // There is one entry per format, so a rate shared by several sizes appears
                    // more than once. For example, two sizes at 30 fps give [30, 30].
                    normalFormats.forEach(Consumer<VideoFormat> { item: VideoFormat -> frameRates.add(item.mVideoCaptureRate.upper) })
                    frameRates.sort()
                    setSupportedValues(type, VIDEO_FRAME_RATE, frameRates)
                    val slowMoFrameRates: MutableList<Int> = ArrayList()
                    slowMoFormats.forEach(Consumer<VideoFormat> { item: VideoFormat -> slowMoFrameRates.add(item.mVideoCaptureRate.upper) })
                    slowMoFrameRates.sort()
                    setSupportedValues(type, VIDEO_SLOW_MO_FRAME_RATE, slowMoFrameRates)
                    // resolution
                    setupVideoResolutionValues(type, normalFormats, VIDEO_RESOLUTION)
                    setupVideoResolutionValues(type, slowMoFormats, VIDEO_SLOW_MO_RESOLUTION)
                    // aspect ratio
                    setupVideoAspectRatioValues(type, normalFormats, VIDEO_ASPECT_RATIO)
                    setupVideoAspectRatioValues(type, slowMoFormats, VIDEO_SLOW_MO_ASPECT_RATIO)
                }
            }
            // video stabilization
            val isStabilizationAvailable = SettingsHelper.isVideoStabilizationConfigured(type)
            if (SettingsHelper.isVstabIhcSupported()) {
                // IHC stabilization support takes precedence over the per-type stabilization
                // config.
                setSupportedValues(type, VIDEO_STABILIZATION, VSTAB_IHC_ON_OFF)
            } else {
                setSupportedValues(type, VIDEO_STABILIZATION,
                    if (isStabilizationAvailable) ON_OFF else OFF_LIST)
            }
        }
        // For these two types, the zoom-blending resolutions and frame rates replace the values
        // set in the loop above.
        for (type in listOf(CameraType.BACK_WIDE, CameraType.BACK_TELE)) {
            // setup resolution base on zoom value
            if (SettingsHelper.isMaxVideo4kAndZoomBlendingSupport8k(type, true)) {
                setSupportedValues(type, VIDEO_RESOLUTION, get(VIDEO_RESOLUTION).getSupportedValues(CameraType.ZOOM_BLENDING))
            }
            if (SettingsHelper.isSensorOnly30FpsAndZoomBlendingSupport60Fps(type, true)) {
                setSupportedValues(type, VIDEO_FRAME_RATE, get(VIDEO_FRAME_RATE).getSupportedValues(CameraType.ZOOM_BLENDING))
            }
        }
        if (SettingsHelper.isVideoNightVisionSupported()) {
            // on a forced update the supported values are read from the cache
            if (forceUpdate) {
                val buintinVnSupport = get(VIDEO_NIGHT_VISION).mCacheBehavior.performRead(get(VIDEO_NIGHT_VISION),
                    CameraType.BACK_MAIN)
                if (buintinVnSupport != null) {
                    for (type in getCameraTypes()) {
                        buintinVnSupport.sortWith(Collections.reverseOrder())
                        setSupportedValues(type, VIDEO_NIGHT_VISION, buintinVnSupport)
                    }
                    // This return ends setupVideoValues. Night vision is the last step, so nothing
                    // else is skipped. A null cache falls through to the query below.
                    return
                }
            }
            getCameraId(CameraType.BACK_MAIN)
            val embeddedSupport = if (SettingsHelper.isVideoNightVisionKeySupported(CustomKeyHelper.VIDEO_NIGHT_VISION_JIGAN_SUPPORT_KEY)) ON_OFF else OFF_LIST
            for (type in getCameraTypes()) {
                setCacheSupportedValues(type, VIDEO_NIGHT_VISION, embeddedSupport)
            }
        }
    }

    @JvmStatic
    fun setupZoom() {
        if (SettingsHelper.isSelfieFovSwitchMode()) {
            set(ZOOM, 1.0f / SettingsHelper.getSelfieFovSwitchValue())
        } else {
            set(ZOOM, 1.0f)
        }
        set(ZOOM_CROP_REGION, SCALAR_CROP_DEFAULT)
        set(ZOOM_CROP_REGION_SLV, SCALAR_CROP_DEFAULT_SLV)
        setupDualCaptureZoom(true, true, true)
    }

    @JvmStatic
    fun setupZoomLimitMaxValue() {
        val videoLimitSwitch = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.LIMIT_VIDEO_ZOOM_6X)

        if (SettingsHelper.isDualCaptureMode()) {
            val arrayList = mutableListOf<CameraType>()
            arrayList.add(getDualCaptureRearMasterCameraType())
            arrayList.add(getDualCaptureRearSlaveCameraType())
            arrayList.add(getDualCaptureFrontCameraType())
            for (cameraType in arrayList) {
                // Unknown types and types without a camera id are skipped, and their limit keys
                // keep their old value.
                if (cameraType == CameraType.UNKNOWN) {
                    continue
                }
                val cameraId : String? = getCameraId(cameraType)
                if (TextUtils.isEmpty(cameraId)) {
                    continue
                }
                var maxDigitalZoom = getCameraCharacteristic(cameraId!!,
                    CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)!!
                if (hasBackZoomBlendingCamera() && isBackTeleCameraType(cameraType) && SettingsHelper.isDualCaptureVideoMode()) {
                    val zoomBlendingSegments: FloatArray =
                        JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments
                    // A tele camera in dual capture video takes its limit from the zoom blending
                    // camera, divided by the third segment entry. For example, 20 / 2 gives 10.
                    // The segments array needs at least three entries.
                    maxDigitalZoom = getCameraCharacteristic(getBackZoomBlendingCamera(),
                        CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)!! / zoomBlendingSegments[2]
                }
                if (videoLimitSwitch && SettingsHelper.isDualCaptureVideoMode()) {
                    maxDigitalZoom = maxDigitalZoom.coerceAtMost(6.0f)
                }
                // Applied after the 6x cap, so low battery always ends at 4 or less.
                if (ZoomHelper.lowBatteryLimitZoom()) {
                    maxDigitalZoom = maxDigitalZoom.coerceAtMost(4.0f)
                }
                set(
                    if (isDualCaptureRearMasterCameraType(cameraType)) DUAL_CAPTURE_REAR_MASTER_ZOOM_LIMIT_MAX
                    else if (isDualCaptureRearSlaveCameraType(cameraType)) DUAL_CAPTURE_REAR_SLAVE_ZOOM_LIMIT_MAX
                    else DUAL_CAPTURE_FRONT_ZOOM_LIMIT_MAX,
                    maxDigitalZoom
                )
            }
        } else {
            var maxDigitalZoom = getCameraCharacteristic(getCurrentCameraId(),
                CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)!!
            // Only the first matching mode cap applies. A video mode with the feature on gets 6
            // even if it is also slow motion.
            if (videoLimitSwitch && (SettingsHelper.isVideoTypeMode(SettingsHelper.getCurrentMode())
                    || SettingsHelper.isSpotColorVideoMode(SettingsHelper.getCurrentMode()))
            ) {
                maxDigitalZoom = maxDigitalZoom.coerceAtMost(6.0f)
            } else if (SettingsHelper.isVideoHDR10Mode() && hasBackTeleCamera()) {
                maxDigitalZoom = maxDigitalZoom.coerceAtMost(6.0f)
            } else if (SettingsHelper.isPortraitVideoMode()) {
                maxDigitalZoom = maxDigitalZoom.coerceAtMost(6.0f)
            } else if (SettingsHelper.isSlowMotionMode()) {
                maxDigitalZoom = maxDigitalZoom.coerceAtMost(2.0f)
            } else if (SettingsHelper.isSuperZoomSupported() && ZoomHelper.isZoomBlendingSupportedPhotoMode()
                && isCurrentZoomBlendingCamera()
            ) {
                val zoomLimit = SettingsHelper.getSuperZoomLevel(getCurrentCameraId())
                if (zoomLimit > 0) {
                    // The super zoom level replaces the hardware maximum rather than capping it,
                    // so it can be above or below it. Zero or less keeps the hardware value.
                    maxDigitalZoom = zoomLimit.toFloat()
                }
            }
            // The low battery cap runs last, so the lowest cap wins: 10 capped to 6 for video,
            // then 4 on low battery, gives 4.
            if (ZoomHelper.lowBatteryLimitZoom()) {
                maxDigitalZoom = maxDigitalZoom.coerceAtMost(4.0f)
            }
            set(ZOOM_LIMIT_MAX, maxDigitalZoom)
        }
    }

    /**
     * True only when the PRC feature is off and the ISO code is one of these lowercase codes. The
     * comparison is case sensitive.
     */
    @JvmStatic
    fun shouldFaceBeautyDefaultAuto(): Boolean {
        if (!AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.FACE_BEAUTY_OFF_FOR_PRC)) {
            val country = ArrayList<String>()
            country.add("cn")
            country.add("hk")
            country.add("mo")
            country.add("tw")
            val country_locale = CountryDetector.getCountryIso(CameraApp.sInstance)
            if (country.contains(country_locale)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun switchCameraInPIPLayout(switchData: Bundle?): Boolean {
        var isSwitchCameraInPIP = false
        if (switchData != null) {
            // The switch case is null when the key is absent, and null matches no case.
            val switchCase = switchData.getSerializable("SWITCH_CASE") as SwitchCase?
            val isInDualCaptureVideoMode =
                SettingsHelper.isDualCaptureVideoMode() && SettingsHelper.isDualCaptureVideoMode(switchData.getInt("SRC_MODE"))
            val isInDualCapturePhotoMode =
                SettingsHelper.isDualCapturePhotoMode() && SettingsHelper.isDualCapturePhotoMode(switchData.getInt("SRC_MODE"))
            // Both the current mode and SRC_MODE must be the same dual capture kind.
            if ((isInDualCaptureVideoMode || isInDualCapturePhotoMode) &&
                (switchCase === SwitchCase.DUAL_CAPTURE_CAMERA_GROUP || switchCase === SwitchCase.DUAL_CAPTURE_ZOOM)
            ) {
                isSwitchCameraInPIP = true
            }
        }
        // True only when the switch qualifies and the layout is PIP.
        return isSwitchCameraInPIP && isDualCapturePIPLayout()
    }

    @JvmStatic
    fun switchInDualCaptureModeByLayoutChange(switchData: Bundle?): Boolean {
        if (switchData == null) {
            return false
        }
        val switchCase = switchData.getSerializable("SWITCH_CASE") as SwitchCase?
        val isInDualCaptureVideoMode =
            SettingsHelper.isDualCaptureVideoMode() && SettingsHelper.isDualCaptureVideoMode(switchData.getInt("SRC_MODE"))
        val isInDualCapturePhotoMode =
            SettingsHelper.isDualCapturePhotoMode() && SettingsHelper.isDualCapturePhotoMode(switchData.getInt("SRC_MODE"))
        // DUAL_CAPTURE_ZOOM counts here and also in switchCameraInPIPLayout.
        if ((isInDualCaptureVideoMode || isInDualCapturePhotoMode) &&
            (switchCase === SwitchCase.DUAL_CAPTURE_LAYOUT || switchCase === SwitchCase.DUAL_CAPTURE_ZOOM)) {
            return true
        }
        return false
    }

    /**
     * A format chosen on one back camera is copied to the other back cameras. Each keeps the same
     * format if it supports it, else takes the first match for that size and upper capture rate.
     */
    @JvmStatic
    fun syncVideoFormat(
        videoFormatSetting: Setting<VideoFormat>,
        cameraType: CameraType,
        videoFormat: VideoFormat,
    ) {
        // Front, macro and depth cameras keep their own formats and are never synced.
        if (SettingsHelper.isFrontCameraType(cameraType)
            || cameraType == CameraType.BACK_MACRO
            || cameraType == CameraType.LOGICAL_DEPTH
            || cameraType == CameraType.LOGICAL_DEPTH_VIDEO) {
            return
        }

        // Just make sure that other cameras support this format
        // if not change the format independently for those cameras to make sure that the
        // all camera list has same set of format
        val cameraTypesList = ArrayList<CameraType>()
        cameraTypesList.add(CameraType.BACK_MAIN)

        if (hasBackZoomBlendingCamera()) {
            cameraTypesList.add(CameraType.ZOOM_BLENDING)
        }

        if (hasBackWideCamera()) {
            cameraTypesList.add(CameraType.BACK_WIDE)
        }
        if (hasBackTeleCamera()) {
            cameraTypesList.add(CameraType.BACK_TELE)
        }
        for (type in cameraTypesList) {
            if (type == cameraType) {
                continue
            }
            val currentSupportedFormats =
                VideoHelper.getFilteredVideoFormats(
                    videoFormatSetting.getSupportedValues(type),
                    listOf(videoFormat.mVideoSize), videoFormat.mVideoCaptureRate.upper.toInt()
                )
            // With no match for size and rate, that camera keeps its stored format.
            if (currentSupportedFormats.size > 0) {
                var newFormat: VideoFormat?
                newFormat = if (!currentSupportedFormats.contains(videoFormat))
                    currentSupportedFormats[0]
                else videoFormat
                // Written through the persist behavior per camera type, not through setValue.
                videoFormatSetting.mPersistBehavior.performWrite(videoFormatSetting, newFormat, type)
            }
        }
    }

    /**
     * Only 1 is remapped, to 2, and only when 1 is unsupported and 2 is supported. Any other
     * unsupported value is returned unchanged for the caller to handle.
     */
    @JvmStatic
    fun translateHdrValue(value: Int, supportValues: List<Int>): Int {
        var newValue: Int? = value
        if (!supportValues.contains(value)) {
            if (value == 1 && supportValues.contains(2)) {
                newValue = 2
            }
        }
        return newValue ?: value
    }

    /**
     * The gesture MCF value goes to 0 at once, and mGestureCaptureRunnable runs 1000 ms later. The
     * runnable must be assigned before this call, or lateinit access throws.
     */
    @JvmStatic
    fun turnOnGestureCaptureDelay() {
        if (JsonConfig.mDeviceConfigHolder.mGestureRemoveDelay) {
            return
        }
        if (get(GESTURE_CAPTURE).mValue
            && SettingsHelper.isAutoGestureCaptureSupported()
            && SettingsHelper.isAutoCaptureSupportedByCurrentMode()
        ) {
            set(MCF_AUTO_CAPTURE_GESTURE, 0)
            CameraApp.sInstance.postDelayed(mGestureCaptureRunnable, 1000)
        }
    }

    /**
     * Skipped on MTK hardware. The smile setting must be both on and enabled.
     */
    @JvmStatic
    fun turnOnSmileCaptureDelay() {
        if (Util.isHardwareMtk()) {
            return
        }
        if (get(AUTO_SMILE_CAPTURE).mValue
            && get(AUTO_SMILE_CAPTURE).mEnabled
            && SettingsHelper.isAutoSmileCaptureSupported()
            && SettingsHelper.isAutoCaptureSupportedByCurrentMode()
            && SettingsHelper.isAutoCaptureSupportedByCurrentCamera()
        ) {
            set(MCF_AUTO_CAPTURE_SMILE, 0)
            // mSmileCaptureRunnable must be assigned before this call, or lateinit access throws.
            CameraApp.sInstance.postDelayed(mSmileCaptureRunnable, 1000)
        }
    }

    @JvmStatic
    fun <T> unregisterChangeListener(key: Key<T>, listener: SettingChangeListener<in T>) {
        val setting = get(key)
        // Listeners are guarded by the setting's own lock, while locked listeners are guarded by
        // their list's lock. setLocked iterates under the list lock, so registration must use the
        // same locks.
        synchronized(setting) { setting.mListeners.remove(listener) }
    }

    @JvmStatic
    fun <T> unregisterLockedChangeListener(key: Key<T>, listener: SettingLockedChangeListener<in T>) {
        val setting = get(key)
        synchronized(setting.mLockedListeners) { setting.mLockedListeners.remove(listener) }
    }

    @JvmStatic
    fun updateCacheTag(lutFile: String) {
        get(CACHE_TAG).setValue(lutFile)
    }

    /**
     * MCF composition mirrors the Boolean as 1 or 0. Both settings use the same path, persisted or
     * live.
     */
    @JvmStatic
    fun updateCompositionValue(value: Boolean, isFromPersist: Boolean) {
        if (isFromPersist) {
            get(SMART_COMPOSITION).setValueFromPersist(value, false)
            // Turn on/off the MCF mode
            get(MCF_COMPOSITION_CAPTURE).setValueFromPersist(
                if (value) 1 else 0, false
            )
        } else {
            get(SMART_COMPOSITION).setValue(value)
            // Turn on/off the MCF mode
            get(MCF_COMPOSITION_CAPTURE).setValue(if (value) 1 else 0)
        }
    }

    /**
     * When the key is HDR10, newValue must be a Boolean or the cast throws.
     */
    @JvmStatic
    fun updateHDR10SwitchCase(key: String, newValue: Any?, switchData: Bundle) {
        if (key == VIDEO_HDR10.mName) {
            // HDR10 toggled
            val switchCase = if (newValue as Boolean) {
                SwitchCase.CONTROL_PANEL_ENTER_HDR10
            } else {
                SwitchCase.CONTROL_PANEL_EXIT_HDR10
            }
            switchData.putSerializable("HDR10_SWITCH_CASE", switchCase)
        } else if (SettingsHelper.isVideoHDR10Mode()) {
            var requireHdr10Exit = false
            if (key == VIDEO_RESOLUTION.mName) {
                val selectedSize = newValue as Size
                // In HDR10 mode, a resolution outside the 4K sizes exits HDR10, unless the FHD
                // feature is on and an FHD size was picked.
                if (!VideoFormat.UHD_4K_SIZES.contains(selectedSize)) {
                    // If FHD is allowed during HDR10 also then check if its selected
                    if (!(AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_HDR10_FHD)
                            && VideoFormat.FHD_SIZES.contains(selectedSize))) {
                        requireHdr10Exit = true
                    }
                }
            } else {
                // Night vision and frame rate changes always exit HDR10. Stabilization exits it
                // only while IHC is on.
                requireHdr10Exit = key == VIDEO_NIGHT_VISION.mName
                        || key == VIDEO_FRAME_RATE.mName
                        || (key == VIDEO_STABILIZATION.mName && SettingsHelper.isVstabIhcOn())
            }

            if (requireHdr10Exit) {
                switchData.putSerializable("HDR10_SWITCH_CASE", SwitchCase.CONTROL_PANEL_EXIT_HDR10)
                set(VIDEO_HDR10, false)
            }
        }
    }

    /**
     * Allowed HDR values must be set before the supported list is taken, and the persisted value
     * read before it is translated. If the result is still unsupported and 0 is allowed, 0 is
     * applied without persisting. If neither holds, the stored value is left as it is.
     */
    @JvmStatic
    fun updateHdrValue(
        key: Key<Int>,
        cameraType: CameraType?,
        isFromActivity: Boolean,
        inPipToFullMode: Boolean,
        isFromLayoutSwitch: Boolean,
    ) {
        val hdr = get(key)
        setHdrAllowedValues(hdr, inPipToFullMode, isFromLayoutSwitch)
        val supported: List<Int> = hdr.getAllowedSupportedValues(cameraType)
        hdr.mPersistBehavior.performRead(hdr)
        var value: Int = translateHdrValue(hdr.mValue, supported)
        var persist = isFromActivity
        if (!supported.contains(value) && supported.contains(0)) {
            persist = false
            value = 0
        }
        if (supported.contains(value)) {
            if (persist) {
                set(key, value, isFromLayoutSwitch)
            } else {
                hdr.setValueFromPersist(value, false)
            }
        }

        // HDR at 1 and flash at 1 are not kept together on the current camera: flash moves to 2 if
        // allowed, else to 0, else stays.
        if (hdr.mValue == 1 && cameraType == getCurrentCameraType()) {
            val flash = FLASH
            if (get(flash).mValue == 1) {
                val supportedFlash: List<Int> = get(flash).getAllowedSupportedValues(cameraType)
                if (supportedFlash.contains(2)) {
                    get(flash).setValue(2)
                } else if (supportedFlash.contains(0)) {
                    get(flash).setValue(0)
                }
            }
        }
    }

    /**
     * Objects.equals makes a null value return early. Torch on means 1 here.
     */
    @JvmStatic
    fun updateHdrWhenTorchOn(value: Int?) {
        if (!Objects.equals(value, 1)) {
            return
        }
        // A front HDR of 1 on the CLI camera, or a back HDR of 1 on the back main camera, drops to
        // 2 together with HDR.
        if (1 == get(HDR_FRONT).mValue
            && isCurrentCliCamera()
        ) {
            get(HDR).setValue(2)
            get(HDR_FRONT).setValue(2)
        }
        if (1 == get(HDR_BACK).mValue
            && isCurrentBackMainCamera()
        ) {
            get(HDR).setValue(2)
            get(HDR_BACK).setValue(2)
        }
    }

    /**
     * Storage 1 is always allowed. Storage 2 is allowed only when a media volume exists.
     */
    @JvmStatic
    fun updateMediaVolumes() {

        val mediaVolume = StorageUtils.getMediaVolume(false)
        val allowedStorageValues = arrayListOf(1)
        if (mediaVolume != null) {
            allowedStorageValues.add(2)
        }
        setAllowedValues(STORAGE, allowedStorageValues)
        val setting = get(STORAGE)
        // read the persisted value
        setting.mPersistBehavior.performRead(setting)
        val supportedAllowedValues = setting.allowedValues
        // A persisted value no longer allowed falls back to the default, if the default is
        // allowed. Otherwise it stays.
        if (!supportedAllowedValues.contains(setting.mValue)) {
            if (supportedAllowedValues.contains(setting.mDefaultValue)) {
                setting.setValueFromPersist(setting.mDefaultValue, false)
            }
        }
    }

    /**
     * A zoom blending camera yields one reproc type per present back camera. A back logical depth
     * camera uses its main physical camera. Anything else yields its own reproc type, or an empty
     * list.
     */
    @JvmStatic
    fun getOfflineReprocCameraTypes(cameraType: CameraType): List<CameraType> {
        if (isZoomBlendingCameraType(cameraType)) {
            val offlineRepoeSourceCameraTypes: MutableList<CameraType> = ArrayList()
            if (hasBackCamera()) {
                offlineRepoeSourceCameraTypes.add(CameraType.BACK_MAIN_REPROC)
            }
            if (hasCamera(CameraType.BACK_WIDE)) {
                offlineRepoeSourceCameraTypes.add(CameraType.BACK_WIDE_REPROC)
            }
            if (hasBackTeleCamera()) {
                offlineRepoeSourceCameraTypes.add(CameraType.BACK_TELE_REPROC)
            }
            return offlineRepoeSourceCameraTypes
        }
        if (isBackLogicalDepthCameraType(cameraType)) {
            val mainPhysicalCameraType = SettingsHelper.getMainPhysicalCameraType(cameraType)
            if (mainPhysicalCameraType != null && mainPhysicalCameraType.hasOfflineReproc()) {
                return listOf(mainPhysicalCameraType.getOfflineReprocCameraType())
            }
        } else {
            if (cameraType.hasOfflineReproc()) {
                return listOf(cameraType.getOfflineReprocCameraType())
            }
        }
        return Collections.emptyList()
    }

    @JvmStatic
    fun getStreamConfigurationMap(cameraType: CameraType): StreamConfigurationMap? {
        return getCameraCharacteristic(
            cameraType,
            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
        )
    }

    @JvmStatic
    fun <T> setSupportedValues(
        cameraType: CameraType, key: Key<T>, supportValues: List<T>?
    ) {
        // Throws rather than silently ignoring an unknown key.
        val setting = get(key)
            ?: throw RuntimeException("No setting found matching:$key")
        setting.setSupportedValues(cameraType, supportValues)
    }

    @JvmStatic
    fun getCharacteristics(cameraType: CameraType): CameraCharacteristics? {
        return getCharacteristics(getCameraId(cameraType))
    }

    @JvmStatic
    fun <T> setLocked(key: Key<T>, locked: Boolean) {
        val setting = get(key)
        if (setting != null && setting.mLocked != locked) {
            setting.mLocked = locked
            // Listeners run only on a real change. Setting the same locked state again notifies
            // nobody.
            synchronized(setting.mLockedListeners) {
                for (listener in setting.mLockedListeners) {
                    listener.onLockedChange(setting)
                }
            }
        }
    }

    /**
     * Sizes keep the order of the supported values. The first size of each aspect ratio decides
     * whether that ratio is offered.
     */
    @JvmStatic
    fun setupPictureAllowedValues(
        allSizes: Setting<Size>,
        cameraType: CameraType,
        isCliSwitch: Boolean,
    ) {
        /* Get allowed resolutions and aspect ratios for picture */
        val sizes: LinkedHashSet<Size> = LinkedHashSet()
        val aspects: LinkedHashSet<PreviewSize.AspectRatio> = LinkedHashSet()

        /* Get all allowed picture sizes and aspect ratios */
        val pictureResolutions = get(PICTURE_SIZE)
        val groupAspectRatios = ArrayList<PreviewSize.AspectRatio>()

        for (size in pictureResolutions.getSupportedValues(cameraType)) {
            // On CLI displays skip sizes whose CLI aspect ratio doesn't match the switch,
            // and sizes of an aspect ratio already taken when switching to the CLI camera
            if (SettingsHelper.hasCliDisplay()
                    && (isCliSwitch xor SizeUtility.isCliAspectRatio(size, cameraType)
                        || (isCliSwitch && SizeUtility.hasAspectRatio(groupAspectRatios, size))
                    )) {
                continue
            }
            // On a CLI switch no ratios are collected, so ASPECT_RATIO gets an empty allowed list.
            if (!isCliSwitch && !SizeUtility.hasAspectRatio(groupAspectRatios, size)) {
                aspects.add(PreviewSize.getSupportedAspectRatio(size))
            }
            sizes.add(size)
            // Recorded after the checks above, so those checks only see ratios of earlier sizes.
            groupAspectRatios.add(PreviewSize.getSupportedAspectRatio(size))

            val previewSize = PreviewSize(size)
            val isSquare = PreviewSize.isAspectRatio(previewSize, PreviewSize.AspectRatio.SQUARE)
            var iconRes = com.motorola.camera3.R.drawable.ic_ratio_1x1
            var textRes = 0
            var isSupported = true

            if (isSquare) {
                // The label depends on the current camera type, not on the cameraType argument.
                textRes = if (SettingsHelper.isCliStandardAspectRatioSupported(getCurrentCameraType())) {
                    com.motorola.camera3.R.string.picture_aspect_ratio_square_1x1
                } else {
                    com.motorola.camera3.R.string.picture_aspect_ratio_square
                }
            } else if (PreviewSize.hasAspectRatio(
                    PreviewSize.getPreviewSizesForAspect(
                        PreviewSize.AspectRatioType.STANDARD
                    ), previewSize.getAspectRatio()
                )
            ) {
                if (SettingsHelper.isCliStandardAspectRatioSupported(getCurrentCameraType())) {
                    iconRes = com.motorola.camera3.R.drawable.ic_ratio_3x4
                    textRes = com.motorola.camera3.R.string.picture_aspect_ratio_3x4
                } else {
                    iconRes = com.motorola.camera3.R.drawable.ic_ratio_4x3
                    textRes = com.motorola.camera3.R.string.picture_aspect_ratio_standard
                }
            } else {
                // Sizes of other ratios stay allowed but get no icon or text entry.
                isSupported = false
            }

            if (isSupported) {
                allSizes.mSettingDialogTitleRes = com.motorola.camera3.R.string.setting_control_panel_aspect_ratio
                allSizes.addValueToAndroidIconEntry(size, iconRes)
                allSizes.addValueToResourceEntry(size, textRes)
            }
        }

        // Set allowed resolutions
        setAllowedValues(getKey(allSizes.mKey) as Key<Size>, ArrayList(sizes))

        // Set allowed aspect ratios
        setAllowedValues(ASPECT_RATIO, ArrayList(aspects))
    }

    @JvmStatic
    fun<T> getCameraCharacteristic(cameraType: CameraType, key: CameraCharacteristics.Key<T>): T? {
        return getCameraCharacteristic(getCameraId(cameraType), key)
    }

    @JvmStatic
    fun <T> getCameraCharacteristic(cameraId: String?, key: CustomKeyHelper.CaptureResultKey): T? {
        return key.getValue(getCharacteristics(cameraId), cameraId) as T?
    }

    @JvmStatic
    fun <T> getCameraCharacteristic(key: CameraCharacteristics.Key<T>): T? {
        return getCameraCharacteristic(getCurrentCameraId(), key)
    }

    @JvmStatic
    fun <T> getCameraCharacteristic(key: CustomKeyHelper.CaptureResultKey): T? {
        return getCameraCharacteristic<T>(getCurrentCameraId(), key)
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> set(key: Key<T>, value: T) {
        // Throws when the key has no registered setting. The cast to Setting<Any?> lets each
        // branch store its own type; every branch casts value back to the type its key carries, so
        // a value of the wrong type throws ClassCastException.
        val setting = get(key) as Setting<Any?>? ?: throw RuntimeException("No setting found matching:$key")

        // Keys are compared with ==, and only the first matching branch runs. Keys without a
        // branch fall through to the final else and are stored unchanged.
        if (MODE == key) {
            if (Util.KPI_DEBUG) Log.d(TAG, "set mode to: $value")
            setting.setValue(value)
        } else if (AE_COMPENSATION == key) {
            val level = value as Int
            // A missing range or out-of-range level only logs and keeps the old value. For
            // example, with a range of [-12,12], 13 is rejected.
            val range = getCameraCharacteristic(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)
            if (range != null && range.contains(level)) {
                setting.setValue(level)
            } else {
                Log.w(TAG, "Exposure compensation value is out of range or not supported")
            }
        } else if (ROI_WEIGHT == key) {
            val weight = value as Int
            val maxRegionsAe = getCameraCharacteristic(CameraCharacteristics.CONTROL_MAX_REGIONS_AE)!!.toInt()
            // Requires at least one AE region. For example, 1000 is stored and 1001 is rejected.
            if (maxRegionsAe > 0 && weight >= 0 && 1000 >= weight) {
                setting.setValue(weight)
            } else {
                Log.w(TAG, "ROI weight value is out of range or not supported")
            }
        } else if (ROI == key) {
            setting.setValue(value as Array<MeteringRectangle>?)
        } else if (FLASH == key) {
            val flashMode = value as Int
            // The old mode is read before overwriting, since the motion photo step below tests for
            // the 0 to 2 transition.
            val previousFlashMode = setting.mValue as Int
            setting.setValue(flashMode)

            val cameraType: CameraType = getCurrentCameraType()
            // Rear main or wide propagates only the HW flash; a front camera propagates both HW
            // and SW flash; any other type propagates neither.
            if (cameraType == CameraType.BACK_MAIN || isBackWideCameraType(cameraType)) {
                // set HW flash based on requested flash mode; hw flash will also
                // reflect the user requested flashMode only in case of rear camera
                propagateFlash(HW_FLASH, cameraType, flashMode)
            } else if (SettingsHelper.isFrontCameraType(cameraType)) {
                // front camera
                propagateFlash(HW_FLASH, cameraType, flashMode)
                propagateFlash(SW_FLASH, cameraType, flashMode)
            }

            val hdr = get(HDR).mValue as Int

            // Flash modes 1 and 3 push HDR and both auto-capture settings off value 1, to 2 if
            // supported, else to 0, else leave them. Motion photo is forced to 0 regardless of
            // supported values.
            if (flashMode == 1 || flashMode == 3) {
                if (1 == hdr) {
                    val hdrList = get(HDR).getSupportedValues(cameraType)
                    if (hdrList.contains(2)) {
                        set(HDR, 2)
                    } else if (hdrList.contains(0)) {
                        set(HDR, 0)
                    }
                }
                get(MOTION_PHOTOS).setValue(0)

                val autoCaptureSmile = get(MCF_AUTO_CAPTURE_SMILE).mValue as Int
                if (1 == autoCaptureSmile) {
                    val autoCaptureSmileSupportedSettings = get(MCF_AUTO_CAPTURE_SMILE).getSupportedValues(getCurrentCameraType())
                    if (autoCaptureSmileSupportedSettings.contains(2)) {
                        set(MCF_AUTO_CAPTURE_SMILE, 2)
                    } else if (autoCaptureSmileSupportedSettings.contains(0)) {
                        set(MCF_AUTO_CAPTURE_SMILE, 0)
                    }
                }

                val autoCaptureGesture = get(MCF_AUTO_CAPTURE_GESTURE).mValue as Int
                if (1 == autoCaptureGesture) {
                    val autoCaptureGestureSupportedSettings = get(MCF_AUTO_CAPTURE_GESTURE).getSupportedValues(getCurrentCameraType())
                    if (autoCaptureGestureSupportedSettings.contains(2)) {
                        set(MCF_AUTO_CAPTURE_GESTURE, 2)
                    } else if (autoCaptureGestureSupportedSettings.contains(0)) {
                        set(MCF_AUTO_CAPTURE_GESTURE, 0)
                    }
                }
            } else {
                // flash going from 0 to 2 moves motion photo from 1 to 2; otherwise it is re-applied as is
                val motionPhotoNewState =
                    if (previousFlashMode == 0 && flashMode == 2 &&
                        1 == get(MOTION_PHOTOS).mValue as Int) {
                        2
                    } else {
                        get(MOTION_PHOTOS).mValue as Int
                    }

                // The flag here is false, while a direct MOTION_PHOTOS set passes true.
                handleMotionPhoto(
                    get(MOTION_PHOTOS), motionPhotoNewState, false)
            }
        } else if (SELECTIVE_COLOR == key) {
            val selectiveColor = value as Boolean
            setting.setValue(selectiveColor)
            if (selectiveColor) {
                val hdr = get(HDR).mValue as Int
                if (1 == hdr) {
                    val hdrList = get(HDR).getSupportedValues(getCurrentCameraType())
                    if (hdrList.contains(2)) {
                        set(HDR, 2)
                    } else if (hdrList.contains(0)) {
                        set(HDR, 0)
                    }
                }
            }
        } else if (SELECTIVE_COLOR_THRESHOLD == key) {
            // selective color threshold is capped at 600
            var threshold: Int = value as Int
            // For example, 750 is stored as 600. There is no lower bound.
            if (threshold > 600) {
                threshold = 600
            }
            setting.setValue(threshold)
        } else if (FILE_FORMAT == key) {
            val fileFormat = value as Int
            setting.setValue(fileFormat)
            // Only a non-zero format realigns the aspect ratio to the picture size, and a size
            // with zero height is skipped.
            if (fileFormat != 0) {
                val pictureSize = get(PICTURE_SIZE).mValue as Size?
                if (pictureSize != null && pictureSize.height != 0) {
                    // keep the aspect ratio consistent with picture size
                    get(ASPECT_RATIO).setValueFromPersist(
                        PreviewSize.getSupportedAspectRatio(
                            pictureSize), false)
                }
            }
        } else if (PICTURE_SIZE_REAR == key) {
            val size = value as Size
            val rearCameraType: CameraType = getRearCameraType()
            // The size is persisted twice, under the plain key and scoped to the rear camera type,
            // before the in-memory value changes.
            setting.mPersistBehavior.performWrite(
                setting, size)
            setting.mPersistBehavior.performWrite(
                setting, size, rearCameraType)
            setting.setValue(size)
        } else if (PICTURE_SIZE_FRONT == key) {
            val size = value as Size
            val frontCameraType: CameraType = getFrontCameraType()
            // This is persisted the same way as the rear size, scoped to the front camera type.
            setting.mPersistBehavior.performWrite(
                setting, size)
            setting.mPersistBehavior.performWrite(
                setting, size, frontCameraType)
            setting.setValue(size)
        } else if (PICTURE_SIZE == key) {
            handlePictureSize(setting as Setting<Size>, value as Size)
        } else if (ASPECT_RATIO == key) {
            val aspectRatio = value as PreviewSize.AspectRatio
            val cameraType: CameraType = getCurrentCameraType()
            val cameraId = getCameraId(cameraType)
            var suppPhotoSizes: List<Size?> = getAllowedSupportedPictureSizesForAspect(aspectRatio)
            // If no picture size fits this aspect ratio while RAW is active, the format drops to
            // 0, the aspect and picture-size allowed values are rebuilt, and the list is read
            // again. If it is still empty, the aspect ratio is stored but the picture size does
            // not change.
            if (suppPhotoSizes.isEmpty()) {
                if (SettingsHelper.isFileFormatRaw()) {
                    // Leave RAW when it has no picture size for this aspect ratio
                    set(FILE_FORMAT, 0, false)
                    setupAspectRatioValues(cameraType)
                    setupPictureAllowedValues(false)
                    suppPhotoSizes = getAllowedSupportedPictureSizesForAspect(aspectRatio)
                }
            }
            setting.setValue(aspectRatio)

            var newPictureSize: Size? = null
            // This path runs only when the QCFA binning area is at least the current picture area
            // and neither high-MP remosaic nor high-res photo mode is on. It takes the first size,
            // in list order, whose area fits within the binning area. For example, with binning
            // 4000x3000 (12,000,000), 8000x6000 is skipped and 4000x3000 is taken. If none fits,
            // the picture size is left unchanged, and a null entry in the list throws on !!.
            if (SettingsHelper.isQcfaSupported(cameraId)
                && SizeUtility.getArea(SettingsHelper.getQcfaBinningSize(cameraId))
                >= SizeUtility.getArea(get(PICTURE_SIZE).mValue as Size?)
                && !SettingsHelper.isHighMPRemosaicFamilyMode()
                && !SettingsHelper.isHighResInPhotoModeEnabled()) {
                // pick the first size not larger than the qcfa binning size
                val qcfaSize: Size = SettingsHelper.getQcfaBinningSize(cameraId)
                for (supportedSize in suppPhotoSizes) {
                    if (SizeUtility.getArea(qcfaSize) >= (supportedSize!!.getWidth()
                            * supportedSize.getHeight())) {
                        newPictureSize = supportedSize
                        break
                    }
                }
            } else if (!suppPhotoSizes.isEmpty()) {
                // Without the QCFA path, the first allowed size for the aspect ratio is used.
                newPictureSize = suppPhotoSizes[0]
            }
            if (newPictureSize != null) {
                handlePictureSize(get(PICTURE_SIZE), newPictureSize)
                consistZoomBlendingWithMain(get(PICTURE_SIZE), cameraType, newPictureSize)
            }
        } else if (QUICK_DRAW == key) {
            val quickDraw = value as Boolean
            var success = false
            val context = CameraApp.sInstance
            // Type 1 is tried before type 2. The stored value changes only when enabling reports
            // success.
            if (QuickLaunch.supports(context, 1)) {
                success = QuickLaunch.enable(context, 1,
                                             quickDraw)
            } else if (QuickLaunch.supports(context, 2)) {
                success = QuickLaunch.enable(context, 2,
                                             quickDraw)
            }

            if (success) {
                setting.setValue(quickDraw)
            }
        } else if (MOTION_PHOTOS == key) {
            handleMotionPhoto(setting as Setting<Int>, value as Int, true)
        } else if (MCF_AUTO_CAPTURE_SMILE == key) {
            val autoCaptureSmile = value as Int
            setting.setValue(autoCaptureSmile)
            if (1 == autoCaptureSmile) {
                // reset flash and HDR when smile auto capture is turned on
                if ((1 == get(FLASH).mValue as Int || 3 == get(FLASH).mValue as Int)
                    && get(FLASH).getSupportedValues(getCurrentCameraType()).contains(0)) {
                    set(FLASH, 0)
                }
                if (1 == get(HDR).mValue as Int
                    && get(HDR).getSupportedValues(getCurrentCameraType()).contains(0)) {
                    set(HDR, 0)
                }
            }
        } else if (MCF_AUTO_CAPTURE_GESTURE == key) {
            val autoCaptureGesture = value as Int
            setting.setValue(autoCaptureGesture)
            if (1 == autoCaptureGesture) {
                // reset flash and HDR when gesture auto capture is turned on
                if ((1 == get(FLASH).mValue as Int || 3 == get(FLASH).mValue as Int)
                    && get(FLASH).getSupportedValues(getCurrentCameraType()).contains(0)) {
                    set(FLASH, 0)
                }
                if (1 == get(HDR).mValue as Int
                    && get(HDR).getSupportedValues(getCurrentCameraType()).contains(0)) {
                    set(HDR, 0)
                }
            }
        } else if (AI_SCENE_DETECTION == key) {
            val enable = value as Boolean
            setting.setValue(enable)
            if (enable) {
                // Enabling turns on every adjustment type; disabling leaves them as they are.
                for (aiSceneAdjustmentType in AI_SCENE_ADJUSTMENT_TYPES) {
                    set(aiSceneAdjustmentType, true)
                }
            }
        } else if (QUICK_CAPTURE_CAMERA_FACING == key) {
            val camFacing = value as Int
            var success = false
            val context: Context = CameraApp.sInstance
            if (SettingsHelper.isQuickDrawCamFacingSupported()) {
                // The stored facing changes only when the secure write succeeds. Any exception
                // from the write counts as a failure and is logged.
                try {
                    success = try {
                        MotorolaSettings.Secure.putInt(context.contentResolver,
                            "quick_capture_default_camera", camFacing)
                    } catch (e: Exception) {
                        Log.e("MotorolaSettingsSecure", e.message, e)
                        false
                    }
                    if (!success) {
                        Log.e("QuickLaunch", "Cannot set quick_capture_default_camera to $camFacing")
                    }
                } catch (e: SecurityException) {
                    Log.e("QuickLaunch", "Cannot set quick_capture_default_camera to $camFacing", e)
                }
            }
            if (success) {
                setting.setValue(camFacing)
            }
        } else if (DUAL_SCREEN_PREVIEW_MODE == key) {
            val dualMode: Int = value as Int
            // Preview mode and animation exclude each other. A non-zero mode turns animation off,
            // and animation on resets the mode to 0, but only with a CLI display.
            if (dualMode != 0) {
                set(DUAL_SCREEN_ANIMATION, false)
            }
            setting.setValue(dualMode)
        } else if (DUAL_SCREEN_ANIMATION == key) {
            val dualAnimation: Boolean = value as Boolean
            if (SettingsHelper.hasCliDisplay() && dualAnimation) {
                set(DUAL_SCREEN_PREVIEW_MODE, 0)
            }
            setting.setValue(dualAnimation)
        } else if (HDR_FRONT == key || HDR_BACK == key || HDR == key) {
            set(key, value, false)
        } else if (MICROPHONE == key) {
            setting.setValue(value as Int)
            // Only 0 and 1 are mirrored to EXTERNAL_MICROPHONE; other values leave it as is.
            if (setting.mValue as Int == 1 || setting.mValue as Int == 0) {
                set(EXTERNAL_MICROPHONE, setting.mValue as Int)
            }
        } else if (AUTO_SMILE_CAPTURE == key) {
            val autoSmileCapture = value as Boolean
            // true maps to 2 and false to 0. The MCF value is forced to 0 unless both the current
            // mode and camera support auto capture. Both are written with setValue, so the flash
            // and HDR reset of the MCF_AUTO_CAPTURE_SMILE branch does not run.
            val mcfOnOffValue = if (autoSmileCapture) 2 else 0
            get(AUTO_SMILE_CAPTURE).setValue(autoSmileCapture)
            val autoCaptureSmileState: Int = if (SettingsHelper.isAutoCaptureSupportedByCurrentMode()
                && SettingsHelper.isAutoCaptureSupportedByCurrentCamera()
            ) mcfOnOffValue else 0
            get(MCF_AUTO_CAPTURE_SMILE).setValue(autoCaptureSmileState)
        } else if (GESTURE_CAPTURE == key) {
            val gestureCapture = value as Boolean
            // true maps to 2 and false to 0, forced to 0 when the current mode lacks gesture
            // capture. Written with setValue, so the flash and HDR reset does not run.
            val mcfOnOffValue = if (gestureCapture) 2 else 0
            get(GESTURE_CAPTURE).setValue(gestureCapture)
            val autoCaptureGestureState: Int = if (SettingsHelper.isGestureCaptureSupportedByCurrentMode()) mcfOnOffValue else 0
            get(MCF_AUTO_CAPTURE_GESTURE).setValue(autoCaptureGestureState)
        } else if (VIDEO_SIZE == key || VIDEO_SLOW_MO_SIZE == key) {
            handleVideoSize(setting as Setting<VideoFormat>, value as VideoFormat, false)
        } else if (VIDEO_ASPECT_RATIO == key || VIDEO_SLOW_MO_ASPECT_RATIO == key) {
            val aspectRatio = value as PreviewSize.AspectRatio
            // The slow-mo aspect ratio drives the slow-mo video size setting; the normal aspect
            // ratio drives the normal one.
            val videoSetting = getVideoSizeSetting(
                setting == get(VIDEO_SLOW_MO_ASPECT_RATIO))

            // change aspect requires change video format
            setting.setValue(aspectRatio)
            val supportedValues: List<VideoFormat> = videoSetting.getAllowedSupportedValues(getCurrentCameraType())
            var currentVideoFormat: VideoFormat = videoSetting.mValue as VideoFormat

            var tmpVideoFormat = currentVideoFormat
            val videoSizes = VideoHelper.ALLOWED_VIDEO_SIZES
            var currentVideoSize = currentVideoFormat.mVideoSize
            var currentVideoFrameRateUpper = currentVideoFormat.mVideoCaptureRate.upper
            var matched = false

            // same resolution, frame rate and aspect ratio first
            for (format in supportedValues) {
                val videoSize = format.mVideoSize
                val videoFrameRateUpper = format.mVideoCaptureRate.upper
                val aspectRatioOfSupportedSize = SizeUtility.getAspectRatio(videoSize)
                if (VideoHelper.isSameResolution(currentVideoSize, videoSize)
                    && currentVideoFrameRateUpper == videoFrameRateUpper
                    && SizeUtility.isSameAspectRatio(
                        aspectRatio.aspectRatio, aspectRatioOfSupportedSize)) {
                    tmpVideoFormat = format
                    matched = true
                    break
                }
            }

            // otherwise same resolution and aspect ratio at any frame rate
            if (!matched) {
                for (videoSize in supportedValues) {
                    val aspectRatioOfSupportedSize = SizeUtility.getAspectRatio(videoSize.mVideoSize)
                    if (VideoHelper.isSameResolution(currentVideoSize, videoSize.mVideoSize)
                        && SizeUtility.isSameAspectRatio(
                            aspectRatio.aspectRatio, aspectRatioOfSupportedSize)) {
                        tmpVideoFormat = videoSize
                        break
                    }
                }
            }
            currentVideoFormat = tmpVideoFormat
            handleVideoSize(videoSetting, currentVideoFormat, false)
        } else if (VIDEO_NIGHT_VISION == key) {
            handleVideoNightVision(setting as Setting<Int>, value as Int)
        } else if (VIDEO_RESOLUTION == key || VIDEO_SLOW_MO_RESOLUTION == key) {
            handleVideoResolution(setting as Setting<Size>, value as Size)
        } else if (VIDEO_FRAME_RATE == key || VIDEO_SLOW_MO_FRAME_RATE == key) {
            handleVideoFrameRate(setting as Setting<Int>, value as Int)
        } else if (VIDEO_STABILIZATION == key) {
            val videoStabilization = value as Int
            val videoStabilizationOld = setting.mValue as Int
            setting.setValueFromPersist(videoStabilization, false)
            // Leaving mode 2 resets zoom to BACK_MAIN's minimum real zoom and moves the physical
            // camera back to BACK_MAIN.
            if (videoStabilizationOld == 2 && videoStabilization != 2) {
                // change back to back main if turned Off IHC
                val previousCameraType = CameraType.BACK_MAIN
                ZoomHelper.updateZoomToSettings(
                    ZoomHelper.getMinRealZoomX(previousCameraType), previousCameraType)
                set(BACK_PHYSICAL_TYPE, previousCameraType)
            } else if (videoStabilization == 1) {
                val videoSize = get(VIDEO_SIZE).mValue as VideoFormat
                val videoSizes = get(VIDEO_SIZE).getAllowedSupportedValues(getCurrentCameraType()).toMutableList()
                // When the wide sensor is limited to 30 fps but zoom blending supports 60, the
                // candidate formats come from BACK_MAIN instead of the current camera.
                if (SettingsHelper.isSensorOnly30FpsAndZoomBlendingSupport60Fps(
                        CameraType.BACK_WIDE, false)) {
                    val backMainSupportedValues = get(VIDEO_SIZE).getAllowedSupportedValues(CameraType.BACK_MAIN)
                    videoSizes.clear()
                    videoSizes.addAll(backMainSupportedValues)
                }

                // check max resolution supported by vstab
                val maxResolutionVstab = getCameraCharacteristic<IntArray>(CustomKeyHelper.CONTROL_VSTAB_AVAILABLE_MAX_RESOLUTION_KEY)
                var targetVideoSize = videoSize.mVideoSize
                // The vstab limit applies only when the characteristic holds two non-zero entries.
                // For example, with a max of 1920x1080 and a current size of 3840x2160, the target
                // becomes 1920x1080, or else the first allowed size of the same aspect ratio whose
                // width is at most 1920.
                if (maxResolutionVstab != null && maxResolutionVstab.size == 2 && maxResolutionVstab[0] != 0 && maxResolutionVstab[1] != 0) {
                    if (videoSize.mVideoSize.width > maxResolutionVstab[0]
                        || videoSize.mVideoSize.height > maxResolutionVstab[1]) {
                        val maxSize = Size(maxResolutionVstab[0], maxResolutionVstab[1])
                        targetVideoSize = maxSize // fallback to maxSize

                        // otherwise take the first narrower size with the same aspect ratio
                        val allowedVideoSizes = VideoHelper.ALLOWED_VIDEO_SIZES
                        val validValues = get(VIDEO_SIZE).getAllowedSupportedValues(getCurrentCameraType()) as List<VideoFormat>
                        if (!(validValues as List<*>).contains(maxSize)) {
                            for (validValue in validValues) {
                                if (validValue.mVideoSize.width <= maxSize.width
                                    && SizeUtility.isSameAspectRatio(
                                        validValue.mVideoSize, videoSize.mVideoSize)) {
                                    targetVideoSize = validValue.mVideoSize
                                    break
                                }
                            }
                        }
                    }
                }

                // check max fps supported by vstab
                val maxFpsVstab = getCameraCharacteristic<Int>(CustomKeyHelper.CONTROL_VSTAB_AVAILABLE_MAX_FPS_KEY)
                var targetVideoFrameRate = videoSize.mVideoCaptureRate
                // When the current upper frame rate exceeds the vstab maximum, the first candidate
                // whose upper rate is 30 supplies the range. For example, 60 with a max of 30
                // becomes 30. With no such candidate, the rate is kept.
                if (maxFpsVstab != null && maxFpsVstab.toInt() != 0) {
                    if (videoSize.mVideoCaptureRate.upper.toInt() > maxFpsVstab.toInt()) {
                        for (format in videoSizes) {
                            if (format.mVideoCaptureRate.upper.toInt() == 30) {
                                targetVideoFrameRate = format.mVideoCaptureRate
                                break
                            }
                        }
                    }
                }
                var targetVideoFormat = VideoFormat(targetVideoSize, targetVideoFrameRate, false)
                targetVideoFormat.mIsHevcSupported = (SettingsHelper.isHevcSupported(
                    targetVideoFormat,
                    CameraType.BACK_MAIN))
                        || SettingsHelper.isHevcSupported(
                    targetVideoFormat, getCurrentCameraType())
                // If the built format is not a candidate, the first candidate with the same size
                // and an upper rate of 30 replaces it. Otherwise the built format is used.
                if (videoSizes.contains(targetVideoFormat).not()) {
                    for (format in videoSizes) {
                        if (format.mVideoSize == targetVideoSize
                            && format.mVideoCaptureRate.upper.toInt() == 30) {
                            // use a supported 30 fps format of that size instead
                            targetVideoFormat = format
                            break
                        }
                    }
                }
                targetVideoFormat.mIsHevcSupported = SettingsHelper.isHevcSupported(
                    targetVideoFormat, getCurrentCameraType())
                handleVideoSize(get(VIDEO_SIZE), targetVideoFormat, false)
            } else if (videoStabilization == 2) {
                // Mode 2 shows a 3000 ms toast and applies FHD 30 fps from BACK_WIDE if that
                // format exists. It moves to BACK_WIDE, turns off night vision and auto tracking,
                // and resets zoom to the wide minimum.
                val toastBuilder = ToastUIComponent.ToastFeatureBuilder(R.string.toast_vstab_ihc_on)
                toastBuilder.duration(3000)
                Notifier.sNotifier.postNotify(
                    Notifier.TYPE.SHOW_TOAST,
                    toastBuilder.build()
                )
                val videoSize = get(VIDEO_SIZE).getSupportedValues(CameraType.BACK_WIDE)
                    .stream().filter{ size: VideoFormat -> (size.mVideoSize == VideoFormat.FHD)
                            && (size.mVideoCaptureRate.upper.toInt() == 30)}.findFirst()
                if (videoSize.isPresent) {
                    handleVideoSize(get(VIDEO_SIZE), videoSize.get(), false)
                }
                if (CameraType.BACK_WIDE != get(BACK_PHYSICAL_TYPE).mValue) {
                    set(BACK_PHYSICAL_TYPE, CameraType.BACK_WIDE)
                }
                val vstabIHCTypeSetting = get(VSTAB_IHC_TYPE)
                // Orientation 0 or 180 gives IHC type 1, any other gives 0. The result also
                // becomes the setting's default.
                val ihcType = if (OrientationEvent.mCurrentOrientation == 0 || OrientationEvent.mCurrentOrientation == 180) {
                    1
                } else {
                    0
                }
                vstabIHCTypeSetting.mDefaultValue = ihcType
                vstabIHCTypeSetting.setValue(ihcType)
                val videoNightVisionSetting = get(VIDEO_NIGHT_VISION)
                val autoTrackSetting = get(AUTO_FOCUS_TRACKING)
                if (videoNightVisionSetting.mValue as Int == 1) {
                    handleVideoNightVision(videoNightVisionSetting, 0)
                }
                if (autoTrackSetting.mValue as Boolean) {
                    autoTrackSetting.setValue(false)
                }
                ZoomHelper.updateZoomToSettings(ZoomHelper.getMinRealZoomX(CameraType.BACK_WIDE), CameraType.BACK_WIDE)
            }
        } else if (CAPTURE_TAP_ANYWHERE == key) {
            val capTapAnywhere = value as Boolean
            setting.setValue(capTapAnywhere)
            // Tap-anywhere on sets capture action 0 and turns off focus tracking; off sets capture
            // action 1.
            val capAction = if (capTapAnywhere) 0 else 1
            set(CAPTURE_ACTION, capAction)
            if (capTapAnywhere) {
                set(AUTO_FOCUS_TRACKING, false)
            }
        } else if (SMART_COMPOSITION == key) {
            updateCompositionValue(value as Boolean, false)
        } else if (SUPER_SLOW_MOTION_ENABLE == key) {
            handleSuperSlowMotion(value as Boolean, true)
        } else if (GEO_LOCATION_EULA == key) {
            setting.setValue(value)
            // false forces location state off. true turns it on only when ALLOW is already true;
            // otherwise the state is untouched.
            if (!(value as Boolean)) {
                get(GEO_LOCATION_STATE).setValue(false)
            } else if (get(GEO_LOCATION_ALLOW).mValue as Boolean) {
                get(GEO_LOCATION_STATE).setValue(true)
            }
        } else if (HEVC == key) {
            val hevcEnable = value as Boolean
            setting.setValue(hevcEnable)
            val currentCameraType = getCurrentCameraType()
            var currentVideoFormat = get(VIDEO_SIZE).mValue as VideoFormat
            val supportedSize: List<Size?> = get(VIDEO_RESOLUTION).getAllowedSupportedValues(currentCameraType)
            if (hevcEnable) {
                // This runs only when the current format lacks HEVC and 4K is an allowed
                // resolution. It looks for a 4K-width format with the same aspect ratio and upper
                // rate; if there is none, the current format is re-applied. Disabling HEVC changes
                // only the HEVC value.
                if (!currentVideoFormat.mIsHevcSupported && supportedSize.contains(VideoFormat.UHD_4K)) {
                    val supportedValues: List<VideoFormat> = get(VIDEO_SIZE).getAllowedSupportedValues(currentCameraType)
                    for (format in supportedValues) {
                        if (format.mVideoSize.width == VideoFormat.UHD_4K.width) {
                            if (SizeUtility.isSameAspectRatio(format, currentVideoFormat)
                                && format.mVideoCaptureRate.upper == currentVideoFormat.mVideoCaptureRate.upper
                            ) {
                                currentVideoFormat = format
                                break
                            }
                        }
                    }
                    if (SettingsHelper.isFaceBeautyVideoMode()) {
                        val videoArea = SizeUtility.getArea(currentVideoFormat.mVideoSize)
                        val codecVideoArea = SizeUtility.getArea(SettingsHelper.getCodecVideoSize())
                        // In face beauty video mode, beauty is turned off when the chosen video
                        // area exceeds the codec video area.
                        if (videoArea > codecVideoArea) {
                            get(FACE_BEAUTY).setValue(0)
                        }
                    }
                    handleVideoSize(get(VIDEO_SIZE), currentVideoFormat, false)
                }
            }
        } else if (VIDEO_HDR10 == key) {
            val videoHDR10 = value as Boolean
            setting.setValue(videoHDR10)
            val videoSize = get(VIDEO_SIZE)
            // HDR10 on forces HEVC on. Stabilization becomes 0 when HDR10 with VSTB is
            // unsupported, or 1 when IHC is on. The initial format is chosen from the BACK_MAIN
            // list, and night vision is turned off.
            if (videoHDR10) {
                get(HEVC).setValueFromPersist(true, false)
                if (!SettingsHelper.isVideoHDR10OrHDR10PlusWithVSTBSupported()) {
                    get(VIDEO_STABILIZATION).setValueFromPersist(0, false)
                } else if (SettingsHelper.isVstabIhcOn()) {
                    get(VIDEO_STABILIZATION).setValueFromPersist(1, false)
                }
                val supportedSizes: List<VideoFormat> = videoSize.getSupportedValues(CameraType.BACK_MAIN)
                val newFormat: VideoFormat = getHDR10InitialVideoFormat(videoSize.mValue as VideoFormat, supportedSizes)
                handleVideoSize(videoSize, newFormat, true)
                if (SettingsHelper.isVideoNightVisionOn()) {
                    handleVideoNightVision(get(VIDEO_NIGHT_VISION), 0)
                }
            } else {
                // restore the persisted video size
                if (!SettingsHelper.isVideoNightVisionOn() && !SettingsHelper.isVstabIhcOn()) {
                    val formerFormat = videoSize.mPersistBehavior.mPersistedValue as VideoFormat?
                    if (formerFormat != null && formerFormat != VideoFormat.EMPTY) {
                        handleVideoSize(videoSize, formerFormat, true)
                    }
                }
            }
        } else if (AUTO_FOCUS_TRACKING == key) {
            val autoTrack = value as Boolean
            setting.setValue(autoTrack)
            // Auto tracking turns off HDR10, video portrait, night vision and tap-anywhere.
            // Turning tap-anywhere off does not touch tracking, so no loop follows.
            if (autoTrack) {
                set(VIDEO_HDR10, false)
                set(VIDEO_PORTRAIT, false)
                set(VIDEO_NIGHT_VISION, 0)
                set(CAPTURE_TAP_ANYWHERE, false)
                if (SettingsHelper.isVstabIhcOn()) {
                    // leave IHC stabilization
                    get(VIDEO_STABILIZATION).setValueFromPersist(1, false)
                }
                val size = get(VIDEO_RESOLUTION).mValue as Size?
                val fps = get(VIDEO_FRAME_RATE).mValue as Int
                // 4K or FHD at 30 fps is kept as is. Otherwise it picks, among the FHD formats on
                // BACK_MAIN with the same aspect ratio, those whose upper rate is 30 and lower
                // rate is not 30, and takes the one with the highest lower bound. For example,
                // [15,30] and [24,30] yield [24,30]. The fallback is FHD at FPS_DEFAULT, and the
                // result goes through the VIDEO_SIZE branch.
                if ((VideoFormat.UHD_4K_SIZES.contains(size) || VideoFormat.FHD_SIZES.contains(size))
                    && (fps == 30)) {
                    // do not need change video size
                } else {
                    // set to 1080P 30FPS
                    var newFormat: VideoFormat? = null
                    val availableFormats: List<VideoFormat> = get(VIDEO_SIZE).getSupportedValues(CameraType.BACK_MAIN)
                    for (format in availableFormats) {
                        if (VideoFormat.FHD_SIZES.contains(format.mVideoSize)
                            && SizeUtility.isSameAspectRatio(size, format.mVideoSize)) {
                            if ((format.mVideoCaptureRate.upper == 30)
                                && (format.mVideoCaptureRate.lower != 30)) {
                                if ((newFormat == null)
                                    || (format.mVideoCaptureRate.lower > newFormat.mVideoCaptureRate.lower)) {
                                    newFormat = format
                                }
                            }
                        }
                    }
                    if (newFormat == null) {
                        newFormat = VideoFormat(VideoFormat.FHD, VideoFormat.FPS_DEFAULT, false)
                    }
                    set(VIDEO_SIZE, newFormat!!)
                }
            }
        } else if (RTBOKEH_LEVEL == key) {
            val rtbokehLevel: Int = (value as Int)
            setting.setValue(rtbokehLevel)
            val isPortraitLensSupported = SettingsHelper.TRUE_BYTE
            // With a portrait lens, the level is also copied to the current focal segment's bokeh
            // key. If there is no such key, only this setting changes.
            if (JsonConfig.mDeviceConfigHolder.mPortraitLens) {
                val focalSegment = get(
                    PORTRAIT_LENS_FOCAL_SEGMENT).mValue as Int
                val bokehLevelKey = getPortraitLensBokehLevelKey(focalSegment)
                if (bokehLevelKey != null) {
                    get(bokehLevelKey).setValue(rtbokehLevel)
                }
            }
        } else if (PREVIEW_SIZE == key) {
            handlePreviewSize(setting as Setting<Size>, value as Size)
        } else if (PREVIEW_SIZE_DEBUG_ENABLE == key) {
            handlePreviewSizeDebug(setting as Setting<Boolean>, value as Boolean)
        } else {
            // Stored unchanged, with no dependent settings updated.
            setting.setValue(value)
        }
    }

        /**
         * An empty list means no key is exempted.
         */
        @JvmStatic
        fun cleanUpLocked() = cleanUpLockedBut(emptyList())

        @JvmStatic
        fun getBackMainCamera() = getCameraId(CameraType.BACK_MAIN)

        @JvmStatic
        fun getBackTeleCamera() = getCameraId(CameraType.BACK_TELE)

        @JvmStatic
        fun getBackZoomBlendingCamera() = getCameraId(CameraType.ZOOM_BLENDING)

        /**
         * Falls back to the camera id when no sensor name is found, so this returns null only when
         * both are null.
         */
        @JvmStatic
        fun getCameraSensorName(cameraId: String?): String? {
            return getCameraCharacteristic(cameraId, CustomKeyHelper.SENSOR_INFO_NAME_KEY) ?: cameraId
        }

        /**
         * These getters recompute on every read, so they follow the current camera type.
         */
        @JvmStatic
        fun getCurrentCameraId() = getCameraId(getCurrentCameraType())

        @JvmStatic
        fun getCurrentCharacteristics() = getCharacteristics(getCurrentCameraType())

        @JvmStatic
        fun getCurrentMcfSensorName(isCli: Boolean): String {
            return getMcfSensorName(getCurrentCameraType(), isCli)
        }

        @JvmStatic
        fun getCurrentSlaveCameraId() = getCameraId(getCurrentSlaveCameraType())

        @JvmStatic
        fun getDualCaptureFrontCameraId() = getCameraId(getDualCaptureFrontCameraType())

        @JvmStatic
        fun getDualCaptureRearMasterCameraId() = getCameraId(getDualCaptureRearMasterCameraType())

        @JvmStatic
        fun getDualCaptureRearSlaveCameraId() = getCameraId(getDualCaptureRearSlaveCameraType())

        @JvmStatic
        fun getFrontMainCamera() = getCameraId(CameraType.FRONT_MAIN)

        @JvmStatic
        fun getJpegPictureSizes(type: CameraType) = getOutputSizes(type, ImageFormat.JPEG)

        @JvmStatic
        fun getVideoSizeSetting(isSlow: Boolean): Setting<VideoFormat> = 
            get(if (isSlow) VIDEO_SLOW_MO_SIZE else VIDEO_SIZE)

        @JvmStatic
        fun hasBackCamera() = hasCamera(CameraType.BACK_MAIN)
        
        @JvmStatic
        fun hasBackLogicalDepth3xCamera() = 
            hasCamera(CameraType.LOGICAL_DEPTH3X)

        @JvmStatic
        fun hasBackLogicalDepthCamera() = 
            hasCamera(CameraType.LOGICAL_DEPTH)

        @JvmStatic
        fun hasBackLogicalDepthSecondaryCamera() = 
            hasCamera(CameraType.LOGICAL_DEPTH_SECONDARY)
            
        @JvmStatic
        fun hasBackLogicalDepthVideoCamera() = 
            hasCamera(CameraType.LOGICAL_DEPTH_VIDEO)

        @JvmStatic
        fun hasBackMacroCamera() = hasCamera(CameraType.BACK_MACRO)

        @JvmStatic
        fun hasBackSlaveCamera() = hasCamera(CameraType.BACK_SLAVE)

        @JvmStatic
        fun hasBackTeleCamera() = hasCamera(CameraType.BACK_TELE)

        @JvmStatic
        fun hasBackZoomBlendingCamera() = hasCamera(CameraType.ZOOM_BLENDING)

        @JvmStatic
        fun hasCliCamera() = hasCamera(CameraType.CLI_MAIN)

        @JvmStatic
        fun hasCliUwCamera() = hasCamera(CameraType.CLI_WIDE)

        @JvmStatic
        fun hasFrontCamera() = hasCamera(CameraType.FRONT_MAIN)

        @JvmStatic
        fun hasFrontUwCamera() = hasCamera(CameraType.FRONT_WIDE)

        /**
         * False when the facing setting allows no values at all.
         */
        @JvmStatic
        fun isAnyCameraFacingAllowed() = 
            !get(CAMERA_FACING).allowedValues.isEmpty()

        @JvmStatic
        fun isBackMainCameraType(type: CameraType?) = type == CameraType.BACK_MAIN

        /**
         * Only these four depth types count; any other type, including LOGICAL_DEPTH_VIDEO or
         * null, gives false.
         */
        @JvmStatic
        fun isBackLogicalDepthCameraType(cameraType: CameraType?) = 
            cameraType === CameraType.LOGICAL_DEPTH || 
            cameraType === CameraType.LOGICAL_DEPTH_SECONDARY || 
            cameraType === CameraType.LOGICAL_DEPTH1X || 
            cameraType === CameraType.LOGICAL_DEPTH3X

        @JvmStatic
        fun isBackTeleCameraType(type: CameraType?) = type == CameraType.BACK_TELE

        @JvmStatic
        fun isBackWideCameraType(type: CameraType?): Boolean {
            return type == CameraType.BACK_WIDE
        }

        /**
         * False on devices without a CLI camera, even when the type itself is CLI_MAIN or
         * CLI_WIDE.
         */
        @JvmStatic
        fun isCliCameraType(type: CameraType?) = hasCliCamera() && (type == CameraType.CLI_MAIN || type == CameraType.CLI_WIDE)

        @JvmStatic
        fun isCurrentBackMacroCamera() = hasBackMacroCamera() && getCurrentCameraType() == CameraType.BACK_MACRO

        @JvmStatic
        fun isCurrentBackMainCamera() = hasBackCamera() && getCurrentCameraType() == CameraType.BACK_MAIN

        @JvmStatic
        fun isCurrentBackWideCamera(): Boolean {
            return hasBackWideCamera() && isBackWideCameraType(getCurrentCameraType())
        }

        @JvmStatic
        fun isCurrentCliCamera() = isCliCameraType(getCurrentCameraType())

        @JvmStatic
        fun isCurrentFrontMainCamera() = hasFrontCamera() && isFrontMainCameraType(getCurrentCameraType())

        /**
         * Group type 1 means RF and 2 means RR; layout 0 means PIP and 1 means SS.
         */
        @JvmStatic
        fun isDualCaptureCameraGroupRF() = 
            (getDualCaptureCameraGroupType() == 1)

        @JvmStatic
        fun isDualCaptureCameraGroupRR() = 
            isDualCaptureCameraGroupRR(getDualCaptureCameraGroupType())

        @JvmStatic
        fun isDualCaptureCameraGroupRR(type: Int) = 
            (type == 2)

        @JvmStatic
        fun isDualCaptureMSPreview() = getDualCapturePreviewType() == 1

        @JvmStatic
        fun isDualCapturePIPLayout() = getDualCaptureLayoutType() == 0

        @JvmStatic
        fun isDualCaptureRearMasterCameraType(type: CameraType?) = 
            type == getDualCaptureRearMasterCameraType()

        @JvmStatic
        fun isDualCaptureRearSlaveCameraType(type: CameraType?) = 
            type == getDualCaptureRearSlaveCameraType()

        @JvmStatic
        fun isDualCaptureSSLayout() = (getDualCaptureLayoutType() == 1)

        @JvmStatic
        fun isFrontMainCameraType(type: CameraType?) = type == CameraType.FRONT_MAIN

        @JvmStatic
        fun isZoomBlendingCameraType(cameraType: CameraType?) : Boolean {
            return cameraType === CameraType.ZOOM_BLENDING
        }

        @JvmStatic
        fun <contentType> setUnlocked(key: Key<contentType>) {
            setLocked(key, null, false)
        }

    /**
     * Puts the MCF auto capture value back once the delay that turnOnSmileCaptureDelay and
     * turnOnGestureCaptureDelay start has passed: 2 while the matching user setting
     * (AUTO_SMILE_CAPTURE or GESTURE_CAPTURE) is on, 0 otherwise, as setupAutoCapture maps them.
     * A value the current camera does not allow is left alone.
     */
    private fun restoreMcfOptions(key: Key<Int>) {
        val userSetting = if (key == MCF_AUTO_CAPTURE_SMILE) AUTO_SMILE_CAPTURE else GESTURE_CAPTURE
        val value = if (get(userSetting).mValue == true) 2 else 0
        if (get(key).getAllowedSupportedValues(getCurrentCameraType()).contains(value)) {
            set(key, value)
        }
    }

    /**
     * Locks or unlocks the setting like setLocked and marks the lock as permanent, so the control
     * bar and the control panel show it locked. A null value keeps the current one when locking
     * and reloads the stored one when unlocking.
     */
    @JvmStatic
    fun <T> setPermanentLocked(key: Key<T>, value: T?, locked: Boolean) {
        val setting = get(key)
        setting.mIsPermanentLock = locked
        setting.setLocked(value, locked)
    }

    @JvmStatic
    fun <T> setPermanentLocked(key: Key<T>, locked: Boolean) {
        setPermanentLocked(key, null, locked)
    }

    /**
     * Ends a permanent lock and reloads the stored value when the current camera allows it.
     */
    @JvmStatic
    fun <T> setPermanentUnlocked(key: Key<T>) {
        setPermanentLocked(key, null, false)
    }

    /**
     * The camera type mapped to a camera id, in CameraType order, or defaultType when no type
     * maps to it.
     */
    @JvmStatic
    fun getCameraType(cameraId: String?, defaultType: CameraType?): CameraType? {
        if (cameraId != null) {
            for ((type, id) in mCameraMap) {
                if (cameraId == id) {
                    return type
                }
            }
        }
        return defaultType
    }

    @JvmStatic
    fun getCameraType(cameraId: String?): CameraType {
        return getCameraType(cameraId, CameraType.UNKNOWN)!!
    }

    @JvmStatic
    fun hasBackUltraWideCamera(): Boolean {
        return hasCamera(CameraType.BACK_WIDE)
    }

    @JvmStatic
    fun hasCliZoomBlendingCamera(): Boolean {
        return hasCamera(CameraType.CLI_ZOOM_BLENDING)
    }

    @JvmStatic
    fun isCurrentBackTeleCamera(): Boolean {
        return hasBackTeleCamera() && isBackTeleCameraType(getCurrentCameraType())
    }

    /**
     * Every setting key, as a list the debug settings screens filter and hand to their pages.
     */
    @JvmStatic
    fun getKeysList(): List<Key<*>> {
        return ArrayList(getKeys())
    }

    /**
     * The video formats the CLI display offers for a camera type: the normal allowed formats
     * that the CLI display can record, so none above the codec video size.
     */
    @JvmStatic
    fun getCliVideoAllowedFormats(cameraType: CameraType): List<VideoFormat> {
        val codecVideoArea = SizeUtility.getArea(SettingsHelper.getCodecVideoSize())
        val allowedVideoFormats = ArrayList<VideoFormat>()
        for (videoFormat in getNormalVideoAllowedFormats(cameraType)) {
            if (SizeUtility.getArea(videoFormat.mVideoSize) <= codecVideoArea) {
                allowedVideoFormats.add(videoFormat)
            }
        }
        return allowedVideoFormats
    }

    /**
     * The size the CLI display's codec records: the preview cut to the aspect ratio of the CLI
     * display, short side first like PreviewSize.scale, with even sides. The preview size is
     * kept when the CLI display size is not known.
     */
    @JvmStatic
    fun getCLICodecVideoSize(context: Context, previewSize: PreviewSize): PreviewSize {
        val cliSize = PreviewSize(DisplayMetricsHelper.getDisplayRealSize(context, true))
        if (!PreviewSize.isValid(cliSize) || !PreviewSize.isValid(previewSize)) {
            return previewSize
        }
        val cliRatio = cliSize.getAspectRatio()
        var min = previewSize.getMin()
        var max = previewSize.getMax()
        if (max.toFloat() / min > cliRatio) {
            max = Math.round(min * cliRatio)
        } else {
            min = Math.round(max / cliRatio)
        }
        return PreviewSize(min and 1.inv(), max and 1.inv())
    }

    /**
     * The largest picture size of the current aspect ratio, leaving out the QCFA high
     * resolution sizes unless allowHighResolution is true. Null when the aspect ratio has no
     * size.
     */
    @JvmStatic
    fun getStandardPictureSizeForCurrentAspect(allowHighResolution: Boolean): Size? {
        val aspectRatio = get(ASPECT_RATIO).mValue as PreviewSize.AspectRatio
        val highResolutionSizes = SettingsHelper.getQcfaHighResolutionSizes(getCurrentCameraId())
        for (size in getAllowedSupportedPictureSizesForAspect(aspectRatio)) {
            if (allowHighResolution || highResolutionSizes == null || !highResolutionSizes.contains(size)) {
                return size
            }
        }
        return null
    }

    /**
     * Puts VIDEO_STABILIZATION back to the value stored for the current camera when the camera
     * allows it, so a value another feature forced for the session returns to the user's choice.
     * While the facing switches, the stored value is read only once the new sensor is open.
     */
    @JvmStatic
    fun restoreVstabPersistValue(facingSwitching: Boolean, sensorOpened: Boolean) {
        if (facingSwitching && !sensorOpened) {
            return
        }
        val setting = get(VIDEO_STABILIZATION)
        val cameraType = getCurrentCameraType()
        val persistValue = setting.mPersistBehavior.load(setting, cameraType, setting.mValue)
        if (setting.getAllowedSupportedValues(cameraType).contains(persistValue)) {
            setting.setValueFromPersist(persistValue, false)
        }
    }

    /**
     * Fills mAvailableCaptureRequestKeys: for each camera id, the capture request keys the camera
     * reports, by name. The MCF request builder looks its metadata keys up here.
     */
    @JvmStatic
    fun setupAvailableCaptureRequestKeys() {
        synchronized(mLock) {
            mAvailableCaptureRequestKeys.clear()
            for ((cameraId, characteristics) in mCameraCharacteristicsMap) {
                val keys = HashMap<String, CaptureRequest.Key<*>>()
                for (key in characteristics.availableCaptureRequestKeys) {
                    keys[key.name] = key
                }
                mAvailableCaptureRequestKeys[cameraId] = keys
            }
        }
    }

    /**
     * Sets what the external (CLI) display may show in the mode: the camera preview (1) when the
     * mode and the camera allow a dual screen preview, the camera cartoon (2) in the modes with
     * dual screen support on a rear camera, and off (0) always. A value that is no longer allowed
     * falls back to off; fromInit reads the stored value first. DUAL_SCREEN_ANIMATION follows the
     * cartoon, and the preview mode is off unless the preview is shown. With forceUpdate the value
     * is written again even when it stays, so its listeners run.
     */
    @JvmStatic
    fun setupDualScreenMode(mode: Int, isBackInterfaceSupported: Boolean, fromInit: Boolean, forceUpdate: Boolean) {
        val cameraType = getCurrentCameraType()
        val dualScreenSupported = SettingsHelper.isDualScreenSupported(isBackInterfaceSupported)
        val allowedValues = ArrayList<Int>()
        if (dualScreenSupported && SettingsHelper.isDualScreenPreviewAllowed(mode, cameraType)) {
            allowedValues.add(1)
        }
        if (dualScreenSupported && !SettingsHelper.isFrontCameraType(cameraType)
            && (SettingsHelper.isDualScreenSupportedMode(mode) || SettingsHelper.isDualScreenSupportedVideoMode(mode))
        ) {
            allowedValues.add(2)
        }
        allowedValues.add(0)
        setAllowedValues(DUAL_SCREEN_MODE, allowedValues)

        val dualScreenMode = get(DUAL_SCREEN_MODE)
        if (fromInit) {
            dualScreenMode.mPersistBehavior.performRead(dualScreenMode)
        }
        val value = if (allowedValues.contains(dualScreenMode.mValue)) dualScreenMode.mValue as Int else 0
        if (forceUpdate || value != dualScreenMode.mValue) {
            dualScreenMode.setValueFromPersist(value, forceUpdate)
        }
        if (value != 1) {
            get(DUAL_SCREEN_PREVIEW_MODE).setValueFromPersist(0, false)
        }
        get(DUAL_SCREEN_ANIMATION).setValueFromPersist(value == 2, false)
    }

    class LazyLoader {
        /**
         * The SettingsManager object itself; callers read the camera state through it.
         */
        companion object {
            @JvmField
            val INSTANCE = SettingsManager
        }
    }

    class Key<T> : Serializable {

        @JvmField
        val mName: String

        @JvmField
        val mType: Class<T>

        // The name is taken from a string resource.
        constructor(nameId: Int, classType: Class<*>?) : this(CameraApp.sInstance.getString(nameId), classType)

        constructor(name: String, classType: Class<*>?) {
            mName = name
            mType = classType as Class<T>
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // Only an exact Key is equal; subclasses never match. Both name and type must agree,
            // so keys with the same name but different classes stay distinct.
            if (other == null || Key::class.java != other.javaClass) {
                return false
            }
            val key = other as Key<*>
            return mName == key.mName && mType == key.mType
        }

        override fun hashCode(): Int {
            // Combines the same two fields that equals compares, keeping equal keys in the same
            // hash bucket.
            return mName.hashCode() * 31 + mType.hashCode()
        }

        override fun toString(): String {
            return "SettingsManager.Key{mName:$mName, mType:$mType}"
        }
    }

    @Keep
    enum class PhysicalRole(private val mPhysicalRoleString: String) {
        MAIN("main"),
        AUX("aux");

        companion object {

            @JvmStatic
            fun fromString(physicalRoleString: String?): PhysicalRole? {
                for (physicalRole in values()) {
                    // Matching ignores case; null or unknown strings give null.
                    if (physicalRole.mPhysicalRoleString.equals(physicalRoleString, true)) {
                        return physicalRole
                    }
                }
                return null
            }
        }
    }
}
