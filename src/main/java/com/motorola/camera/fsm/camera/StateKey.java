/*
 * Wraps an ordered sequence of Key keywords so it can act as a value key in a transition table.
 * The constructor copies the keywords into the key's own array, and equals and hashCode both work
 * element by element on that array in order. Two keys built from the same keywords in the same
 * order are therefore interchangeable as map keys.
 */
package com.motorola.camera.fsm.camera;

import java.util.Arrays;

/**
 * This class is for key of a transition table, which is an ordered sequence of
 * keywords.
 */
public final class StateKey {
    /* The keywords array */
    public final StateKey.Key[] mKey;

    public StateKey(StateKey.Key... key) {
        // The varargs array is copied, so if a caller later changes its own array, the key and its
        // hash code stay the same; a call with no arguments gives a zero-length key.
        mKey = new StateKey.Key[key.length];
        System.arraycopy(key, 0, mKey, 0, key.length);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class is final, so comparing getClass() accepts exactly the same objects as an
        // instanceof check would.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        StateKey key = (StateKey) o;

        // The comparison is order-sensitive: a key of MODE then PHOTO does not equal a key of
        // PHOTO then MODE.
        return Arrays.equals(mKey, key.mKey);

    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode agrees with the Arrays.equals test above, so equal keys give equal
        // hashes, as hash-based lookups require.
        return mKey != null ? Arrays.hashCode(mKey) : 0;
    }

    @Override
    public final String toString() {
        // Renders the keywords in order, for example "[MODE, PHOTO]".
        return Arrays.toString(mKey);
    }

/**
 * Enum constants compare by identity, so elements of a key match only when they are the same
 * constant.
 */
public enum Key {
    /** Keywords that are used in fsm */
    RESET,
    INIT,  // Initial state
    MODE,
    SINGLE,  // photo shot
    MULTISHOT,  // MultiShot burst
    ZOOM,
    ONLINE_HELP,
    SETTINGS,
    CONTROL_PANEL,
    CLOSE_APP,
    CLOSE_WAIT,
    ERROR,
    EXIT,
    EXP_COMP,
    FIRST_USE, SECOND_USE,
    GALLERY,
    ROI,
    AUTO_FOCUS_TRACKING,
    PHOTO, VIDEO, PRO, PANO, PANOSHOT, WIDE_SELFIE, WIDE_SELFIE_SHOT,
    SMART_CAMERA, CINEMAGRAPH, BOKEH, SCENE, SPOT_COLOR, ACTION, BACK,
    ADJUSTMENT,
    CANCEL,
    CAPTURE, CAPTURE_CANCEL, CAPTURE_CODEC, CAPTURE_FRAME_COLLECTED,
    CAPTURE_STOP_REPEATING, CAPTURE_MCF, CAPTURE_TIMER,
    CAPTURING, CHANGE, CHANGE_NEW_INTENT, CLI_CAMERA, CLOSE, CLOSE_CAPTURE_SESSION,
    CLOSED, CODEC_VIDEO_PAUSED, CODEC_VIDEO_PAUSING, CODEC_VIDEO_PREPARE,
    CODEC_VIDEO_RECORDING, CODEC_VIDEO_RESUME, CODEC_VIDEO_STOP,
    CONFIGURE, CONFIGURE_CAPTURE_REQUEST, CONFIGURE_STREAMING_REQUEST,
    CONNECT_WIFI, COPY_PREVIEW, CREATE_CAPTURE_SESSION,
        CREATE_REPROC_REQUEST, CREATE_STREAMING_REQUEST,
    DRAG, DV_TIMER,
    GET_CHARACTERISTICS, GOTO_IDLE,
    HISTORY,
    IDLE, INACTIVITY,
    JUMP,
    LOCK_FOCUS, LP_CONTINUOUS_CAPTURE, LP_CONTINUOUS_SINGLE_CAPTURE,
        LP_CONTINUOUS_STOP, LP_START_PREVIEW, LP_CREATE_FINAL_REQUEST,
    CANNOT_SWITCH, MENU_EDIT, MODE_SHOW_UI,
    OPEN, OPEN_WAIT, OPENED,
    PAUSED, PAUSING, PERMISSIONS, PERMISSIONS_CHECK, PERMISSIONS_EXPLAIN,
        PERMISSIONS_OPTIONAL, PRELOCK_FOCUS, PREPARE_CAPTURE,
        QCFA_CAPTURE_JPEG, QCFA_CREATE_REPROCESS,
    RESUMING, REQUEST, RETRIGGER_BY_REGIONS, REVIEW, REVIEW_RESULT, ROI_LOCK,
    SAVING, SAVING_COLLAGE, SCENE_UPDATE, SCROLL, SET, SET_REPEATING_REQUEST, SETUP,
        SLIDER_EDIT, HIDE_MODE_UI, SMART_CAMERA_ACTIONS_UI,
        SMOOTH_JUMP, SNAPSHOT, STOPPING,
        SUPER_SLOW_MOTION_PROCESSING,
    TEARDOWN, TEARDOWN_WAIT, TIMELAPSE_PROCESSING,
        TIMELAPSE_PROCESSING_LAUNCHED,
        TRIGGER_BY_REGIONS, TRIGGER_BY_SWITCHING_MODE, TUTORIAL_FEEDBACK,
        TUTORIAL_VIDEO_DV,
    UNLOCK_FOCUS, UPDATE, UI_COMPONENT,
    WAIT, WAIT_FOR_AE, WAIT_FOR_DOC, WAIT_FOR_MEMORY,
        WAIT_FOR_PROCESS, WAIT_FOR_MCF_PROCESS,
        WAIT_FOR_SURFACES, WAIT_FOR_TONE, WAIT_FOR_RESUME_ACTIVITY,
        WAIT_FOR_TOP_ACTIVITY, WAIT_FOR_ZOOM,
        WAIT_MCF_INIT,
}
}
