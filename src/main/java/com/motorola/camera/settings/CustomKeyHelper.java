/*
 * Declares vendor camera2 metadata tags as static CaptureResultKey constants, each holding a tag
 * name and a value type. Each key can read its value from camera characteristics, capture results,
 * requests and request builders, and can set it on a builder. All three factories here just
 * construct a CaptureResultKey, so the factory a constant uses does not limit where it can be
 * used. Each key gets an integer id at construction, and equals and hashCode use only that id, so
 * keys act as entries in the per-camera maps of mKeyExistsMap. Every accessor checks that shared
 * map first: an entry of false makes it return null or false without touching the camera. When a
 * lookup or set throws IllegalArgumentException, the accessor records false for that camera,
 * provided the camera has a map. The last static block runs after every other key exists and fills
 * the META_DATA_* fields declared near the end according to the hardware vendor.
 */
package com.motorola.camera.settings;

import com.motorola.camera.Util;

import java.util.HashMap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import java.util.Map;

/**
 * This class provides access to a set of camera meta data keys that require customization for each camera hardware
 * vendor (mtk, qcom, etc).
 */
public abstract class CustomKeyHelper {

    /**
     * Per-camera cache of key state: a camera id maps to a key-to-Boolean map. The accessors in
     * this class only read the outer map, and store false in an inner map when a lookup throws. A
     * camera id with no entry gets no caching at all, and isKeySupported returns false for it
     * outright.
     */
    public static final HashMap<String, Map<CustomKeyWrapper, Boolean>> mKeyExistsMap = new HashMap<>();

    ////////////////////
    // Common Keys    //
    ////////////////////
    public static final CaptureResultKey SENSOR_INFO_NAME_KEY =
            getCharacteristicKey(String.class, "com.lenovo.moto.sensor.info.name");

    /**
     * Byte-typed, like most flag keys below. getValue hands back a boxed Byte or null. Unboxing
     * the result straight into a byte throws NullPointerException when the camera lacks the tag or
     * the cache marks it missing.
     */
    public static final CaptureResultKey SENSOR_INFO_QUAD_PIXEL_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.sensor.info.quad_pixel");

    /**
     * Shares the sensor.info prefix with the two keys above but has its own id. A failed lookup of
     * one is therefore cached without affecting the others.
     */
    public static final CaptureResultKey SENSOR_INFO_MULTI_PIXEL_TYPE_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.sensor.info.pixel_type");

    ////////////////////
    // Qcom Keys      //
    ////////////////////

    public static final CaptureResultKey QCFA_DIMENSION_KEY =
            getCharacteristicKey(int[].class, "org.codeaurora.qcamera3.quadra_cfa.qcfa_dimension");

    /**
     * Integer-typed. A second is_qcfa_sensor tag, under the com.lenovo.moto.quadra_cfa prefix, is
     * built in the static block further down and kept in no field.
     */
    public static final CaptureResultKey QCFA_SENSOR_KEY =
            getCharacteristicKey(Integer.class, "org.codeaurora.qcamera3.quadra_cfa.is_qcfa_sensor");

    /**
     * int[]-typed keys come back as a primitive int array of whatever length the camera reports.
     * Nothing in this class checks that length, so callers that index into the array have to check
     * it themselves.
     */
    public static final CaptureResultKey QCFA_BINNING_SIZE_KEY =
            getCharacteristicKey(int[].class, "com.lenovo.moto.staticinfo.binning_size");

    /**
     * Integer-typed. Binding the generic getValue to another type still compiles because the cast
     * is unchecked; the mismatch only shows up as ClassCastException where the caller uses the
     * value.
     */
    public static final CaptureResultKey QCFA_VENDOR_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.staticinfo.sensor_vendor");

    /**
     * Same tag suffix as QCFA_V2_HIGH_RESOLUTION_SIZES_KEY further down, but under the staticinfo
     * prefix. This class does not relate the two or fall back from one to the other.
     */
    public static final CaptureResultKey QCFA_HIGH_RESOLUTION_SIZES_KEY =
            getCharacteristicKey(int[].class, "com.lenovo.moto.staticinfo.high_resolution_sizes");

    /**
     * Counterpart of QCFA_DIMENSION_KEY under a com.lenovo.moto prefix, with the same int[] type.
     * Callers choose which one to read; nothing here tries both.
     */
    public static final CaptureResultKey QCFA_V2_DIMENSION_KEY =
            getCharacteristicKey(int[].class, "com.lenovo.moto.quadra_cfa.qcfa_dimension");

    static {
        // The key built here is discarded, yet building it still takes the next id from
        // CustomKeyWrapper.mIdGenerator. Every key declared after it therefore gets an id one
        // higher; within this class ids only feed equals and hashCode.
        getCharacteristicKey(Integer.class, "com.lenovo.moto.quadra_cfa.is_qcfa_sensor");
    }

    /**
     * Integer rather than Byte. A read yields a boxed Integer, and Integer.equals returns false
     * for any Byte argument, so comparisons must use the matching type.
     */
    public static final CaptureResultKey QCFA_V2_HW_REMOSAIC_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.quadra_cfa.is_remosaic_by_hw");

    /**
     * int[] sizes, read raw; any pairing of width and height inside the array is up to the caller.
     */
    public static final CaptureResultKey QCFA_V2_MAX_INPUT_OUTPUT_SIZE_KEY =
            getCharacteristicKey(int[].class, "com.lenovo.moto.quadra_cfa.max_yuv_input_output_size");

    public static final CaptureResultKey QCFA_V2_HIGH_RESOLUTION_SIZES_KEY =
            getCharacteristicKey(int[].class, "com.lenovo.moto.quadra_cfa.high_resolution_sizes");

    /**
     * isKeySupported only tests whether this Byte is non-null, not what it holds. A stored zero
     * therefore still makes the key count as supported.
     */
    public static final CaptureResultKey QCFA_IS_REMOSAIC_YUV_OUTPUT_SUPPORTED_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.quadra_cfa.is_remosaic_yuv_output_supported");

    public static final CaptureResultKey QCFA_PHOTO_MODE_HIGH_RES_SIZES_KEY =
            getCharacteristicKey(int[].class, "com.lenovo.moto.quadra_cfa.photo_mode_high_resolution_sizes");

    /**
     * Byte flag; as with the other flags, a missing tag and a cached failure both surface as null,
     * and the two cannot be told apart from the return value.
     */
    public static final CaptureResultKey QCFA_SMOOTH_SMART_HIGH_RES_SWITCH_SUPPORTED_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.quadra_cfa.is_smooth_smart_high_res_supported");

    /**
     * Two separate int[] staticinfo keys, this one and SNAPSHOT_UPSCALE_SIZES_KEY. Each has its
     * own cache entry per camera.
     */
    public static final CaptureResultKey PHOTO_UPSCALE_SIZES_KEY =
            getCharacteristicKey(int[].class, "com.lenovo.moto.staticinfo.photo_upscale_size");

    public static final CaptureResultKey SNAPSHOT_UPSCALE_SIZES_KEY =
            getCharacteristicKey(int[].class, "com.lenovo.moto.staticinfo.snapshot_upscale_size");

    /**
     * Uses the org.codeaurora namespace, while the three action keys after it use com.lenovo.moto.
     * The prefix goes into the tag name unchanged, so a camera that exposes only one namespace
     * yields no value for keys in the other.
     */
    public static final CaptureResultKey META_DATA_MONO_ONLY_KEY =
            getCharacteristicKey(Byte.class, "org.codeaurora.qcamera3.sensor_meta_data.is_mono_only");

    public static final CaptureResultKey META_DATA_ACTION_VIDEO_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.sensor_meta_data.is_video_action");
    
    public static final CaptureResultKey META_DATA_ACTION_WIDE_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.sensor_meta_data.is_ultrawide_action");
    
    public static final CaptureResultKey META_DATA_ACTION_TELE_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.sensor_meta_data.is_tele_action");

    static {
        // Both keys built in this block are discarded: one Byte-typed, one String-typed. Together
        // they take two ids from the counter.
        getCharacteristicKey(Byte.class, "com.lenovo.moto.sensor_meta_data.is_macro_action");

        //For logical scene judgement
        getCharacteristicKey(String.class, "com.lenovo.moto.sensor_meta_data.logical_scene");
    }

    /**
     * Static-info zsl_crop. The Byte key CONTROL_ZSL_CROP_KEY further down uses the control prefix
     * and is a different tag.
     */
    public static final CaptureResultKey ZSL_CROP_SUPPORTED_LEVEL_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.zsl_crop");

    public static final CaptureResultKey CONTROL_VSTAB_AVAILABLE_MAX_RESOLUTION_KEY =
            getCharacteristicKey(int[].class, "com.lenovo.moto.control.vstab_available_max_res");

    /**
     * Integer-typed, unlike the int[] resolution key above. The two are read separately and never
     * combined here.
     */
    public static final CaptureResultKey CONTROL_VSTAB_AVAILABLE_MAX_FPS_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.vstab_available_max_fps");

    public static final CaptureResultKey CONTROL_VSTAB_STOP_DETECTION_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.vstab_stop_detection");

    public static final CaptureResultKey CONTROL_VSTAB_SMART_EIS_SUPPORT_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.vstab_smarteis_support");

    /**
     * Byte-typed, although its staticinfo neighbours after it include byte[] blobs; the declared
     * type alone decides what the framework Key is built with.
     */
    public static final CaptureResultKey CONTROL_EIS_VSTOP_KPI_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.eis_vstop_kpi");

    static {
        // The three keys in this block are built and dropped, taking three ids. Two are
        // byte[]-typed and would be returned as raw byte arrays if read through a key of the same
        // name and type.
        getCharacteristicKey(byte[].class, "com.lenovo.moto.staticinfo.xtalk_data_blob");

        getCharacteristicKey(byte[].class, "com.lenovo.moto.staticinfo.dpc_data_blob");

        getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.depth_reprocess_fix");
    }

    /**
     * The only long[]-typed key here; getValue returns a primitive long array.
     */
    public static final CaptureResultKey SENSOR_INFO_EXPOSURE_TIME_RANGE_KEY =
            getCharacteristicKey(long[].class, "com.lenovo.moto.sensor.info.exposureTimeRange");

    /**
     * int[]-typed; the length and layout of the returned array are whatever the camera reports.
     */
    public static final CaptureResultKey SENSOR_EXTRA_FPS_RANGE_KEY =
            getCharacteristicKey(int[].class, "com.lenovo.moto.sensor.info.fps_range");

    public static final CaptureResultKey ABORT_CAPTURE_BEFORE_CLOSE_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.abortcapture.enable");

    ////////////////////
    // MTK Keys       //
    ////////////////////
    public static final CaptureResultKey CS_KEY_AVAILABLE_MODES_KEY =
            getCharacteristicKey(int[].class, "com.mediatek.cshotfeature.availableCShotModes");
    /**
     * int[]-typed, while the com.mediatek trigger key
     * MTK_CONTROL_CAPTURE_EARLY_NOTIFICATION_TRIGGER_KEY further down is Integer-typed. They have
     * different tag names and separate cache entries.
     */
    public static final CaptureResultKey P2_KEY_SUPPORT_MODES_KEY =
            getCharacteristicKey(int[].class, "com.mediatek.control.capture.early.notification.support");
    /**
     * Sits under the MTK heading yet uses the com.lenovo.moto.envinfo prefix. The headings group
     * fields for the reader only and do not change how a key behaves.
     */
    public static final CaptureResultKey QC_MFNR_SUPPORT_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.envinfo.isMfnrEnabled");


    public static final CaptureResultKey MTK_MFNR_AVAILABLE_MODES_KEY =
            getCharacteristicKey(int[].class, "com.mediatek.mfnrfeature.availablemfbmodes");

    /**
     * byte[]-typed, like MTK_CONTROL_CAPTURE_ZSL_MODE_KEY and MOT_CONTROL_CAPTURE_ZSL_MODE_KEY
     * further down; each of the three has its own tag name.
     */
    public static final CaptureResultKey MTK_CONTROL_CAPTURE_AVAILABLE_ZSL_MODES_KEY =
            getCharacteristicKey(byte[].class, "com.mediatek.control.capture.available.zsl.modes");

    public static final CaptureResultKey MAX_PREVIEW_SIZE =
            getCharacteristicKey(int[].class, "com.lenovo.moto.staticinfo.max_preview_size");

    /**
     * Float-typed; a read returns a boxed Float or null.
     */
    public static final CaptureResultKey SUPER_ZOOM_LEVEL =
            getCharacteristicKey(Float.class, "com.lenovo.moto.staticinfo.superZoomLevel");

    static {
        // Built and dropped, taking one id. A caller wanting this tag needs its own key with the
        // same name and type.
        getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.video_sat_60fps");
    }

    public static final CaptureResultKey VIDEO_SAT_4K30FPS_SUPPORT_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.video_sat_4k30fps_support");

    public static final CaptureResultKey POPUP_EARLY_ENABLE_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.popup.early_enable");

    public static final CaptureResultKey AUTO_RAW_NV_SUPPORTED_SE_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.support_raw_nv_se");

    public static final CaptureResultKey AUTO_RAW_NV_SUPPORTED_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.support_auto_raw_nv");

    public static final CaptureResultKey TF_RAW_SR_SUPPORTED_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.support_tf_raw_sr");

    /**
     * int[] under the org.quic namespace; the caller interprets the array's elements.
     */
    public static final CaptureResultKey AI_CAMERA_SUPPORTED_KEY =
            getCharacteristicKey(int[].class, "org.quic.camera.capabilities.supportedAICameraModes");

    public static final CaptureResultKey QCFA_IS_SINGLE_SESSION_SUPPORTED_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.quadra_cfa.is_single_session_supported");

    public static final CaptureResultKey QCFA_IS_FOUR_STREAMS_SUPPORTED_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.quadra_cfa.is_four_stream_session_supported");

    public static final CaptureResultKey QCFA_EARLIER_RELEASE_SHUTTER_EVENT_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.quadra_cfa.is_delay_shutter_event");

    public static final CaptureResultKey QCFA_IS_SW_HW_SENSOR_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.quadra_cfa.is_sw_hw_qcfa_sensor");

    public static final CaptureResultKey QCFA_KEEP_PREVIEW_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.quadra_cfa.enable_keep_remosaic_preview");

    public static final CaptureResultKey SAT_FALLBACK_SUPPORTED_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.SATFallback.isSupported");

    /**
     * The table and its size are read through separate keys. Nothing in this class relates the
     * Integer size to the int[] length, so a caller combining them has to compare the two itself.
     */
    public static final CaptureResultKey VIDEO_CONFIGURATIONS_INFO_KEY =
            getCharacteristicKey(int[].class, "org.quic.camera2.VideoConfigurations.info.VideoConfigurationsTable");

    public static final CaptureResultKey VIDEO_CONFIGURATIONS_TABLE_SIZE_KEY =
            getCharacteristicKey(Integer.class, "org.quic.camera2.VideoConfigurations.info.VideoConfigurationsTableSize");

    public static final CaptureResultKey VIDEO_MIRROR_SUPPORT_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.video_mirror_support");

    public static final CaptureResultKey VIDEO_NIGHT_VISION_LIMIT_VSTAB_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.VideoNVwithoutVstab");

    /**
     * Integer-typed capability tag in the platformCapabilities namespace.
     * VIDEO_NIGHT_VISION_JIGAN_SESSION_PARAM_KEY, with the same suffix under sessionParameters, is
     * a distinct key.
     */
    public static final CaptureResultKey VIDEO_NIGHT_VISION_JIGAN_SUPPORT_KEY =
            getCharacteristicKey(Integer.class, "org.codeaurora.qcamera3.platformCapabilities.EnableRAWSVQ");

    public static final CaptureResultKey VIDEO_NIGHT_VISION_JIGAN_MAX_FPS_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.rawsvq_available_max_fps");

    public static final CaptureResultKey VIDEO_NIGHT_VISION_JIGAN_4K_SUPPORT_KEY =
            getCharacteristicKey(Integer.class, "org.codeaurora.qcamera3.platformCapabilities.Support4KRAWSVQ");

    public static final CaptureResultKey VIDEO_NIGHT_VISION_VIULL_SUPPORT_KEY =
            getCharacteristicKey(Integer.class, "org.codeaurora.qcamera3.platformCapabilities.EnableVIULL");

    public static final CaptureResultKey VIDEO_NIGHT_VISION_VSTAB_VIULL_SUPPORT_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.vstab_viull_support");

    /**
     * Integer capability; VIDEO_AUTO_FPS_SESSION_PARAM_KEY and VIDEO_AUTO_FPS_ENABLE_KEY further
     * down are separate keys with their own types.
     */
    public static final CaptureResultKey VIDEO_AUTO_FPS_SUPPORT_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.dynamicFPS_support");

    public static final CaptureResultKey SINGLE_CAM_RTB_SUPPORTED_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.single_cam_rtb_supported");
    public static final CaptureResultKey IS_LIVESHOT_SIZE_SAME_AS_VIDEO_SIZE_KEY =
            getCharacteristicKey(Byte.class, "org.quic.camera.LiveshotSize.isLiveshotSizeSameAsVideoSize");
    public static final CaptureResultKey QCOM_VIDEO_DATA_CONFIG_KEY =
            getCharacteristicKey(int[].class, "com.lenovo.moto.quadra_cfa.video_config");
    /**
     * byte[]-typed table, paired by name with the float[] hysteresis key below; the two arrays are
     * returned independently.
     */
    public static final CaptureResultKey MOT_LLS_LUX_TABLE_KEY =
            getCharacteristicKey(byte[].class, "com.lenovo.moto.staticinfo.lls_lux_table");
    public static final CaptureResultKey MOT_LLS_LUX_HYSTERESIS_KEY =
            getCharacteristicKey(float[].class, "com.lenovo.moto.staticinfo.lls_lux_hysteresis");
    public static final CaptureResultKey MOT_ENGINE_SUPPORTS_MCF_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.supports_mcf");
    public static final CaptureResultKey MOT_ENGINE_SUPPORTS_REPROC_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.supports_reproc");
    /**
     * Integer-typed, unlike the Byte supports_* keys just above it.
     */
    public static final CaptureResultKey MOT_ENGINE_SUPPORTS_TELE_UW_4K_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.staticinfo.supports_tele_uw_4k_video");

    static {
        // Built and dropped, taking one id.
        getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.has_sat");
    }

    /**
     * String-typed; a read yields a String or null.
     */
    public static final CaptureResultKey APP_RTB_MODES_KEY =
            getCharacteristicKey(String.class, "com.lenovo.moto.staticinfo.app_rtb_modes");
    public static final CaptureResultKey IS_MTK_TOUCH_AF_FOR_ISP_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.touchaf_for_isp");

    public static final CaptureResultKey MTK_AVAILABLE_SMVR_MODES_KEY =
            getCharacteristicKey(int[].class, "com.mediatek.smvrfeature.availableSmvrModes");

    static {
        // Discarded, so no field refers to this tag. Code comparing its value with the
        // ENGINE_PHASE constants has to build its own Byte key with this name. That key gets a
        // fresh id and cache entry.
        getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.engine_phase");
    }

    // Phases the engine_phase static info (a byte) reports, first to third.
    public static final byte ENGINE_PHASE_1 = 1;
    public static final byte ENGINE_PHASE_2 = 2;
    public static final byte ENGINE_PHASE_3 = 3;

    /**
     * int[] list of modes; an empty array and a null are different results, and only null means
     * the key gave nothing.
     */
    public static final CaptureResultKey QC_SUPPORTED_HDR_MODES =
            getCharacteristicKey(int[].class, "org.codeaurora.qcamera3.supportedHDRmodes.HDRModes");

    public static final CaptureResultKey QC_END_OF_STREAM_SUPPORT_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.eossupport");

    static {
        // Built and dropped, taking one id.
        getCharacteristicKey(Byte.class, "com.lenovo.moto.control.raw_nv_se_capture");
    }

    public static final CaptureResultKey MTK_ENABLE_MULTICAME_VSDOF_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.multicam.vsdof.enable");

    public static final CaptureResultKey MTK_SUPPORT_PREVIEW_EIS_IN_VIDEO_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.previeweis_in_video");

    public static final CaptureResultKey VIDEO_AUTO_FOCUS_TRACKING_SUPPORTED_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.support_video_object_tracking");

    public static final CaptureResultKey VIDEO_PORTRAIT_ONESTREAM_SUPPORT_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.supports_onestream_videoportrait");

    public static final CaptureResultKey MOT_VSTAB_IHC_SUPPORT_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.vstab_ihc_support");

    public static final CaptureResultKey MOT_VSTAB_IHC_RES_KEY =
            getCharacteristicKey(int[].class, "com.lenovo.moto.control.vstab_ihc_res");

    public static final CaptureResultKey MOT_CONTROL_P3_SUPPORT_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.p3_support");

    static {
        // Built and dropped. Its int[] sibling for video modes is declared next and kept.
        getCharacteristicKey(int[].class, "com.mediatek.hdrfeature.availableStaggerHdrModes");
    }

    public static final CaptureResultKey MTK_HDR_FEATURE_AVAILABLE_VIDEO_HDR_MODES_KEY =
            getCharacteristicKey(int[].class, "com.mediatek.hdrfeature.availableHdrModesVideo");

    /**
     * Hyphens in the tag name are passed through verbatim as the key name; no character
     * translation happens anywhere in this class.
     */
    public static final CaptureResultKey MOT_SUPPORT_IN_SENSOR_CROP_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.support_in-sensor-crop");

    public static final CaptureResultKey MOT_SUPPORT_IN_MOTION_LEVEL_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.motion_level");

    /**
     * Byte flag whose tag name also contains a hyphen, passed through verbatim.
     */
    public static final CaptureResultKey MOT_SUPPORT_ISP_HIDL_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.support_isp-hidl");

    public static final CaptureResultKey MOT_SUPPORT_OFFLINE_POSTPROC_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.offline_postproc");

    public static final CaptureResultKey MOT_SUPPORT_VSTAB_PZS_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.vstab_pzs_support");

    /**
     * Separate key from MOT_SUPPORT_VSTAB_PZS_KEY, with its own cache entry. Reading one says
     * nothing about the other.
     */
    public static final CaptureResultKey MOT_SUPPORT_VSTAB_PZS_V2_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.vstab_pzs_support_v2");

    public static final CaptureResultKey MOT_PIP_ZOOM_RATIO_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.pipzoomratio");

    public static final CaptureResultKey MOT_SPECIAL_VALUE_FOR_ISO100_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.special_value_for_iso100");

    public static final CaptureResultKey QC_MANUAL_WB_PARTIAL_MWB_MODE_KEY =
            getCharacteristicKey(Integer.class, "org.codeaurora.qcamera3.manualWB.partial_mwb_mode");

    public static final CaptureResultKey QC_MANUAL_WB_COLOR_TEMPERATURE_KEY =
            getCharacteristicKey(Integer.class, "org.codeaurora.qcamera3.manualWB.color_temperature");

    /**
     * The three dualcam_link keys differ in type: two Byte, one Integer. Each needs its own cast
     * at the caller.
     */
    public static final CaptureResultKey BAYER_MONO_LINK_ENABLE_KEY =
            getCharacteristicKey(Byte.class, "org.codeaurora.qcamera3.dualcam_link_meta_data.enable");

    public static final CaptureResultKey BAYER_MONO_LINK_MAIN_KEY =
            getCharacteristicKey(Byte.class, "org.codeaurora.qcamera3.dualcam_link_meta_data.is_main");

    public static final CaptureResultKey BAYER_MONO_LINK_SESSION_KEY =
            getCharacteristicKey(Integer.class, "org.codeaurora.qcamera3.dualcam_link_meta_data.related_camera_id");

    ////////////////////
    // Request Keys   //
    ////////////////////

    public static final CaptureResultKey CONTROL_APP_RTB_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.app_rtb");

    /**
     * Keys under the Request heading are built by getCharacteristicKey too. Any of them can be
     * written with setValue on a builder, like any other key.
     */
    public static final CaptureResultKey CONTROL_APP_CUTOUT_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.app_cutout");

    public static final CaptureResultKey CONTROL_EIS_MODE_KEY =
            getCharacteristicKey(Integer.class, "com.mediatek.eisfeature.eismode");

    public static final CaptureResultKey CONTROL_TINTLESS_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.tintless.enable");

    /**
     * Long-typed, not Integer; a value passed to setValue for it is handed to the framework as
     * given, with no conversion.
     */
    public static final CaptureResultKey CONTROL_ISO_PRI_KEY =
            getCharacteristicKey(Long.class, "com.lenovo.moto.control.iso_pri");

    public static final CaptureResultKey CONTROL_EXP_PRI_KEY =
            getCharacteristicKey(Long.class, "com.lenovo.moto.control.exp_pri");

    public static final CaptureResultKey CONTROL_LONG_EXPOSURE_CAPTURE_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.long_exposure_capture");

    public static final CaptureResultKey CONTROL_MACRO_FLASH_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.clientapp.is_macro_mode");

    /**
     * Byte-typed; a caller setting it has to pass a Byte, because setValue does not convert
     * between boxed types.
     */
    public static final CaptureResultKey CONTROL_SESSION_MODE_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.session_mode");


    public static final CaptureResultKey CONTROL_VIDEO_FLIP_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.flip_video");

    public static final CaptureResultKey CONTROL_STILL_FLIP_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.flip_still");

    public static final CaptureResultKey CONTROL_ZSL_CROP_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.zsl_crop");

    public static final CaptureResultKey CONTROL_W2UW_FALLBACK_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.SATFallback.W2UW");

    public static final CaptureResultKey CONTROL_SUPER_ZOOM_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.super_zoom");

    /**
     * One of several Integer keys in the sessionParameters namespace, handled by setValue like any
     * other request key.
     */
    public static final CaptureResultKey QC_EXTENDED_MAX_ZOOM_KEY =
            getCharacteristicKey(Integer.class, "org.codeaurora.qcamera3.sessionParameters.ExtendedMaxZoom");

    static {
        // getCaptureRequestKey returns nothing, so these three keys are unreachable afterwards.
        // Each still takes one id.
        getCaptureRequestKey(Byte.class, "org.codeaurora.qcamera3.jpeg_encode_crop.enable");

        getCaptureRequestKey(int[].class, "org.codeaurora.qcamera3.jpeg_encode_crop.rect");

        getCaptureRequestKey(int[].class, "org.codeaurora.qcamera3.jpeg_encode_crop.roi");
    }

    /**
     * Float-typed and built by getCharacteristicKey, although it sits among request keys.
     */
    public static final CaptureResultKey AWB_CONV_SPEED_KEY =
            getCharacteristicKey(Float.class, "org.codeaurora.qcamera3.awb_convergence_speed.awb_speed");

    static {
        // Also dropped. The second key in this block is typed Byte[].class, a boxed array class
        // distinct from byte[].class.
        getCaptureRequestKey(Byte.class, "com.lenovo.moto.control.3d_hdr_mode");

        getCaptureRequestKey(Byte[].class, "com.exynos.control.mf_still.capture");
    }

    /**
     * Long[].class, a boxed array type; a read returns an Object the caller casts to Long[].
     */
    public static final CaptureResultKey CONTROL_SLSI_SCENE_MODE_INFO_KEY =
            getCharacteristicKey(Long[].class, "com.exynos.control.sceneDetectionInfo");

    public static final CaptureResultKey DUAL_CAPTURE_MODE_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.clientapp.is_dual_capture");

    public static final CaptureResultKey ISMOTCAMERA_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.clientapp.is_motcamera2");

    public static final CaptureResultKey ISLIDCLOSED_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.clientapp.is_lid_closed");

    public static final CaptureResultKey IS_PRO_MODE_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.clientapp.is_pro_mode");

    /**
     * Integer session parameter under org.codeaurora; the org.quic AI snapshot key below is
     * Byte-typed.
     */
    public static final CaptureResultKey CONTROL_AI_CAMERA_MODE_KEY =
            getCharacteristicKey(Integer.class, "org.codeaurora.qcamera3.sessionParameters.AICameraMode");

    public static final CaptureResultKey ENABLE_AI_CAMERA_SNAPSHOT_KEY =
            getCharacteristicKey(Byte.class, "org.quic.camera.AICamera.EnableAISnapshot");

    public static final CaptureResultKey CURRENT_MODE_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.clientapp.current_mode");

    /**
     * int[]-typed request key under com.mediatek; it shares the cshotfeature prefix with
     * CS_KEY_AVAILABLE_MODES_KEY but not the tag.
     */
    public static final CaptureResultKey CS_KEY_CAPTURE_REQUEST_KEY =
            getCharacteristicKey(int[].class, "com.mediatek.cshotfeature.capture");

    public static final CaptureResultKey CONTROL_PANO_SHOT_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.pano_shot");

    public static final CaptureResultKey CONTROL_PANO_EXP_ADJUSTMENT_KEY =
            getCharacteristicKey(Float.class, "com.lenovo.moto.control.pano_exp_adjustment");

    public static final CaptureResultKey CONTROL_PANO_MAX_GAIN_KEY =
            getCharacteristicKey(Float.class, "com.lenovo.moto.control.pano_max_gain");

    /**
     * Same tag name as QC_MFNR_CAPTURE_RESULT_KEY further down and also Byte-typed. Equality rests
     * on ids only, so the two stay distinct cache entries.
     */
    public static final CaptureResultKey QC_MFNR_CAPTURE_REQUEST_KEY =
            getCharacteristicKey(Byte.class, "org.quic.camera.CustomNoiseReduction.CustomNoiseReduction");

    /**
     * Same name and Integer type as MTK_MFNR_CAPTURE_RESULT_KEY. It is still a separate key, and a
     * failure cached on one leaves the other untouched.
     */
    public static final CaptureResultKey MTK_MFNR_CAPTURE_REQUEST_KEY =
            getCharacteristicKey(Integer.class, "com.mediatek.mfnrfeature.mfbmode");


    /**
     * Shares its tag name with SNAPSHOT_METADATA_RESULT_KEY, but that key is byte[]-typed while
     * this one is Byte. Reads and writes through each build different framework Keys.
     */
    public static final CaptureResultKey SNAPSHOT_METADATA_REQUEST_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.snapshot.exif");

    public static final CaptureResultKey SNAPSHOT_MAKERNOTE_REQUEST_KEY =
            getCharacteristicKey(byte[].class, "com.lenovo.moto.snapshot.makernote");

    public static final CaptureResultKey CONTROL_SNAP_MODE =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.snap_mode");

    /**
     * Integer-typed, like QC_END_OF_STREAM_SUPPORT_KEY above, though the tag names differ in
     * namespace.
     */
    public static final CaptureResultKey QC_END_OF_STREAM_KEY =
            getCharacteristicKey(Integer.class, "org.quic.camera.recording.endOfStream");

    public static final CaptureResultKey QC_SMILE_ENABLE_CAPTURE_KEY =
            getCharacteristicKey(Byte.class, "org.codeaurora.qcamera3.facial_attr.smile_enable");

    public static final CaptureResultKey QC_BLINK_ENABLE_CAPTURE_KEY =
            getCharacteristicKey(Byte.class, "org.codeaurora.qcamera3.facial_attr.blink_enable");

    public static final CaptureResultKey QC_GAZE_ENABLE_CAPTURE_KEY =
            getCharacteristicKey(Byte.class, "org.codeaurora.qcamera3.facial_attr.gaze_enable");

    public static final CaptureResultKey QC_MFNR_NUMBER_OF_FRAMES_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.mfnr_number_of_frames");

    public static final CaptureResultKey QC_MFNR_ANCHOR_MODE_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.mfnr_anchor_selection_mode");

    public static final CaptureResultKey QC_MFNR_ANCHOR_ALGO_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.mfnr_anchor_selection_algo");

    /**
     * Byte-typed, while the neighbouring mfnr keys use the com.lenovo.moto control prefix instead
     * of org.quic.
     */
    public static final CaptureResultKey QC_MFNR_BURST_FPS_KEY =
            getCharacteristicKey(Byte.class, "org.quic.camera.BurstFPS.burstfps");

    static {
        // Built and dropped, taking one id.
        getCaptureRequestKey(Integer.class, "org.quic.camera.AnchorSync.AnchorFrame");
    }

    public static final CaptureResultKey QCFA_DO_REMOSAIC_REQUEST_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.quadra_cfa.do_remosaic");

    /**
     * Separate from QCFA_DO_REMOSAIC_REQUEST_KEY above; setting one does not touch the other.
     */
    public static final CaptureResultKey QCFA_DO_SW_REMOSAIC_REQUEST_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.quadra_cfa.do_sw_remosaic");

    public static final CaptureResultKey SINGLE_CAM_RTB_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.single_cam_rtb");

    public static final CaptureResultKey DISABLE_UW_DC_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.disable_uw_dc");

    public static final CaptureResultKey MOT_SUPERREMOSAIC_SWITCH_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.remosaic_crop_flag");

    public static final CaptureResultKey MOT_AS_LLS_FLAG_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.mf_tuning");

    /**
     * int[]-typed; the one-element MTK_* arrays declared near the end of the class match this
     * type.
     */
    public static final CaptureResultKey MTK_STREAMING_FEATURE_PIP_DEVICES =
            getCharacteristicKey(int[].class, "com.mediatek.streamingfeature.pipDevices");

    public static final CaptureResultKey MTK_CONFIGURE_SETTING_PROPRIETARY =
            getCharacteristicKey(int[].class, "com.mediatek.configure.setting.proprietaryRequest");

    public static final CaptureResultKey MTK_STREAMING_FEATURE_PIP_PREVIEW_EIS =
            getCharacteristicKey(int[].class, "com.mediatek.eisfeature.previeweis");

    public static final CaptureResultKey MTK_MULTI_CAMERA_FEATURE_MODE_REQUEST_KEY =
            getCharacteristicKey(Integer.class, "com.mediatek.multicamfeature.multiCamFeatureMode");

    public static final CaptureResultKey MTK_CONTROL_MBOKEH_REQUEST_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.mbokeh");

    public static final CaptureResultKey MTK_CONTROL_YUVNR_MODE_REQUEST_KEY =
            getCharacteristicKey(Integer.class, "com.mediatek.control.capture.singleYuvNr.mode");

    public static final CaptureResultKey MTK_CONTROL_CAPTURE_EARLY_NOTIFICATION_TRIGGER_KEY =
            getCharacteristicKey(Integer.class, "com.mediatek.control.capture.early.notification.trigger");

    /**
     * byte[] request key; the one-element byte arrays near the end of the class match this type.
     */
    public static final CaptureResultKey MTK_CONTROL_CAPTURE_ZSL_MODE_KEY =
            getCharacteristicKey(byte[].class, "com.mediatek.control.capture.zsl.mode");

    public static final CaptureResultKey MTK_CONTROL_CAPTURE_ISP_TUNING_DATA_ENABLE_KEY =
            getCharacteristicKey(Byte.class, "com.mediatek.control.capture.ispMetaEnable");

    public static final CaptureResultKey MTK_CONTROL_CAPTURE_ISP_TUNING_REQUEST_KEY =
            getCharacteristicKey(byte[].class, "com.mediatek.control.capture.ispTuningRequest");

    /**
     * int[]-typed, while MTK_AVAILABLE_SMVR_MODES_KEY above also returns int[]; the two have
     * different tag names.
     */
    public static final CaptureResultKey MTK_SMVR_MODE_KEY =
            getCharacteristicKey(int[].class, "com.mediatek.smvrfeature.smvrMode");

    public static final CaptureResultKey MTK_CONTROL_AI_SCENE_MODE_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.ai_scene_mode");

    public static final CaptureResultKey SUPER_NIGHT_MODE_REQUEST_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.clientapp.is_nv_mode");

    public static final CaptureResultKey RAW_NV_SCENE_STATUS_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.clientapp.raw_nv_scene_status");

    public static final CaptureResultKey SR_SCENE_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.clientapp.sr_scene");

    public static final CaptureResultKey OIS_BOKEH_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.clientapp.ois_bokeh");

    public static final CaptureResultKey HDR_VIDEO_MODE =
            getCharacteristicKey(Byte.class, "org.quic.camera2.streamconfigs.HDRVideoMode");

    /**
     * Integer-typed, while HDR_VIDEO_MODE just above is Byte under org.quic; the two have
     * different tag names.
     */
    public static final CaptureResultKey QC_HDR_VIDEO_MODE =
            getCharacteristicKey(Integer.class, "org.codeaurora.qcamera3.sessionParameters.HDRVideoMode");

    public static final CaptureResultKey QC_ENABLE_SHDR =
            getCharacteristicKey(Integer.class, "org.codeaurora.qcamera3.sessionParameters.EnableSHDR");

    public static final CaptureResultKey QC_ENABLE_INSENSOR_ZOOM =
            getCharacteristicKey(Integer.class, "org.codeaurora.qcamera3.sessionParameters.EnableInsensorZoom");

    public static final CaptureResultKey MTK_HFPS_MODE_KEY =
            getCharacteristicKey(Integer.class, "com.mediatek.streamingfeature.hfpsMode");

    public static final CaptureResultKey MTK_QUICK_PREVIEW_KEY =
            getCharacteristicKey(int[].class, "com.mediatek.configure.setting.initrequest");

    /**
     * int.class, not Integer.class, goes into the framework Key as given. getValue still returns
     * an Object, so any value arrives boxed.
     */
    public static final CaptureResultKey MTK_CAPTURE_HINT_FOR_CUSTOM_TUNING_KEY =
            getCharacteristicKey(int.class, "com.mediatek.control.capture.hintForCustomTuning");

    public static final CaptureResultKey MTK_STREAM_HINT_FOR_CUSTOM_TUNING_KEY =
            getCharacteristicKey(int.class, "com.mediatek.control.streaming.hintForCustomTuning");

    public static final CaptureResultKey VIDEO_MIRROR_ENABLE_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.video_mirror_enable");

    public static final CaptureResultKey VIDEO_MIRROR_TYPE_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.video_mirror_type");

    public static final CaptureResultKey VIDEO_NIGHT_VISION_JIGAN_SESSION_PARAM_KEY =
            getCharacteristicKey(Integer.class, "org.codeaurora.qcamera3.sessionParameters.EnableRAWSVQ");

    public static final CaptureResultKey VIDEO_NIGHT_VISION_VIULL_SESSION_PARAM_KEY =
            getCharacteristicKey(Integer.class, "org.codeaurora.qcamera3.sessionParameters.EnableVIULL");

    /**
     * float[] session parameter, the only float[] among request keys; a value set on it must be a
     * float array.
     */
    public static final CaptureResultKey VIDEO_AUTO_FPS_SESSION_PARAM_KEY =
            getCharacteristicKey(float[].class, "org.codeaurora.qcamera3.sessionParameters.dynamicFPSConfig");

    public static final CaptureResultKey VIDEO_AUTO_FPS_ENABLE_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.dynamicFPS_enable");

    public static final CaptureResultKey AUTO_FOCUS_TRACKING_ENABLE_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.arc.hpot.enable");

    public static final CaptureResultKey AUTO_FOCUS_TRACKING_MODE_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.arc.hpot.mode");

    /**
     * int[] region; the element layout is left to the caller and the camera.
     */
    public static final CaptureResultKey AUTO_FOCUS_TRACKING_REGISTER_ROI_KEY =
            getCharacteristicKey(int[].class, "com.lenovo.moto.arc.hpot.touch_roi");

    public static final CaptureResultKey AUTO_FOCUS_TRACKING_ORIENTATION_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.arc.hpot.device_orientation");

    public static final CaptureResultKey VSTAB_IHC_ENABLE_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.vstab_ihc_enable");

    public static final CaptureResultKey VSTAB_IHC_TYPE_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.vstab_ihc_type");

    public static final CaptureResultKey VSTAB_SMART_EIS_ENABLE_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.vstab_smarteis_enable");

    /**
     * Integer-typed, unlike the int[] MTK_HDR_FEATURE_AVAILABLE_VIDEO_HDR_MODES_KEY above.
     */
    public static final CaptureResultKey MTK_HDR_FEATURE_HDR_MODE_KEY =
            getCharacteristicKey(Integer.class, "com.mediatek.hdrfeature.hdrMode");

    /**
     * Hyphenated tag name passed through unchanged, like MOT_SUPPORT_IN_SENSOR_CROP_KEY.
     */
    public static final CaptureResultKey MOT_IN_SENSOR_CROP_ENABLE_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.in-sensor-crop.enable");

    public static final CaptureResultKey MOT_IS_SKIP_RECONFIG_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.is_skip_reconfig");

    public static final CaptureResultKey MOT_IS_SUPPORT_BURST_SHOT_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.burstshot.isSupported");

    ////////////////////
    // Custom Keys    //
    ////////////////////
    public static final CaptureResultKey USE_CUSTOM_ZSL =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.postproc.use_custom_zsl");

    public static final CaptureResultKey CUSTOM_ZSL_NUM =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.postproc.ev_frame_number");

    /**
     * org.codeaurora namespace, unlike the com.lenovo.moto.postproc keys around it.
     */
    public static final CaptureResultKey AE_BRACKET =
            getCharacteristicKey(Byte.class, "org.codeaurora.qcamera3.ae_bracket.mode");

    public static final CaptureResultKey EV_LIST_KEY =
            getCharacteristicKey(int[].class, "com.lenovo.moto.postproc.ev_info_list");

    /**
     * A second key with this exact tag name and type is built and dropped in the static block near
     * the end. It has a different id, so it is not equal to this one.
     */
    public static final CaptureResultKey ZSL_FRAME_SUPPORT =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.zsl_frame_supported");


    public static final CaptureResultKey MOT_RAW_PT_SUPPORT =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.raw_pt_support");

    public static final CaptureResultKey CONTROL_RAW_PT_CAPTURE =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.raw_pt_capture");

    public static final CaptureResultKey ARC_PT_DATA_USEFLAG =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.arc.pt.data.useFlag");

    public static final CaptureResultKey ARC_PT_DATA_PTTYPE =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.arc.pt.data.ptType");

    /**
     * Same arc prefix family as the pt keys above but a different tag segment; each is its own
     * Byte key.
     */
    public static final CaptureResultKey ARC_PT_DATA_STELLAR_TRACK =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.arc.st.data.enabled");

    public static final CaptureResultKey CONTROL_RAW_PT_ALG_RESULT =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.raw_pt_alg_result");

    public static final CaptureResultKey CONTROL_MOTION_CAPTURE =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.motion_capture");

    public static final CaptureResultKey CONTROL_MOTION_SUPPORT =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.motion_capture_support");

    public static final CaptureResultKey CONTROL_PREVIEW_SCENE_MODE =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.control.preview_scene_mode");
    
    public static final CaptureResultKey CONTROL_MOON_SCENE_SUPPORT =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.moon_capture_support");

    // QTI Key
    public static final CaptureResultKey QTI_SENSOR_BPS_GAIN = getCharacteristicKey(Float.class, "com.qti.sensorbps.gain");

    // MTK keys
    public static final CaptureResultKey MTK_ISP_GAIN = getCharacteristicKey(Integer.class, "com.mediatek.3afeature.aeIspGain");

    static {
        // getResultKey builds exactly what getCharacteristicKey builds. Both keys here are dropped
        // and only advance the id counter.
        getResultKey(Byte.class, "com.lenovo.moto.envinfo.zoom_moving");

        getResultKey(Integer.class, "com.lenovo.moto.envinfo.zoom_level");
    }

    /**
     * The envinfo keys from here on use the private getResultKey. The factory leaves no mark on a
     * key, so the type system would also allow reading them from characteristics.
     */
    public static final CaptureResultKey AWB_CCT_KEY = getResultKey(Integer.class,
            "com.lenovo.moto.envinfo.awb_cct");
    public static final CaptureResultKey AWB_DECISION_KEY = getResultKey(Integer.class,
            "com.lenovo.moto.envinfo.awb_dec");
    public static final CaptureResultKey LENS_POSITION_KEY = getResultKey(Integer.class,
            "com.lenovo.moto.envinfo.lens_pos");
    public static final CaptureResultKey LUX_STANDARD_KEY = getResultKey(Float.class,
            "com.lenovo.moto.envinfo.lux_std");
    public static final CaptureResultKey LUX_IDX_KEY = getResultKey(Float.class,
            "com.lenovo.moto.envinfo.lux_idx");
    /**
     * Integer-typed, while the lux and gain keys around it are Float; each read needs the matching
     * cast.
     */
    public static final CaptureResultKey LINECOUNT_KEY = getResultKey(Integer.class,
            "com.lenovo.moto.envinfo.linecount");
    public static final CaptureResultKey ANALOG_GAIN_KEY = getResultKey(Float.class,
            "com.lenovo.moto.envinfo.analog_gain");
    public static final CaptureResultKey ISO100_GAIN_KEY = getResultKey(Float.class,
            "com.lenovo.moto.envinfo.iso100_gain");

    static {
        // Built and dropped, taking one id.
        getResultKey(Integer.class,
                "com.lenovo.moto.envinfo.flicker_detect");
    }

    public static final CaptureResultKey THERMAL_LEVEL_KEY = getResultKey(Integer.class,
            "com.lenovo.moto.envinfo.thermal_level");
    /**
     * String-typed result key.
     */
    public static final CaptureResultKey MASTER_SENSOR_NAME = getResultKey(String.class,
            "com.lenovo.moto.envinfo.master_sensor_name");

    /**
     * byte[]-typed, unlike the Byte SNAPSHOT_METADATA_REQUEST_KEY with the same tag name. The two
     * are distinct keys with distinct ids.
     */
    public static final CaptureResultKey SNAPSHOT_METADATA_RESULT_KEY =
            getResultKey(byte[].class, "com.lenovo.moto.snapshot.exif");

    /**
     * float.class is passed as given, like int.class earlier; the value still comes back as an
     * Object.
     */
    public static final CaptureResultKey ADRC_GAIN_KEY = getResultKey(float.class,
            "com.lenovo.moto.adrc.gain");

    /**
     * Same tag name and Byte type as QC_MFNR_CAPTURE_REQUEST_KEY, yet not equal to it because ids
     * differ.
     */
    public static final CaptureResultKey QC_MFNR_CAPTURE_RESULT_KEY =
            getResultKey(Byte.class, "org.quic.camera.CustomNoiseReduction.CustomNoiseReduction");

    public static final CaptureResultKey QC_MFNR_BURST_ENABLE_KEY =
            getResultKey(Byte.class, "org.quic.camera.MultiFrame.MultiframeBurstEnable");

    public static final CaptureResultKey MTK_CONTROL_CAPTURE_NEXT_READY_KEY =
            getResultKey(Integer.class, "com.mediatek.control.capture.next.ready");

    /**
     * Matches MTK_MFNR_CAPTURE_REQUEST_KEY in name and type; each has its own cache entry per
     * camera.
     */
    public static final CaptureResultKey MTK_MFNR_CAPTURE_RESULT_KEY =
            getResultKey(Integer.class, "com.mediatek.mfnrfeature.mfbmode");

    public static final CaptureResultKey MTK_MFNR_BSSCOUNT_RESULT_KEY =
            getResultKey(Integer.class, "com.mediatek.mfnrfeature.bsscount");

    public static final CaptureResultKey AUTO_FOCUS_TRACKING_RESULT_ROI_KEY =
            getResultKey(int[].class, "com.lenovo.moto.arc.hpot.result_roi");

    public static final CaptureResultKey VIDEO_HDR_STATE_KEY =
            getResultKey(Integer.class, "com.lenovo.moto.control.vhdr_state");

    /**
     * Built with getCharacteristicKey among the result keys; which factory a field uses has no
     * effect on where it can be read.
     */
    public static final CaptureResultKey MOT_CONTROL_APP_UWDC_KEY =
            getCharacteristicKey(Byte.class, "com.lenovo.moto.uwdc.process_in_app");

    public static final CaptureResultKey DISPLAY_FLASH_STATUS_KEY =
            getResultKey(Integer.class, "com.lenovo.moto.clientapp.display_flash_status");

    /**
     * float[]-typed; a read yields a primitive float array of whatever length the camera reports.
     */
    public static final CaptureResultKey MOT_CONTROL_SR_ZOOM_RT_GAIN_RANGE_KEY =
            getCharacteristicKey(float[].class, "com.lenovo.moto.control.sr_zoom_rt_gain_range");

    public static final CaptureResultKey MOT_VSTAB_PZS_ENABLE_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.control.vstab_pzs_enable");

    public static final CaptureResultKey MOT_CONTROL_CAPTURE_ZSL_MODE_KEY =
            getCharacteristicKey(byte[].class, "com.lenovo.moto.control.capture_zsl_mode");

    /**
     * Integer-typed, under the envinfo prefix while built with getCharacteristicKey.
     */
    public static final CaptureResultKey MOT_CONTROL_ZOOM_BUTTON_FLAG_KEY =
            getCharacteristicKey(Integer.class, "com.lenovo.moto.envinfo.zoom_button_flag");

    static {
        // Duplicate of ZSL_FRAME_SUPPORT's name and type, built and dropped. It takes an id but
        // adds no usable key.
        getCharacteristicKey(Byte.class, "com.lenovo.moto.staticinfo.zsl_frame_supported");
    }

    ///////////////////////
    // MTK Custom Keys   //
    ///////////////////////

    public final static int[] MTK_EIS_FEATURE_PREVIEW_EIS_ON = new int[]{1};
    /**
     * One-element int[] values, matching the int[] type of keys such as
     * MTK_STREAMING_FEATURE_PIP_PREVIEW_EIS and MTK_QUICK_PREVIEW_KEY.
     */
    public final static int[] MTK_EIS_FEATURE_PREVIEW_EIS_OFF = new int[]{0};
    public final static int[] MTK_CONFIGURE_SETTING_PROPRIETARY_ON = new int[]{1};
    public final static int[] MTK_QUICK_PREVIEW_ON = new int[]{1};

    /**
     * One-element byte[] values, matching byte[]-typed keys such as
     * MTK_CONTROL_CAPTURE_ISP_TUNING_REQUEST_KEY.
     */
    public static final byte[] MTK_CAPTURE_ISP_TUNING_REQUEST_RAW_ON = new byte[]{1};
    public static final byte[] MTK_CAPTURE_ISP_TUNING_REQUEST_YUV_ON = new byte[]{2};

    // Chosen per hardware vendor in the static block below
    public static CaptureResultKey META_DATA_AUX_BAYER_KEY;
    /**
     * Not final, unlike META_DATA_BOKEH_W_T_KEY. Like it, this field is assigned only by the
     * vendor static block at the end of class initialization.
     */
    public static CaptureResultKey META_DATA_AUX_MASTER_KEY;
    public static CaptureResultKey META_DATA_LOGICAL_TYPE_KEY;
    public static final CaptureResultKey META_DATA_BOKEH_W_T_KEY;

    /**
     * Builds a fresh key on every call, even for a name already used; nothing looks it up or
     * registers it. Two calls with the same name and type return keys that are not equal, because
     * equality rests on the construction id alone.
     */
    public static CaptureResultKey getCharacteristicKey(Class type, String keyName) {
        return new CaptureResultKey(keyName, type);
    }

    /**
     * Same body as getCharacteristicKey but private, so only this class can call it.
     */
    private static CaptureResultKey getResultKey(Class type, String keyName) {
        return new CaptureResultKey(keyName, type);
    }

    /**
     * Returns nothing, so each key it creates is discarded at once; a call only advances the id
     * counter by one.
     */
    public static void getCaptureRequestKey(Class type, String keyName) {
        new CaptureResultKey(keyName, type);
    }

    static {
        // Runs once during class initialization, after every key field above has been built,
        // because Java runs static initializers in textual order.
        String buildHardware = Util.getHardWare();
        // The match is case-sensitive: a hardware string containing lowercase exynos selects the
        // first branch, one containing only EXYNOS does not. A null string counts as not Exynos.
        boolean isExynos = (buildHardware != null ? buildHardware.contains("exynos") : false);
        // Exynos and MTK have no bokeh and logical type keys
        if (isExynos || Util.isHardwareMtk()) {
            // These keys are built last and take the final ids handed out here. The first branch
            // consumes two ids, the second four.
            META_DATA_AUX_BAYER_KEY = new CaptureResultKey("com.lenovo.moto.sensor_meta_data.is_aux_bayer", Byte.class);
            META_DATA_AUX_MASTER_KEY = new CaptureResultKey("com.lenovo.moto.sensor_meta_data.is_aux_master", Byte.class);
            // Left null on this branch. Callers must check META_DATA_BOKEH_W_T_KEY and
            // META_DATA_LOGICAL_TYPE_KEY for null before calling any method on them.
            META_DATA_BOKEH_W_T_KEY = null;
            META_DATA_LOGICAL_TYPE_KEY = null;
        } else {
            // Other hardware gets the org.codeaurora names for the aux keys, plus non-null logical
            // type and bokeh keys.
            META_DATA_AUX_BAYER_KEY = new CaptureResultKey("org.codeaurora.qcamera3.sensor_meta_data.is_aux_bayer", Byte.class);
            META_DATA_AUX_MASTER_KEY = new CaptureResultKey("org.codeaurora.qcamera3.sensor_meta_data.is_aux_master", Byte.class);
            META_DATA_LOGICAL_TYPE_KEY = new CaptureResultKey("org.codeaurora.qcamera3.logicalCameraType.logical_camera_type", Byte.class);
            // META_DATA_BOKEH_W_T_KEY is a blank final, so each branch must assign it exactly once
            // or the class does not compile.
            META_DATA_BOKEH_W_T_KEY = new CaptureResultKey("org.codeaurora.qcamera3.sensor_meta_data.is_bokeh_w_t", Byte.class);
        }
    }

/**
 * Base for keys used as map entries. Identity is an integer id taken from a shared counter at
 * construction, not the tag name or type, so two wrappers with identical contents are still
 * different entries.
 */
public static abstract class CustomKeyWrapper {
    /**
     * Starts at 0 and is incremented once per wrapper constructed, including keys built and thrown
     * away. If no wrapper exists before CustomKeyHelper initializes, SENSOR_INFO_NAME_KEY gets 0
     * and SENSOR_INFO_QUAD_PIXEL_KEY gets 1.
     */
    public static int mIdGenerator = 0;
    /**
     * Runs as a field initializer before any subclass constructor body, so the id is fixed before
     * mName and mType are assigned.
     */
    public final int mId = mIdGenerator++;

    @Override
    public final boolean equals(Object obj) {
        // Same instance is the fast path. While the counter only moves forward, the id comparison
        // below also matches only the same object.
        if (this == obj) {
            return true;
        }
        // The exact runtime class must match, so a wrapper never equals an instance of a different
        // subclass.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CustomKeyWrapper keyWrapper = (CustomKeyWrapper)obj;
        // mName and mType play no part. Keys sharing a tag name, such as the two
        // com.lenovo.moto.snapshot.exif keys, stay separate in the cache.
        return mId == keyWrapper.mId;
    }

    @Override
    public final int hashCode() {
        // The id doubles as the hash, which keeps it consistent with equals.
        return mId;
    }
}

/**
 * A tag name and a value type. Every access builds a fresh framework Key from them and consults
 * the per-camera cache in mKeyExistsMap. The cache entry is per key, not per metadata kind, so a
 * failure seen through one accessor blocks the others for that camera.
 */
public static final class CaptureResultKey extends CustomKeyHelper.CustomKeyWrapper {
    /**
     * Kept as a raw Class and passed unchanged to each Key constructor. Primitive classes such as
     * int.class and boxed arrays such as Byte[].class are used as given.
     */
    public final String mName;
    public final Class mType;

    @SuppressWarnings("unchecked")
    public CaptureResultKey(String name, Class type) {
        // Only stores its arguments: no lookup happens here, and the superclass field initializer
        // has already assigned the id.
        mName = name;
        mType = type;
    }

    /**
     * True when a characteristics lookup yields a non-null value, or when the camera's cache entry
     * holds true, which nothing in this class writes. A key cached false returns false at once. A
     * key with no entry whose value is a Byte zero returns true. A key absent from characteristics
     * returns false and stays uncached.
     */
    @SuppressWarnings("unchecked")
    public final boolean isKeySupported(CameraCharacteristics characteristics, String cameraId) {
        final Map<CustomKeyHelper.CustomKeyWrapper, Boolean> cameraKeyExistsMap =
                (Map<CustomKeyHelper.CustomKeyWrapper, Boolean>) CustomKeyHelper.mKeyExistsMap.get(cameraId);
        // Unlike getValue, which still performs the lookup, a camera with no cache map is reported
        // unsupported here without ever reading characteristics.
        if (cameraKeyExistsMap == null) {
            return false;
        }
        // Read before getValue runs, so a false that getValue records during this call cannot
        // change this result; it only affects later calls.
        Boolean lastExistsState = cameraKeyExistsMap.get(this);
        return getValue(characteristics, cameraId) != null ||
                (lastExistsState != null && lastExistsState);
    }

    /**
     * The cast to T is unchecked, so a wrong T surfaces as ClassCastException where the caller
     * uses the value, not here.
     */
    @SuppressWarnings("unchecked")
    public final <T> T getValue(CameraCharacteristics characteristics, String cameraId) {
        // Null characteristics return null before the cache is touched, so nothing is recorded for
        // the camera.
        if (characteristics == null) {
            return null;
        }

        final Map<CustomKeyHelper.CustomKeyWrapper, Boolean> cameraKeyExistsMap =
                (Map<CustomKeyHelper.CustomKeyWrapper, Boolean>) CustomKeyHelper.mKeyExistsMap.get(cameraId);
        // getOrDefault treats a key with no entry as present, and only an explicit false
        // short-circuits. When the camera has no map, the lookup still runs but its outcome cannot
        // be cached.
        if (cameraKeyExistsMap != null && !cameraKeyExistsMap.getOrDefault(this, true)) {
            return null;
        }

        Object value = null;
        try {
            // A tag the camera does not set yields null without an exception, and therefore
            // without a cache write.
            value = characteristics.get(new CameraCharacteristics.Key(mName, mType));
        } catch (IllegalArgumentException err) {
            // Only IllegalArgumentException is caught. Once false is stored, every accessor
            // returns null or false for this key on this camera; any other exception reaches the
            // caller.
            if (cameraKeyExistsMap != null) {
                cameraKeyExistsMap.put(this, false);
            }
        }

        return (T) value;
    }

    /**
     * Same cache rules as the characteristics overload, but returns a plain Object for the caller
     * to cast.
     */
    @SuppressWarnings("unchecked")
    public final Object getValue(CaptureResult result, String cameraId) {
        final Map<CustomKeyHelper.CustomKeyWrapper, Boolean> cameraKeyExistsMap =
                (Map<CustomKeyHelper.CustomKeyWrapper, Boolean>) CustomKeyHelper.mKeyExistsMap.get(cameraId);
        if (cameraKeyExistsMap != null && !cameraKeyExistsMap.getOrDefault(this, true)) {
            return null;
        }

        Object value = null;
        try {
            // A fresh CaptureResult.Key per call. A false cached here also stops later
            // characteristics and request lookups of this key on the same camera.
            value = result.get(new CaptureResult.Key(mName, mType));
        } catch (IllegalArgumentException err) {
            if (cameraKeyExistsMap != null) {
                cameraKeyExistsMap.put(this, false);
            }
        }

        return value;
    }

    /**
     * Reads a value already placed on a request builder; T is unchecked, as in the characteristics
     * overload.
     */
    @SuppressWarnings("unchecked")
    public final <T> T getValue(CaptureRequest.Builder requestBuilder, String cameraId) {
        final Map<CustomKeyHelper.CustomKeyWrapper, Boolean> cameraKeyExistsMap =
                (Map<CustomKeyHelper.CustomKeyWrapper, Boolean>) CustomKeyHelper.mKeyExistsMap.get(cameraId);
        if (cameraKeyExistsMap != null && !cameraKeyExistsMap.getOrDefault(this, true)) {
            return null;
        }

        Object value = null;
        try {
            // An unset key on the builder yields null, which is indistinguishable from a cached
            // failure in the return value.
            value = requestBuilder.get(new CaptureRequest.Key(mName, mType));
        } catch (IllegalArgumentException err) {
            if (cameraKeyExistsMap != null) {
                cameraKeyExistsMap.put(this, false);
            }
        }

        return (T) value;
    }

    /**
     * The camera id comes first here. Together with the different parameter types, this keeps the
     * overload apart from the CaptureResult one; it reads a built request and returns Object.
     */
    @SuppressWarnings("unchecked")
    public final Object getValue(String cameraId, CaptureRequest request) {
        final Map<CustomKeyHelper.CustomKeyWrapper, Boolean> cameraKeyExistsMap =
                (Map<CustomKeyHelper.CustomKeyWrapper, Boolean>) CustomKeyHelper.mKeyExistsMap.get(cameraId);
        if (cameraKeyExistsMap != null && !cameraKeyExistsMap.getOrDefault(this, true)) {
            return null;
        }

        Object value = null;
        try {
            // Exception handling matches the other overloads: false is cached only when the camera
            // has a map.
            value = request.get(new CaptureRequest.Key(mName, mType));
        } catch (IllegalArgumentException err) {
            if (cameraKeyExistsMap != null) {
                cameraKeyExistsMap.put(this, false);
            }
        }
        return value;
    }

    /**
     * Returns false when the cache already marks the key missing for this camera, or when set
     * throws IllegalArgumentException, which also records false. A true return only means no such
     * exception occurred.
     */
    @SuppressWarnings("unchecked")
    public final boolean setValue(String cameraId, CaptureRequest.Builder requestBuilder,
            Object value) {
        final Map<CustomKeyHelper.CustomKeyWrapper, Boolean> cameraKeyExistsMap =
                (Map<CustomKeyHelper.CustomKeyWrapper, Boolean>) CustomKeyHelper.mKeyExistsMap.get(cameraId);
        if (cameraKeyExistsMap != null && !cameraKeyExistsMap.getOrDefault(this, true)) {
            return false;
        }

        // Starts true so that a set call that returns normally counts as success.
        boolean success = true;
        try {
            // value is not checked against mType here; whether a mismatched value is accepted is
            // left to the framework call.
            requestBuilder.set(new CaptureRequest.Key(mName, mType), value);
        } catch (IllegalArgumentException e) {
            // Any exception other than IllegalArgumentException propagates instead of producing
            // false.
            success = false;
            if (cameraKeyExistsMap != null) {
                cameraKeyExistsMap.put(this, false);
            }
        }

        return success;
    }
}
}
