/*
 * Lists fixed tutorial pages, each tied to a first-use flag. Pages of one multi-page tutorial
 * share the same flag, so completing any of them clears it for the whole set. Every page uses the
 * same background and sets mIsVideo and mHasComparison to false. Titles and texts are looked up
 * from resources through CameraApp.sInstance on every read, so the app instance must exist before
 * they are used.
 */
package com.motorola.camera.ui.controls_2020.tutorial

import com.motorola.camera.CameraApp
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R

/**
 * One page of a mode tutorial: title, text, mode icon and either a background image or a video
 * card. mSetting is the first-use flag of the mode; it is cleared when the user completes the
 * tutorial on this page. The long exposure pages are in the order of the LONG_EXPOSURE_TYPE values
 * (traffic, water, light, star), so the tutorial can open on the type in use.
 */
enum class TutorialModeConfig(
    private val mTitleRes: Int,
    private val mContentRes: Int,
    @JvmField val mIcon: Int,
    @JvmField val mBackgroundRes: Int,
    @JvmField val mIsVideo: Boolean,
    @JvmField val mHasComparison: Boolean,
    @JvmField val mSetting: SettingsManager.Key<Boolean>?
) {
    /**
     * The action shot page uses the photo icon and the motion capture first-use flag.
     */
    SCREEN_MODE_ACTION_SHOT(R.string.tutorial_title_action_shot, R.string.tutorial_content_action_shot,
        R.drawable.ic_mode_photo, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_MOTION_CAPTURE),
    SCREEN_MODE_MACRO(R.string.tutorial_title_macro, R.string.tutorial_content_macro,
        R.drawable.ic_mode_macro_photo, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_MACRO_TUTORIAL),
    /**
     * The IHC page takes its title from the control panel's stabilization string rather than from
     * a tutorial title.
     */
    SCREEN_MODE_IHC(R.string.setting_control_panel_stabilization_ihc, R.string.tutorial_content_ihc,
        R.drawable.ic_stabilize_ihc_on, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_VSTAB_IHC),
    /**
     * The two video DV pages share their title, icon and flag and differ only in their text: tap
     * to start or stop, then swipe to zoom.
     */
    SCREEN_MODE_VIDEO_DV_1(R.string.tutorial_title_video_dv, R.string.video_dv_board_text_tap_start_stop,
        R.drawable.ic_mode_video, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_VIDEO_DV),
    SCREEN_MODE_VIDEO_DV_2(R.string.tutorial_title_video_dv, R.string.video_dv_board_text_swipe_zoom,
        R.drawable.ic_mode_video, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_VIDEO_DV),
    SCREEN_MODE_SMART_EIS(R.string.tutorial_title_smart_eis, R.string.tutorial_content_smart_eis,
        R.drawable.ic_mode_video, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_SMART_EIS),
    /**
     * The two spot colour pages share their content text and icon; the title and first-use flag
     * tell video from photo.
     */
    SCREEN_MODE_SPOT_COLOR_VIDEO(R.string.setting_mode_spot_color_video, R.string.tutorial_content_spot_color,
        R.drawable.ic_mode_spot_color, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_SPOT_COLOR_VIDEO_TUTORIAL),
    SCREEN_MODE_SPOT_COLOR_PHOTO(R.string.setting_mode_spot_color_photo, R.string.tutorial_content_spot_color,
        R.drawable.ic_mode_spot_color, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_SPOT_COLOR_PHOTO_TUTORIAL),
    SCREEN_MODE_PHOTO_BOOTH(R.string.setting_mode_photo_booth, R.string.tutorial_content_photo_booth,
        R.drawable.ic_mode_photo_booth, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_PHOTO_BOOTH_TUTORIAL),
    /**
     * Moving a page among these four, or inserting one, would make the tutorial open on the wrong
     * long exposure type.
     */
    SCREEN_MODE_LONG_EXPOSE_TRAFFIC(R.string.tutorial_title_lp_traffic, R.string.tutorial_content_lp_traffic,
        R.drawable.ic_mode_long_exposure, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_LONG_EXPOSURE_TUTORIAL),
    SCREEN_MODE_LONG_EXPOSE_WATER(R.string.tutorial_title_lp_water, R.string.tutorial_content_lp_water,
        R.drawable.ic_mode_long_exposure, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_LONG_EXPOSURE_TUTORIAL),
    SCREEN_MODE_LONG_EXPOSE_LIGHT(R.string.tutorial_title_lp_light, R.string.tutorial_content_lp_light,
        R.drawable.ic_mode_long_exposure, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_LONG_EXPOSURE_TUTORIAL),
    SCREEN_MODE_LONG_EXPOSE_STAR(R.string.tutorial_title_lp_star, R.string.tutorial_content_lp_star,
        R.drawable.ic_mode_long_exposure, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_LONG_EXPOSURE_TUTORIAL),
    /**
     * The four tilt-shift pages share their title, icon and flag; only the content text changes
     * from page to page.
     */
    SCREEN_MODE_TILT_SHIFT_1(R.string.setting_mode_tilt_shift, R.string.tutorial_content_tilt_shift_1,
        R.drawable.ic_mode_tilt_shift, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_TILT_SHIFT_TUTORIAL),
    SCREEN_MODE_TILT_SHIFT_2(R.string.setting_mode_tilt_shift, R.string.tutorial_content_tilt_shift_2,
        R.drawable.ic_mode_tilt_shift, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_TILT_SHIFT_TUTORIAL),
    SCREEN_MODE_TILT_SHIFT_3(R.string.setting_mode_tilt_shift, R.string.tutorial_content_tilt_shift_3,
        R.drawable.ic_mode_tilt_shift, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_TILT_SHIFT_TUTORIAL),
    SCREEN_MODE_TILT_SHIFT_4(R.string.setting_mode_tilt_shift, R.string.tutorial_content_tilt_shift_4,
        R.drawable.ic_mode_tilt_shift, R.drawable.tutorial_mode_background, false, false,
        SettingsManager.FIRST_TIME_USE_TILT_SHIFT_TUTORIAL);

    /**
     * Resolved on each read rather than stored, so the current resources decide the text.
     */
    val mTitle: String
        get() = CameraApp.sInstance.getString(mTitleRes)

    /**
     * Same lookup as mTitle, for the page text.
     */
    val mContent: String
        get() = CameraApp.sInstance.getString(mContentRes)
}
