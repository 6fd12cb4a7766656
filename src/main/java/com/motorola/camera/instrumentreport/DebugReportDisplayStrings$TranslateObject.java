package com.motorola.camera.instrumentreport;

import android.database.Cursor;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.SettingsManager;

/**
 * Builds the display text for one report row from a mapped label plus optional cold-start, mode
 * and camera parts.
 */
public class DebugReportDisplayStrings$TranslateObject {
    public final boolean mTranslateCamera;
    public final boolean mTranslateMode;
    public final String mMappedTag;
    public final DebugReportDisplayStrings displayStrings;

    public DebugReportDisplayStrings$TranslateObject(DebugReportDisplayStrings ref0, String mappedTag, boolean pTranslateCamera, boolean pTranslateMode) {
        // Passes false for mode translation, so pTranslateMode is ignored by this constructor.
        this(ref0, mappedTag, pTranslateCamera, false, 0);
    }

    public DebugReportDisplayStrings$TranslateObject(DebugReportDisplayStrings ref0, String mappedTag, boolean pTranslateCamera, boolean pTranslateMode, int flags) {
        this.displayStrings = ref0;
        this.mMappedTag = mappedTag;
        this.mTranslateCamera = pTranslateCamera;
        this.mTranslateMode = pTranslateMode;
    }

    /**
     * Missing columns are skipped silently; result reads e.g. "label - cold - Photo - back".
     */
    public String getDisplayString(String primaryTag, Cursor data, boolean detailed) {
        String displayString = this.mMappedTag;
        boolean coldStart = false;
        try {
            int columnIndex = data.getColumnIndexOrThrow("coldstart");
            // A null column reads as warm; only a stored value of 1 adds the cold suffix.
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
            mode = data.getInt(data.getColumnIndexOrThrow("mode"));
        } catch (IllegalArgumentException e2) {
        }
        if (this.mTranslateMode) {
            String modeStr;
            // -1 means the mode column was missing; an unmapped mode also shows "Unknown".
            if (mode == -1) {
                modeStr = "Unknown";
            } else {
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
            // A missing column leaves the empty string, so the output ends in " - " with nothing
            // after it.
            cameraStr = data.getString(data.getColumnIndexOrThrow("camera"));
        } catch (IllegalArgumentException e3) {
        }
        if (this.mTranslateCamera) {
            displayString = String.format("%s%s%s", new Object[]{displayString, " - ", cameraStr});
        }
        return displayString;
    }
}
