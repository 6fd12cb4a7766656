package com.motorola.camera.instrumentreport;

import android.database.Cursor;

import com.motorola.camera.CameraApp;
import com.motorola.camera3.R;

/**
 * Translate object for shot-to-shot timings; in detailed mode it lists the capture features used
 * instead of the tag text.
 */
public final class DebugReportDisplayStrings$ShotToShotTranslateObject extends DebugReportDisplayStrings$TranslateObject {
    public DebugReportDisplayStrings$ShotToShotTranslateObject(DebugReportDisplayStrings ref0, String mappedTag) {
        // Camera translation is always on in the non-detailed output.
        super(ref0, mappedTag, true, false);
    }

    @Override
    public final String getDisplayString(String primaryTag, Cursor data, boolean detailed) {
        if (detailed) {
            String str;
            CameraApp app = CameraApp.sInstance;
            try {
                // A missing column is caught and treated as off, so older rows without the column
                // still display.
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
            // No feature columns set to "on" means plain auto capture.
            if (str.equals("")) {
                return app.getString(R.string.debug_report_auto);
            }
            return str;
        } else {
            return super.getDisplayString(primaryTag, data, false);
        }
    }
}
