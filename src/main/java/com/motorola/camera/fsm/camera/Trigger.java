/*
 * Carries one Event value together with optional data, a synchronous flag and a mutable result
 * flag. Equality and hashing look only at the event, so triggers with the same event but different
 * data count as equal in sets and maps. The nested enums declare the event constants, the trigger
 * sources and smaller value sets such as drag direction, headset plug status and switch type.
 */
package com.motorola.camera.fsm.camera;
import androidx.annotation.Keep;

/**
 * Trigger to change state in the FSM
 */
public final class Trigger {
    /**
     * The only field that equals and hashCode read; it must be non-null for hashCode.
     */
    public final Trigger.Event mEvent;
    /**
     * Payload of any type, possibly null; equals and hashCode ignore it, but toString shows it.
     */
    public final Object mData;
    /**
     * Fixed at construction and left out of equals, hashCode and toString.
     */
    public final boolean mSyncronous;
    /**
     * The only non-final field, starting false. Nothing in this class writes it, and it takes no
     * part in equals, hashCode or toString.
     */
    public boolean mResult = false;

    public Trigger() {
        // Uses CAMERA_SWITCH_PREVIEW_END with no data and the flag false, so it equals any other
        // trigger built with that event.
        this(Trigger.Event.CAMERA_SWITCH_PREVIEW_END, null, false);
    }

    /**
     * Constructor - with event enum
     *
     * @param event Trigger event
     */
    public Trigger(Trigger.Event event) {
        // Same as the three-argument form with null data and syncronous false.
        this(event, null, false);
    }

    /**
     * Constructor - with event enum, data object and synchronous flag.
     *
     * @param event      Trigger event
     * @param data       Associated data
     * @param syncronous If true, event processed synchronously.
     */
    public Trigger(Trigger.Event event, Object data, boolean syncronous) {
        mEvent = event;
        mData = data;
        mSyncronous = syncronous;
    }

    @Override
    public boolean equals(Object cmp) {
        // Only the event decides: new Trigger(CAPTURE, a, true) equals new Trigger(CAPTURE, b,
        // false), whatever a and b are.
        return this == cmp ||
                (cmp != null && this.getClass() == cmp.getClass() &&
                        mEvent == ((Trigger) cmp).mEvent);
    }

    @Override
    public int hashCode() {
        // Hashes the event alone so equal triggers hash alike; a null event throws here.
        return mEvent.hashCode();
    }

    @Override
    public String toString() {
        // Leaves out mSyncronous and mResult.
        return "Trigger{" +
                "mEvent=" + mEvent +
                ", mData=" + mData +
                '}';
    }

public enum CaptureExperience {
    FAST_CAPTURE,
    SLOW_CAPTURE,
}

public enum DragDirection{
    UNKNOWN,
    LEFT,
    RIGHT,
    UP,
    DOWN
}

/**
 *  This enumeration is the list of valid triggers used
 *  to advance state.
 */
public enum Event {
    /**
     * A Trigger holds exactly one of these constants, and Trigger.equals compares it by identity
     * with ==.
     */
    ACTIVITY_LAUNCHED,
    ACTIVITY_RESULT,
    AE_READY,
    ALWAYS_AWARE_CONNECT_WIFI,
    AUTO_ADVANCE,
    AUTO_FOCUS_TRACKING_CANCEL,
    ANTI_BANDING_UPDATE,
    BACK_KEY,
    BATTERY_LOW,
    BATTERY_OK,
    BEAUTY_BAR_DRAG,
    BEAUTY_UPDATE,
    BEAUTY_PREVIEW_UPDATE,
    BOKEH_COMPLETE,
    BOKEH_DRAG,
    BOKEH_UPDATE,
    BOUNCE_SETTING_TAB,
    BOUNCE_COMPLETE,
    CAMERA_DISCONNECTED,
    CAMERA_SWITCH,
    CAMERA_SWITCH_PREVIEW_END,
    CAMERA_AVAILABLE,
    CAMERA_UNAVAILABLE,
    CAPTURE,
    CAPTURE_CANCEL,
    CAPTURE_COMPLETE,
    CAPTURE_MEMORY_CHECK,
    CAPTURE_STOP,
    CLOSE_APP,
    CLOSE_CAMERA_CALLED,
    CLOSE_CAMERA_COMPLETE,
    CLOSE_SESSION_COMPLETE,
    CLOSE_APP_COMPLETE,
    CODEC_LOW,
    COLLAGE_FINISHED,
    CONTROL_PANEL_TORCH_AUTO_UPDATE,
    CONTROL_PANEL_UPDATE,
    CREATE_CAMERA_REPROC_SESSION_COMPLETE,
    CREATE_CAMERA_SESSION_COMPLETE,
    CREATE_CAMERA_SESSION_MODE_CHANGE,
    CREATE_REQUEST_COMPLETE,
    CURRENT_MEMORY_NOT_AVAILABLE,
    DEBUG_MENU,
    DIALOG_CANCEL,
    DIALOG_COMPLETE,
    DV_POSTURE_CHANGE,
    DV_EXIT,
    START_LENS,
    DRAG_COMPLETE,
    DRAG_FAILED,
    DRAG_HORIZONTAL,
    DRAG_VERTICAL,
    ERROR,
    ERROR_CLOSED,
    ERROR_RETRY,
    ERROR_CINEMAGRAPH,
    EXIT_SMART_CAMERA,
    EXP_COMP,
    EXP_COMP_COMPLETE,
    EXP_COMP_EXIT,
    EXP_COMP_SET,
    FATAL_ERROR_CINEMAGRAPH,
    FIRST_USE_SMARTER_CAMERA,
    FLING_RIGHT,
    FOCUS_COMPLETE,
    FORCE_CLOSE_CINEMAGRAPH,
    FRAME_COLLECTED,
    GET_CHARACTERISTICS_COMPLETE,
    GET_DOC_COMPLETE,
    HEADSET_PLUG,
    HELP_COMPLETE,
    INACTIVE_TIMEOUT,
    INIT,
    LAUNCH_MODE_UI,
    HIDE_MODE_UI,
    HIDE_MODE_UI_FINISHED,
    HIGH_THERMAL_LEVEL,
    LICENSES,
    LAUNCH_SMART_ACTIONS_UI,
    LOADING_PREVIEW_COMPLETE,
    LOADING_COMPLETE,
    LOADING_COMPLETE_SHOW_UI,
    LOADING_SWITCH_MODE,
    LOCK_COMPLETE,
    GALLERY_CLOSED,
    /**
     * Separate from Trigger.TriggerType.KEY; the two enums only share the name.
     */
    KEY,
    LAST_FRAME_ADDED,
    KILL_APP,
    LONG_PRESS,
    LP_CAPTURE_FAIL,
    MCF_FRAME_COLLECTION_DONE,
    MCF_INIT_COMPLETE,
    MCF_PROCESSING_COMPLETE,
    MCF_FULL_FRAME_CONFIG_UPDATE,
    MEDIA_CONTROL_SWITCH_CAMERA,
    MEDIA_CONTROL_TAKE_PICTURE,
    MEMORY_AVAILABLE,
    MEMORY_NOT_AVAILABLE,
    MODE_INFO_DIALOG,
    MODE_MENU_EDIT,
    MODE_MENU_EDIT_FINISH,
    MODE_SLIDER_EDIT,
    MODE_SLIDER_EDIT_FINISH,
    NO_CAMERAS,
    NO_RESULTS,
    NEW_INTENT_REQUEST,
    ON_PAUSE,
    ON_DESTROY,
    ONLINE_HELP_BACK,
    ONLINE_HELP_BACK_COMPLETE,
    ONLINE_HELP_CLOSE,
    ONLINE_HELP_OPEN,
    ONLINE_HELP_OPEN_FINISHED,
    ONLINE_HELP_READING,
    OPEN_CAMERA,
    OPEN_CAMERA_TIMEOUT,
    OPEN_CAMERA_TOP,
    OPEN_COMPLETE,
    OPEN_EMPTY,
    OPEN_FAILED,
    OPEN_PHOTO,
    ON_SCREEN_SETTING_CHANGE,
    ORIENTATION_CHANGE,
    PANO_INIT_COMPLETE,
    PANO_PROGRESS,
    PERMISSION_DENIED,
    PERMISSION_GRANTED,
    PERMISSION_REQUIRED,
    PERMISSION_RESULTS,
    CAPTURE_FAILED,
    PHOTO_SIZE_SETTING_CLOSED_FINISHED,
    PHOTO_SIZE_SETTING_OPENED,
    PHOTO_SIZE_SETTING_OPENED_FINISHED,
    PHOTOS_STABILIZE_CLOSED,
    PRO_SLIDER_BAR_UPDATE,
    RECORDER_STOPPED,
    RECORDER_ERROR,
    RECORDING_ERROR,
    RECORDING_PREPARED,
    RECORDING_PAUSED,
    RECORDING_RESUMED,
    RECORDING_STARTED,
    RECORDING_STOPPED,
    REVIEW_ACCEPT,
    REVIEW_CANCEL,
    REVIEW_PLAY,
    REVIEW_COMPLETE,
    QCFA_CAPTURE_RAW_COMPLETE,
    QCFA_CREATE_REPROC_REQUEST,
    QCFA_CREATE_REPROC_REQUEST_COMPLETE,
    QCFA_REMOSAIC_PROCESS_COMPLETE,
    QCFA_SHOT_COMPLETE,
    QUICK_DRAW_CAMERA_FACING_SETTING_OPENED,
    QUICK_DRAW_CAMERA_FACING_SETTING_CLOSED_FINISHED,
    ROI_DRAG,
    ROI_LONG_PRESS,
    ROI_SET_EXIT,
    ROI_SET_COMPLETE,
    ROI_SINGLE_TAP,
    SAME_FACING_SWITCH,
    SAVING_COMPLETE,
    SCALE,
    SCENE_UPDATE,
    SCENE_ACTION_EXIT,
    SET_AUTO_FOCUS_COMPLETE,
    REQUEST_REPEATING_REFRESH,
    SET_REPEATING_COMPLETE,
    SET_SURFACE,
    SETTINGS_CHANGED_DISABLED,
    SETTINGS_CLOSED_FINISHED,
    SETTINGS_CLOSE_POPUP,
    SETTINGS_DRAG_ERROR,
    SETTINGS_LIST_CLOSED,
    SETTINGS_LIST_OPENED,
    SETTINGS_LIST_SELECTED,
    SETTINGS_OPENED_FINISHED,
    SETTINGS_OPEN_POPUP,
    SETTINGS_UPDATE,
    SETTINGS_UPDATE_PARAM,
    SHUTTER_BUTTON_CANCEL,
    SHUTTER_BUTTON_CLICKED,
    SHUTTER_BUTTON_DOWN,
    SHUTTER_BUTTON_UP,
    SINGLE_TAP_UP,
    SINGLE_TAP_UP_CLI_DISPLAY,
    SMART_ACTION_START_SCAN,
    SMART_RETRY_BUTTON,
    SPOT_COLOR_DRAG,
    TRACKING_ROI_SINGLE_TAP,
    START_COMPLETE,
    STOP_COMPLETE,
    STOP_REPEATING_COMPLETE,
    STORAGE_CHANGED,
    SLOW_MOTION_READY,
    SURFACES_COMPLETE,
    SWITCH_MODE,
    RELOAD_MODE,
    TOGGLE_MLRN,
    TIMER_COMPLETE,
    TONE_FINISHED,
    TORCH_UPDATE,
    TRIPOD_LAYOUT_CHANGED,
    TUTORIAL_FINISH,
    TUTORIAL_SKIP,
    UPDATE_ANALYTICS_DATA,
    VOICE_ASSISTANT_CAPTURE,
    VOICE_ASSISTANT_SWITCH,
    VIDEO_CAPTURE,
    VIDEO_AUTO_FPS,
    VIDEO_DATA_CLEAR,
    VIDEO_PAUSE,
    VIDEO_PORTRAIT_SWITCH,
    VIDEO_REACH_MAX_DURATION,
    VIDEO_STABILIZATION_UPDATE,
    VIDEO_THERMAL_UPDATE,
    VSTAB_STOP_DETECTION_ON,
    VSTAB_STOP_DETECTION_OFF,
    UI_2D_COMPONENT_INIT_COMPLETE,
    UI_3D_COMPONENT_INIT_COMPLETE,
    UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE,
    WAIT_COMPLETE,
    WAIT_TOP_APP,
    WAIT_ZOOM_COMPLETE,
    WATERMARK_END_UI,
    WATERMARK_SHOW_UI,
    ZOOM_DRAG,
    ZOOM_COMPLETE,
    ZOOM_EXIT,
    ZOOM_FIRST_ANIMATION,
    ZOOM_FIRST_RESET,
    ZOOM_JUMP,
    // Sent by the small screen modes menu: a touch restarts its hide timer, a cancelled touch
    // asks for the hide to be scheduled again.
    RESET_HIDE_TIMER,
    SCHEDULE_HIDE_REQUEST,
    // Sent by the long exposure slider when the star mode tripod UI, the maximum exposure
    // distance, the image count or the tripod dialog need an update.
    REQUEST_LP_TRIPOD_UI_CHANGED_IMMEDIATELY,
    REQUEST_LP_MAX_EXP_DISTANCE,
    REQUEST_LP_IMAGE_COUNT_CHANGE_IMMEDIATELY,
    REQUEST_LP_TRIPOD_DIALOG_ENABLE,
    // Sent by the scene detection pill on a touch down or move, so components showing a
    // transient state outside it can reset.
    RESET_COMPONENT,
}

/**
 * Headset Plug Action.
 */
public enum HeadsetPlugStatus {
    UNKNOWN,
    PLUG,
    UNPLUG
}

public enum SwitchType {
    TOUCH,
    GESTURE,
    AOV
}

/**
 * Type of the Trigger.
 */
@Keep
public enum TriggerType {
    KEY,
    MEDIA_CONTROL,
    SHUTTER_BTN,
    TOUCH,
    VOICE_ASSISTANT,
    STYLUS,
    DV_AUTO,
    DV_BOARD
}
}
