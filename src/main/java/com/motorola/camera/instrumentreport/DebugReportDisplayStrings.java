/*
 * Builds the labels shown in the camera debug report. One map holds the localized word for each
 * cold-start flag value. The other maps an event tag to a TranslateObject, which turns the tag
 * plus the current cursor row into display text. The constructor fills both maps from app string
 * resources, so CameraApp.sInstance must already be set. A TranslateObject can append cold start,
 * mode and camera from the row, while ShotToShotTranslateObject lists the capture features that
 * were on when asked for detail.
 */
package com.motorola.camera.instrumentreport;

import android.content.Context;

import com.motorola.camera.CameraApp;
import com.motorola.camera3.R;

import java.util.HashMap;
import android.database.Cursor;
import com.motorola.camera.settings.SettingsManager;

public final class DebugReportDisplayStrings {
    public static DebugReportDisplayStrings mDebugReportDisplayStrings;
    /**
     * Keyed by Boolean values. In the code here only the true entry is read, by getDisplayString;
     * warm starts add no word.
     */
    public final HashMap mColdStartStringMap = new HashMap();
    /**
     * Keys are either raw event tags or localized headings. Heading keys are fixed in the locale
     * active at construction, so lookups must pass the same localized text.
     */
    public final HashMap mTranslateObjectMap = new HashMap();

    public DebugReportDisplayStrings() {
        Context app = CameraApp.sInstance;
        this.mColdStartStringMap.put(Boolean.valueOf(true), app.getString(R.string.cold));
        this.mColdStartStringMap.put(Boolean.valueOf(false), app.getString(R.string.warm));
        this.mTranslateObjectMap.put("HAL_FOCUS_CALLBACK", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.focus_callback_report), false, false));
        this.mTranslateObjectMap.put("HAL_GET_PARAMS", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.get_params_report), false, false));
        this.mTranslateObjectMap.put("HAL_SET_PARAMS", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.set_params_report), false, false));
        this.mTranslateObjectMap.put("HAL_SHUTTER_CALLBACK", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.shutter_callback_report), false, false));
        this.mTranslateObjectMap.put("HAL_PICTURE_CALLBACK_JPEG", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.jpeg_callback_report), false, false));
        this.mTranslateObjectMap.put("PANORAMA_SAVE", new DebugReportDisplayStrings.TranslateObject(this, "Panorama save time", false, false));
        this.mTranslateObjectMap.put("MR_STOP", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.media_recorder_stop_report), true, false));
        this.mTranslateObjectMap.put("SHOT_TO_SHOT_O", new DebugReportDisplayStrings.ShotToShotTranslateObject(this, app.getString(R.string.shot_to_shot_report)));
        this.mTranslateObjectMap.put("SHOT_TO_SHOT_UI_O", new DebugReportDisplayStrings.ShotToShotTranslateObject(this, app.getString(R.string.shot_to_shot_ui_report)));
        this.mTranslateObjectMap.put("SHUTTER_LAG_O", new DebugReportDisplayStrings.ShotToShotTranslateObject(this, app.getString(R.string.shutter_lag_report)));
        this.mTranslateObjectMap.put("START_PREVIEW", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.start_preview_report), false, false));
        this.mTranslateObjectMap.put("START_TO_HAL_OPEN", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.start_to_hal_open_report), false, true));
        this.mTranslateObjectMap.put("STARTUP_PREVIEW_FRAME_O", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.start_preview_to_first_frame_report), false, false));
        // Joins the two strings with no separator and appends the camera name. The resulting label
        // text is the same as TOGGLE_CAMERA_O below.
        this.mTranslateObjectMap.put("TOGGLE_CAMERA_O", new DebugReportDisplayStrings.TranslateObject(this, String.format("%s%s", new Object[]{app.getString(R.string.camera_switch_report), app.getString(R.string.to)}), true, false));
        // Uses the five-argument form with mode translation on, so the mode name comes before the
        // camera name. The trailing 0 is accepted but not stored.
        this.mTranslateObjectMap.put("TOGGLE_MODE_O", new DebugReportDisplayStrings.TranslateObject(this, String.format("%s%s", new Object[]{app.getString(R.string.camera_switch_report), app.getString(R.string.to)}), true, true, 0));
        this.mTranslateObjectMap.put("TOTAL_STARTUP_O", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.camera_startup_report), false, true));
        this.mTranslateObjectMap.put("TOTAL_STARTUP_W_CAF_O", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.camera_startup_to_focus_lock_report), false, true));
        app.getString(R.string.viewfinder);
        // The key and the label are the same localized heading, so the table lookup and the
        // displayed text cannot drift apart.
        this.mTranslateObjectMap.put(app.getString(R.string.viewfinder), new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.viewfinder), true, false));
        app.getString(R.string.video_record_report);
        this.mTranslateObjectMap.put(app.getString(R.string.video_record_report), new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.video_record_report), true, false));
        app.getString(R.string.singleshot_capture_report);
        // The single-shot heading uses ShotToShotTranslateObject, so its detailed form lists the
        // enabled capture features instead of the label.
        this.mTranslateObjectMap.put(app.getString(R.string.singleshot_capture_report), new DebugReportDisplayStrings.ShotToShotTranslateObject(this, app.getString(R.string.singleshot_capture_report)));
        app.getString(R.string.multishot_capture_report);
        this.mTranslateObjectMap.put(app.getString(R.string.multishot_capture_report), new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.multishot_capture_report), true, false));
        app.getString(R.string.panorama_capture_report);
        this.mTranslateObjectMap.put(app.getString(R.string.panorama_capture_report), new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.panorama_capture_report), false, false));
        app.getString(R.string.hal_open_report);
        this.mTranslateObjectMap.put(app.getString(R.string.hal_open_report), new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.hal_open_report), false, false));
        this.mTranslateObjectMap.put("VIDEO_COMPLETION", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.video_completion), true, false));
        this.mTranslateObjectMap.put("MULTI_SHOT_TO_SHOT", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.multi_shot_to_shot), true, false));
        this.mTranslateObjectMap.put("MULTI_SHOT_AVG", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.multi_shot_avg), true, false));
        this.mTranslateObjectMap.put("MULTI_SHOT_COUNT", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.multi_shot_count), true, false));
        // The five-argument form with mode translation on and camera translation off: the label is
        // followed by the mode name only.
        this.mTranslateObjectMap.put("TOTAL_CAPTURE_TIME_O", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.app_total_capture_time), false, true, 0));
        this.mTranslateObjectMap.put("AUTO_ENHANCE_PROCESSING_TIME_O", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.auto_enhance_processing_time), false, true, 0));
        this.mTranslateObjectMap.put("ADOBE_SCAN_ADD_PAGE_TO_CAPTURE_PREVIEW_TIME_O", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.adobe_scan_add_page_to_capture_preview_time), false, false));
        this.mTranslateObjectMap.put("ADOBE_SCAN_ADD_PAGE_TO_SCAN_MODE_TIME_O", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.adobe_scan_add_page_to_scan_mode_time), false, false));
        this.mTranslateObjectMap.put("ADOBE_SCAN_AUTO_CAPTURE_TRIGGER_TIME_O", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.adobe_scan_auto_capture_trigger_time), false, false));
        this.mTranslateObjectMap.put("ADOBE_SCAN_LOAD_CAPTURE_PREVIEW_TIME_O", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.adobe_scan_load_capture_preview_time), false, false));
        this.mTranslateObjectMap.put("ADOBE_SCAN_RETAKE_TO_CAPTURE_PREVIEW_TIME_O", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.adobe_scan_retake_to_capture_preview_time), false, false));
        this.mTranslateObjectMap.put("ADOBE_SCAN_RETAKE_TO_SCAN_MODE_TIME_O", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.adobe_scan_retake_to_scan_mode_time), false, false));
        this.mTranslateObjectMap.put("ADOBE_SCAN_SAVE_TIME_O", new DebugReportDisplayStrings.TranslateObject(this, app.getString(R.string.adobe_scan_save_time), false, false));
    }

/**
 * Holds a base label plus flags. getDisplayString decorates that label with values read from the
 * current cursor row.
 */
public static class TranslateObject {
    /**
     * When true, getDisplayString appends the row's camera column.
     */
    public final boolean mTranslateCamera;
    /**
     * When true, getDisplayString appends a localized mode name derived from the row's mode
     * column.
     */
    public final boolean mTranslateMode;
    public final String mMappedTag;
    /**
     * Back-reference used to read the cold-start word.
     */
    public final DebugReportDisplayStrings displayStrings;

    public TranslateObject(DebugReportDisplayStrings ref0, String mappedTag, boolean pTranslateCamera, boolean pTranslateMode) {
        this(ref0, mappedTag, pTranslateCamera, false, 0);
    }

    public TranslateObject(DebugReportDisplayStrings ref0, String mappedTag, boolean pTranslateCamera, boolean pTranslateMode, int flags) {
        this.displayStrings = ref0;
        this.mMappedTag = mappedTag;
        this.mTranslateCamera = pTranslateCamera;
        this.mTranslateMode = pTranslateMode;
    }

    /**
     * The cursor must already be positioned on a row. Neither primaryTag nor detailed affects the
     * result here. Example: label L, coldstart 1, both flags set, mode name M and camera K give "L
     * - <cold word> - M - K".
     */
    public String getDisplayString(String primaryTag, Cursor data, boolean detailed) {
        String displayString = this.mMappedTag;
        boolean coldStart = false;
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. Catching
            // it means a row without coldstart is treated as warm.
            int columnIndex = data.getColumnIndexOrThrow("coldstart");
            // The string check makes a NULL value count as warm before getInt is called. Only
            // exactly 1 marks a cold start.
            if (data.getString(columnIndex) != null && data.getInt(columnIndex) == 1) {
                coldStart = true;
            }
        } catch (IllegalArgumentException e) {
        }
        if (coldStart) {
            displayString = displayString + " - " + ((String) this.displayStrings.mColdStartStringMap.get(Boolean.valueOf(true)));
        }
        int mode = -1;
        try {
            // A missing mode column leaves -1, which becomes "Unknown" below.
            mode = data.getInt(data.getColumnIndexOrThrow("mode"));
        } catch (IllegalArgumentException e2) {
        }
        if (this.mTranslateMode) {
            String modeStr;
            if (mode == -1) {
                modeStr = "Unknown";
            } else {
                // Looks up a string resource id for the mode number. A null result means there is
                // no label, and it is reported as "Unknown".
                Integer modeRes = SettingsManager.get(SettingsManager.MODE).getString(mode);
                if (modeRes == null) {
                    modeStr = "Unknown";
                } else {
                    modeStr = CameraApp.sInstance.getString(modeRes.intValue());
                }
            }
            displayString = displayString + " - " + modeStr;
        }
        String cameraStr = "";
        try {
            // A missing camera column keeps the empty string, so the label ends in " - ". A NULL
            // value is formatted by %s as "null".
            cameraStr = data.getString(data.getColumnIndexOrThrow("camera"));
        } catch (IllegalArgumentException e3) {
        }
        if (this.mTranslateCamera) {
            displayString = String.format("%s%s%s", new Object[]{displayString, " - ", cameraStr});
        }
        return displayString;
    }
}

/**
 * Always appends the camera and never the mode in its non-detailed form. In detailed form it
 * describes capture features instead.
 */
public static final class ShotToShotTranslateObject extends DebugReportDisplayStrings.TranslateObject {
    public ShotToShotTranslateObject(DebugReportDisplayStrings ref0, String mappedTag) {
        super(ref0, mappedTag, true, false);
    }

    @Override
    public final String getDisplayString(String primaryTag, Cursor data, boolean detailed) {
        // Detailed text joins the localized words for the hdr, flash, panorama and focus columns
        // whose value is exactly "on", in that order. A missing column adds nothing. Example: hdr
        // "on", flash "off", focus "on" give the hdr word followed by the ttf word.
        if (detailed) {
            String str;
            CameraApp app = CameraApp.sInstance;
            try {
                if ("on".equals(data.getString(data.getColumnIndexOrThrow("hdr")))) {
                    str = "" + app.getString(R.string.debug_report_hdr);
                } else {
                    str = "";
                }
            } catch (IllegalArgumentException ex) {
                str = "";
            }
            try {
                if ("on".equals(data.getString(data.getColumnIndexOrThrow("flash")))) {
                    str = str + app.getString(R.string.debug_report_flash);
                }
            } catch (IllegalArgumentException e) {
            }
            try {
                if ("on".equals(data.getString(data.getColumnIndexOrThrow("panorama")))) {
                    str = str + app.getString(R.string.debug_report_panorama);
                }
            } catch (IllegalArgumentException e2) {
            }
            try {
                if ("on".equals(data.getString(data.getColumnIndexOrThrow("focus")))) {
                    str = str + app.getString(R.string.debug_report_ttf);
                }
            } catch (IllegalArgumentException e3) {
            }
            // When no feature was on, or none of the four columns exists, the result is the
            // localized auto word instead of an empty string.
            if (str.equals("")) {
                return app.getString(R.string.debug_report_auto);
            }
            return str;
        } else {
            // The non-detailed path passes false on to the base class. The base ignores that flag
            // and builds the label with the camera appended.
            return super.getDisplayString(primaryTag, data, false);
        }
    }
}
}
