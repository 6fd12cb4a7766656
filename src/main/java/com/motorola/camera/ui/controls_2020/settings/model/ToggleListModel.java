/*
 * Lists the on/off settings of the settings screen, tying each one to its setting key, its
 * preference key resource and an optional icon, camera type, title and summary. Each constant
 * passes a bitmask that can null out optional arguments, so the fields keep only what the mask
 * lets through. The title and summary chosen for the front-mirror and tap-anywhere entries are
 * evaluated once, when the enum class loads, so later changes in device support are not reflected.
 */
package com.motorola.camera.ui.controls_2020.settings.model;

import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;


public enum ToggleListModel {
    /**
     * Mask 124 is 0x7C, which sets bits 4, 0x10, 0x20 and 0x40, so the icon, camera type, title
     * and summary all end up null.
     */
    INSTANT_REVIEW(SettingsManager.DUAL_SCREEN_REVIEW, R.string.settings_list_external_display_instant_review_key, (Integer) null, (CameraType) null, (Integer) null, (Integer) null, 124),
    CAMERA_CARTOON(SettingsManager.DUAL_SCREEN_ANIMATION, R.string.settings_list_external_display_camera_cartoon_key, (Integer) null, (CameraType) null, (Integer) null, (Integer) null, 124),
    /**
     * Mask 120 is 0x78: bit 4 is clear, so the checked icon is kept, while camera type, title and
     * summary are nulled.
     */
    AUTO_SMILE_CAPTURE(SettingsManager.AUTO_SMILE_CAPTURE, R.string.settings_list_ai_smile_capture_key, Integer.valueOf(R.drawable.ic_auto_smile_capture_on), (CameraType) null, (Integer) null, (Integer) null, 120),
    AUTO_GESTURE_CAPTURE(SettingsManager.GESTURE_CAPTURE, R.string.settings_list_ai_gesture_capture_key, Integer.valueOf(R.drawable.ic_gesture_capture_on), (CameraType) null, (Integer) null, (Integer) null, 120),
    SMART_COMPOSITION(SettingsManager.SMART_COMPOSITION, R.string.settings_list_ai_smart_composition_key, (Integer) null, (CameraType) null, (Integer) null, (Integer) null, 124),
    SHOT_OPTIMIZATION(SettingsManager.AI_SCENE_DETECTION, R.string.settings_list_ai_shot_optimization_key, Integer.valueOf(R.drawable.scene_detect_on), (CameraType) null, (Integer) null, (Integer) null, 120),
    /**
     * Mask 108 is 0x6C: bit 0x10 is clear, so the front main camera type is kept, and the icon,
     * title and summary are null.
     */
    LOW_LIGHT_SELFIE(SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE, R.string.settings_list_low_light_key, (Integer) null, CameraType.FRONT_MAIN, (Integer) null, (Integer) null, 108),
    AI_IMAGE_STABILIZATION(SettingsManager.MCF_AI_IMAGE_STABILIZATION_CAPTURE, R.string.settings_list_ai_image_stab_key, (Integer) null, (CameraType) null, (Integer) null, (Integer) null, 124),
    GOOGLE_LENS(SettingsManager.GOOGLE_LENS, R.string.settings_list_ai_google_lens_key, (Integer) null, CameraType.BACK_MAIN, (Integer) null, (Integer) null, 108),
    HDR(SettingsManager.HDR_WRAPPER, R.string.settings_list_capture_settings_hdr_key, Integer.valueOf(R.drawable.hdr_auto), (CameraType) null, (Integer) null, (Integer) null, 120),
    AUTO_MACRO(SettingsManager.AUTO_MACRO, R.string.settings_list_auto_macro_key, Integer.valueOf(R.drawable.ic_auto_macro), (CameraType) null, (Integer) null, (Integer) null, 120),
    /**
     * Mask 8 sets none of the tested bits, so all four optional values are kept;
     * isVideoMirrorSupported picks the mirror title and summary once, at class load.
     */
    FRONT_MIRROR(SettingsManager.FRONT_MIRROR, R.string.settings_list_photos_selfie_mirror_key, Integer.valueOf(R.drawable.ic_selfie_mirror_on), CameraType.FRONT_MAIN, Integer.valueOf(SettingsHelper.isVideoMirrorSupported() ? R.string.main_setting_front_mirror : R.string.main_setting_photo_front_mirror), Integer.valueOf(SettingsHelper.isVideoMirrorSupported() ? R.string.main_setting_front_mirror_summary : R.string.main_setting_front_photo_mirror_summary), 8),
    EFFICIENT_VIDEO(SettingsManager.HEVC, R.string.settings_list_videos_efficient_video_key, Integer.valueOf(R.drawable.ic_video_size), (CameraType) null, (Integer) null, (Integer) null, 120),
    AUDIO_ZOOM(SettingsManager.AUDIO_ZOOM_ENABLED, R.string.settings_list_videos_audio_zoom_key, Integer.valueOf(R.drawable.audio_zoom), (CameraType) null, (Integer) null, (Integer) null, 120),
    AUDIO_NOISE_CANCELLATION(SettingsManager.AUDIO_NOISE_CANCELLATION_ENABLED, R.string.settings_list_videos_audio_noise_cancellation_key, Integer.valueOf(R.drawable.ic_ai_crystal), (CameraType) null, (Integer) null, (Integer) null, 120),
    VIDEO_AUTO_FPS(SettingsManager.AUTO_FPS, R.string.settings_list_videos_auto_fps_key, (Integer) null, (CameraType) null, (Integer) null, (Integer) null, 124),
    AUTO_FOCUS_TRACING(SettingsManager.AUTO_FOCUS_TRACKING, R.string.settings_list_videos_auto_focus_tracking_key, (Integer) null, (CameraType) null, (Integer) null, (Integer) null, 124),
    /**
     * Mask 40 is 0x28: of the tested bits only 0x20 is set, so the icon and summary survive and
     * the title is null; the summary text depends on hasCliDisplay as read at class load.
     */
    TAP_ANYWHERE(SettingsManager.CAPTURE_TAP_ANYWHERE, R.string.settings_list_capture_settings_tap_anywhere_key, Integer.valueOf(R.drawable.ic_tap_anywhere_on), (CameraType) null, (Integer) null, Integer.valueOf(SettingsHelper.hasCliDisplay() ? R.string.main_setting_tap_anywhere_summary_dual_screen : R.string.main_setting_tap_anywhere_summary), 40),
    SHUTTER_SOUND(SettingsManager.SHUTTER_TONE, R.string.settings_list_capture_settings_shutter_sound_key, Integer.valueOf(R.drawable.ic_sound_on), (CameraType) null, (Integer) null, (Integer) null, 120),
    GRID(SettingsManager.ASSISTIVE_GRID, R.string.settings_list_capture_settings_grid_key, (Integer) null, (CameraType) null, (Integer) null, (Integer) null, 124),
    LEVELER(SettingsManager.PRO_LEVELER, R.string.settings_list_capture_settings_leveler_key, (Integer) null, (CameraType) null, (Integer) null, (Integer) null, 124),
    KEEP_LAST_MODE(SettingsManager.KEEP_LAST_MODE, R.string.settings_list_capture_settings_keep_last_mode_key, (Integer) null, (CameraType) null, (Integer) null, (Integer) null, 124),
    LOCATION(SettingsManager.GEO_LOCATION_STATE, R.string.settings_list_save_location_key, (Integer) null, (CameraType) null, (Integer) null, (Integer) null, 124);
    
    public static final Object Companion = new Object();
    public final Integer iconCheckedId;
    /**
     * Always null, because the constructor takes no argument for it.
     */
    public final Integer iconUncheckedId;
    public final int key;
    public final SettingsManager.Key setting;
    public final Integer summary;
    public final CameraType cameraType;
    public final Integer title;

    // Each set bit of defaultsMask resets the matching optional argument to null.
    ToggleListModel(SettingsManager.Key setting, int key, Integer iconCheckedId, CameraType cameraType, Integer title,
            Integer summary, int defaultsMask) {
        this.setting = setting;
        this.key = key;
        // Only bits 4, 0x10, 0x20 and 0x40 are tested here; bit 8, which most masks set, has no
        // effect on any field.
        this.iconCheckedId = (defaultsMask & 4) != 0 ? null : iconCheckedId;
        this.iconUncheckedId = null;
        this.cameraType = (defaultsMask & 0x10) != 0 ? null : cameraType;
        this.title = (defaultsMask & 0x20) != 0 ? null : title;
        this.summary = (defaultsMask & 0x40) != 0 ? null : summary;
    }
}
