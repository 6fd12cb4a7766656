/*
 * Holds the app's feature switches as constants fixed when the class is first loaded. Most ask
 * AppFeatures.LazyLoader.INSTANCE whether a feature is supported. Features named DISABLE_ or
 * REMOVE_ are negated so each constant reads as a capability, and a few constants OR two features
 * together. Some debug switches come from Log.isLoggable instead. Every field except
 * SUPPORT_GAO_DING_NAME is static final, so callers read one snapshot for the life of the process.
 */
package com.motorola.camera;

import android.util.Log;

public abstract class FeaturesUtil {
    public static final boolean SUPPORT_ACCELERATE = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.APP_ACCELERATE);
    /**
     * DISABLE_ features are inverted, so true here means the device did not turn the capability
     * off; the MCF, AI, face beauty, live filter and scene opt-in flags follow the same pattern.
     */
    public static final boolean SUPPORT_REPROC = !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_REPROC);
    public static final boolean SUPPORT_MCF = !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_MCF);
    public static final boolean SUPPORT_AI = !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_AI_MODELS);
    /**
     * CLI_DISPLAY and SMALL_CLI_DISPLAY are read separately, so either flag can be true without
     * the other.
     */
    public static final boolean SUPPORT_CLI = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CLI_DISPLAY);
    public static final boolean SUPPORT_CMS_ENABLE = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CMS_ENABLE);
    public static final boolean SUPPORT_SMALL_CLI = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SMALL_CLI_DISPLAY);
    public static final boolean SUPPORT_CLI_MIRROR_INSTANT_REVIEW = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CLI_MIRROR_INSTANT_REVIEW);
    public static final boolean SUPPORT_SMART_CLI = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SMART_CLI);
    public static final boolean SUPPORT_BG_SERVICE = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.BG_SERVICE_PROCESSING);
    /**
     * True when either the photo or the video dual-capture feature is present.
     */
    public static final boolean SUPPORT_DUAL_CAPTURE = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DUAL_CAPTURE_PHOTO) ||
            AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DUAL_CAPTURE_VIDEO);
    public static final boolean SUPPORT_FACE_BEAUTY = !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_FACE_BEAUTY);
    public static final boolean SUPPORT_LIVE_FILTER = !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_LIVE_FILTER);
    /**
     * With the default -1, an absent feature gives false; only a positive value such as 1 enables
     * motion capture, and 0 stays off.
     */
    public static final boolean SUPPORT_MOTION_CAPTURE = ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.MOTION_CAPTURE, -1)) > 0;
    
    public static final boolean SUPPORT_FACE_BEAUTY_MANUAL_CLI = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.FACE_BEAUTY_MANUAL_CLI);
    public static final boolean SUPPORT_GL_URGENT_THREAD = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.GL_URGENT_THREAD);
    
    public static final boolean SUPPORT_GRAVITY_SENSOR_RATE_UI = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.GRAVITY_SENSOR_RATE_UI);
    public static final boolean SUPPORT_LEVELER_ANTI_DITHER = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.LEVELER_ANTI_DITHER);
    public static final boolean SUPPORT_SCENE_OPT_IN = !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_SCENE_OPT_IN);
    public static final boolean SUPPORT_SELECTIVE_COLOR = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SELECTIVE_COLOR);
    public static final boolean SUPPORT_SEGMENTATION_MODE = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SEGMENTATION_MODE);
    /**
     * Either auto-enhance variant turns this on; the low-RAM variant is tracked separately below.
     */
    public static final boolean SUPPORT_AUTO_ENHANCE = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.GOOGLE_AUTO_ENHANCE) ||
            AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.GOOGLE_AUTO_ENHANCE_LOW_PERFORMANCE);
    public static final boolean SUPPORT_AUTO_ENHANCE_LOW_RAM = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.GOOGLE_AUTO_ENHANCE_LOW_RAM);
    public static final boolean SUPPORT_SUPER_ZOOM = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SUPER_ZOOM) ||
            AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SUPER_ZOOM_MCX);

    
    public static final boolean SUPPORT_P3 = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SUPPORT_P3);

    
    public static final boolean SUPPORT_PHOTO_BOOTH = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PHOTO_BOOTH);

    
    public static final boolean SUPPORT_MAIN_2X_TOGGLE = AppFeatures.LazyLoader.INSTANCE
            .supports(AppFeatures.Feature.ZOOM_MAIN_2X);

    
    /**
     * Also turned on when the BG_PROC_SAME_PROCESS log tag is set to DEBUG or VERBOSE, which is
     * checked only when the class loads.
     */
    public static final boolean SUPPORT_BG_SERVICE_SAME_PROCESS =
            AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.BG_SERVICE_PROCESSING_SAME_PROCESS) ||
            Log.isLoggable("BG_PROC_SAME_PROCESS", Log.DEBUG);

        
    /**
     * Inverts REMOVE_HDR_SETTING_UI, so the HDR setting is shown unless the device removes it.
     */
    public static final boolean SUPPORT_HDR_SETTING_UI = !(
            AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.REMOVE_HDR_SETTING_UI));

    
    public static final boolean SUPPORT_VIDEO_FOCUS_TRACKING_AUTO_MODE =
            AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_FOCUS_TRACKING_AUTO_MODE);
    /**
     * Reads SUPPORT_VIDEO_FOCUS_TRACKING_AUTO_MODE, which must stay declared above this field;
     * declared after it, that field would still hold its default false here, and auto mode alone
     * would no longer enable tracking.
     */
    public static final boolean SUPPORT_VIDEO_FOCUS_TRACKING =
            AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_FOCUS_TRACKING) ||
                    SUPPORT_VIDEO_FOCUS_TRACKING_AUTO_MODE;
    public static final boolean SUPPORT_VIDEO_RECORDING_KNIFE_SWITCH =
            AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_RECORDING_KNIFE_SWITCH);
    public static final boolean SUPPORT_VIDEO_DV =
            AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_DV);
    
    public static final boolean SUPPORT_RAW_OFFLINE_UI_FOR_NV =
            (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SUPPORT_AUTO_NV_OPTION));

    public static final boolean VIDEO_MODE_EXTERNAL_DISPLAY_DEFAULT_OFF =
            (AppFeatures.LazyLoader.INSTANCE.supports(
                    AppFeatures.Feature.VIDEO_EXTERNAL_DISPLAY_DEFAULT_OFF));

    public static final boolean LIMIT_EXTERNAL_DISPLAY_VIDEO_SIZE =
            (AppFeatures.LazyLoader.INSTANCE.supports(
                    AppFeatures.Feature.VIDEO_EXTERNAL_DISPLAY_FHD_30_LIMIT));
    
    public static final boolean AI_CAMERA_CUSTOMIZED_LIMITED_SETS =
            AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AI_CAMERA_CUSTOMIZED_LIMITED_TYPE1);
    
    public static final boolean ZOOM_COMPLETE_CHECK_ACTIVE_CAMERA =
            AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.ZOOM_COMPLETE_CHECK_ACTIVE_CAMERA);
    
    /**
     * Starts false and, unlike every other field here, can be reassigned after the class loads.
     */
    public static boolean SUPPORT_GAO_DING_NAME = false;
    
    /**
     * These debug switches follow a log tag's level read once at class load, so changing the tag
     * later does not affect them until the process restarts.
     */
    public static final boolean ENABLE_FRAME_LOG = Log.isLoggable("ENABLE_FRAME_LOG",
            Log.DEBUG);
    
    public static final boolean ENABLE_SPLIT_SCREEN = Log.isLoggable("ENABLE_SPLIT_SCREEN",
            Log.DEBUG);
    
    public static final boolean ENABLE_LP_DEBUG = Log.isLoggable("ENABLE_LP_DEBUG",
            Log.DEBUG);

    public static final boolean DEBUG_PHOTO_METADATA = Log.isLoggable("DEBUG_PHOTO_METADATA",
            Log.DEBUG);
}
