package com.motorola.camera.ui.uicomponents;

import com.motorola.camera3.R;

/**
 * This enum defines the types of all the components within the camera app.
 */
public enum AbstractComponent$Type {
    /**
     * Order 1 covers the core surfaces and roots, and order 2 covers the stage-1 and capture-bar
     * items.
     */
    CAMERA_VIEW(R.id.preview_surface, 1),
    COMPOSE_MANAGER(R.id.compose_root, 1),
    CAMERA_SURFACE_VIEW(R.id.camera_view_hdr10_stub, 1),
    TOAST(R.id.toast_ui, 1),
    DIALOG_POPUP(R.id.main, 1),
    STAGE1_UI(R.id.stage1_layout, 2),

    CAPTURE_BAR_CAMERA_SWITCH(R.id.camera_switch, 2),
    CAPTURE_BAR_GALLERY(R.id.camera_gallery, 2),
    SMALL_SCREEN_MODES_MENU(R.id.modes_menu, 2),
    CAPTURE_BAR_SHUTTER(R.id.capture_bar_shutter_layout, 2),
    DUAL_CAPTURE_CONTROL_BAR(R.id.capture_bar_dual_capture_control_bar, 2),
    /**
     * Entries given only an id use the one-argument constructor and get order 3.
     */
    INDICATOR_BAR(R.id.indicator_bar),
    CONTROL_BAR(R.id.control_bar),
    /**
     * A null id means this type is tied to no parent view resource.
     */
    INACTIVITY(null),
    MEDIA_CONTROL(null),
    AUTO_ENHANCE(null),
    PHOTO_BOOTH(R.id.photo_booth_stub),
    ONLINE_HELP(R.id.oneline_help_stub),
    PRO_MODE_BAR(R.id.pro_bar_stub),
    TALKBACK(R.id.talkback_stub),
    INSTRUCTIONAL_TEXT_BLOCK(R.id.instructional_stub),
    CLI_ONBOARD(R.id.cli_container_stub),
    EXTERNAL_DISPLAY_TIPS(R.id.external_display_tips_stub),
    SCENE_DETECTION_DEBUG(R.id.scene_debug_stub),
    DISPLAY_CUTOUT_CIRCLE(R.id.display_cutout_circle_stub),
    CONTROL_PANEL(R.id.control_panel_container),
    CAPTURE_CONTROL_BUTTON(R.id.capture_control_button_stub),
    ZOOM_TOGGLE(R.id.zoom_bar_stub),
    RECORDING_TOAST(R.id.recording_toast_stub),
    UI_GUIDELINES(R.id.controls_2020_layout),
    VIDEO_CAPTURE_BAR_CONTROLS(R.id.video_capture_bar_stub),
    FACE_BEAUTY_CONTROL_BAR(R.id.face_beauty_control_stub),
    MOTION_CAPTURE_CONTROL_BAR(R.id.motion_capture_control_stub),
    TIME_LAPSE_SLIDER_BAR(R.id.time_lapse_slider_bar_stub),
    VIDEO_PORTAIT_SLIDER_BAR(R.id.video_portrait_slider_bar_stub),
    VIDEO_PORTAIT_TOAST(R.id.video_portrait_toast_stub),
    MIRROR_CONTROL_PANEL(R.id.mirror_control_panel_stub),
    SELECT_COLOR_SLIDER_BAR(R.id.select_color_slider_bar_stub),
    PORTRAIT_BOKEH_SLIDER_BAR(R.id.portrait_bokeh_slider_bar_stub),
    FILTER_COMPONENT(R.id.live_filter_bar_stub),
    LONG_EXPOSURE_COMPONENT(R.id.long_exposure_bar_stub),
    DUAL_CAPTURE_LAYOUT_BAR(R.id.dual_capture_layout_bar_stub),
    DUAL_CAPTURE_AUDIO_LENS_SWITCH(R.id.audio_lens_switch_toggle_stub),
    INDICATION_BAR_VIDEO_RECORDING(R.id.indicator_bar_video_recording_stub),
    SCENE_DETECTION_OPT_IN(R.id.scene_detection_opt_in_stub),
    SCAN_BAR_COMPONENT(R.id.scan_bar_stub),
    SCAN_BAR_CARD_COMPONENT(R.id.scan_bar_card_stub),
    DUAL_CAPTURE_PREVIEW_SWAP(R.id.dual_capture_preview_swap_stub),
    APP_INFO(R.id.app_info_stub),
    UPDATE_PROMPT(R.id.app_updates_stub),
    CUTOUT_MODE(R.id.cutout_mode_stub),
    MASK_UI(R.id.mask_stub),
    BANNER_PROMPT(R.id.app_prompt_stub),
    SUPER_SLOW_MOTION(R.id.super_slow_motion_stub),
    LEVELER(R.id.leveler_stub),
    SLIDE_SCAN_CONTROLLER(R.id.slide_scan_control_stub),
    TUTORIAL(R.id.tutorial_stub),
    TUTORIAL_MODE(R.id.tutorial_mode_stub),
    PANO_TUTORIAL(R.id.pano_tutorial_stub),
    SCENE_DETECTION_PILL(R.id.scene_detection_pill_stub),
    AUTO_FOCUS_TRACKING_ROI(R.id.auto_focus_tracking_stub),
    VIDEO_DV_BOARD(R.id.video_dv_board_stub),
    VIDEO_DV_TIMER(R.id.video_dv_timer_stub),
    VIDEO_DV_TUTORIAL(R.id.video_dv_tutorial_stub),
    VIDEO_NV_PROMPT(R.id.video_nv_prompt_stub),
    VSTAB_IHC_BUTTON(R.id.vstab_ihc_stub),
    VSTAB_IHC_LUX_TOAST(R.id.vstab_ihc_lux_toast_stub);

    /**
     * If set, this type manages the view(s) child of the given resource id.
     */
    public final Integer mParentResId;

    /**
     * Defines the order to init and start all the components.
     */
    public final int mOrder;

    /**
     * Integer rather than int so that entries can carry null.
     */
    private AbstractComponent$Type(final Integer parentViewResId, int order) {
        mParentResId = parentViewResId;
        mOrder = order;
    }

    // Components without an explicit order use order 3.
    private AbstractComponent$Type(final Integer parentViewResId) {
        mParentResId = parentViewResId;
        mOrder = 3;
    }
}
