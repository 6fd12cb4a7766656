/*
 * Keeps process-wide calibration report state: lookup tables that map numeric codes to labels, and
 * volatile static flags that CalibrationSettingsAction also resets. Helpers build ContentValues
 * rows tagged as calibration data, and query or delete those rows through
 * InstrumentReportDBAccessor. Each new instance rechecks the saved build fingerprint while the
 * one-time flag is still set, and clears mBuildUpdated when the fingerprint matches the running
 * build.
 */
package com.motorola.camera.instrumentreport;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ui.controls_2020.settings.helper.DebugBroadcastHelper;

import java.util.ArrayList;

public final class CalibrationData {
    /**
     * Maps codes 0 and 1 to their labels for getOldCalibrationString. Any other code has no entry,
     * so get returns null.
     */
    public static final SparseArray mCalibrationMap;
    /**
     * Maps status codes 0 through 12 to labels. Codes outside that range have no entry and read
     * back as null.
     */
    public static final SparseArray mCalibrationStatusMap;
    /**
     * Starts true. The constructor clears it on a fingerprint match, and CalibrationSettingsAction
     * sets it back to true after deleting calibration rows.
     */
    public static volatile boolean mBuildUpdated;
    public static volatile boolean mFrontCamUsed;
    /**
     * While this flag is true, each constructor call reads the preferences again.
     * CalibrationSettingsAction sets it back to true together with mBuildUpdated.
     */
    public static volatile boolean mOneTimeCalibrationNotUpdated;
    public static volatile boolean mOneTimeCalibrationUpdatedBack;
    public static volatile boolean mOneTimeCalibrationUpdatedFront;

    public CalibrationData() {
        if (mOneTimeCalibrationNotUpdated) {
            SharedPreferences prefs = CameraApp.sInstance.getSharedPreferences("com.motorola.camera_debug_report", 0);
            // A missing key yields the default value, which is then compared with
            // Build.FINGERPRINT. Only an exact match clears the flag; a mismatch leaves
            // mBuildUpdated as it was and never sets it to true.
            if (prefs != null && prefs.getString("CALIBRATION_BUILD_STRING", "").equals(Build.FINGERPRINT)) {
                mBuildUpdated = false;
            }
        }
    }

    static {
        mCalibrationMap = new SparseArray();
        mCalibrationStatusMap = new SparseArray();
        mBuildUpdated = true;
        mOneTimeCalibrationNotUpdated = true;
        mFrontCamUsed = false;
        mOneTimeCalibrationUpdatedBack = false;
        mOneTimeCalibrationUpdatedFront = false;
        mCalibrationMap.put(0, "CLASS");
        mCalibrationMap.put(1, "UNIT");
        mCalibrationStatusMap.put(0, "Not Supported");
        mCalibrationStatusMap.put(1, "Valid. Being used");
        mCalibrationStatusMap.put(2, "Valid Placeholder");
        mCalibrationStatusMap.put(3, "Missing");
        mCalibrationStatusMap.put(4, "Module mismatch");
        mCalibrationStatusMap.put(5, "Corrupt");
        mCalibrationStatusMap.put(6, "Invalid");
        mCalibrationStatusMap.put(7, "File failed");
        mCalibrationStatusMap.put(8, "CRC data failed");
        mCalibrationStatusMap.put(9, "RG ratio failed");
        mCalibrationStatusMap.put(10, "BG ratio failed");
        mCalibrationStatusMap.put(11, "Temprature check failed");
        mCalibrationStatusMap.put(12, "Forced to Class");
    }

    /**
     * Buckets a numeric code: "0" gives "No Errors", "1" gives "Invalid/CRC Error", "7" gives
     * "Limit Failure", "-3" falls through every branch and gives null, "abc" gives "Parse Error",
     * and null input gives null.
     */
    public String getCalibrationString(String value) {
        String result = null;
        if (value != null) {
            try {
                int parsed = Integer.parseInt(value);
                if (parsed == 0) {
                    result = "No Errors";
                } else if (parsed == 1) {
                    result = "Invalid/CRC Error";
                } else if (parsed >= 2) {
                    result = "Limit Failure";
                }
            } catch (NumberFormatException e) {
                result = "Parse Error";
            }
        }
        return result;
    }

    public String getOldCalibrationString(String value) {
        String result;
        if (value == null) {
            result = null;
        } else {
            // Preset before parsing, so a NumberFormatException leaves this value in place. A code
            // that parses but is absent from mCalibrationMap returns null; for example "1" gives
            // "UNIT" and "5" gives null.
            result = "Parse Error";
            try {
                int parsed = Integer.parseInt(value);
                result = (String) mCalibrationMap.get(parsed);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    /**
     * rawValue only decides whether a row is added, and its content is not stored. The row goes
     * onto the caller's list; nothing is written to the database here.
     */
    public static void fillContentValues(String rawValue, ArrayList list, String keyType, String keyTag,
            String calibrationValue) {
        if (rawValue != null) {
            ContentValues values = new ContentValues();
            values.put("keytype", keyType);
            values.put("keytag", keyTag);
            values.put("calbrtnvalue", calibrationValue);
            // Marks the row with the flag column that groupDBquery selects on and deletes by.
            values.put("calibrationkeytype", Boolean.TRUE);
            list.add(values);
        }
    }

    /**
     * delete is unboxed, so null throws NullPointerException. TRUE deletes every row flagged as
     * calibration data and returns null; FALSE returns a cursor and performs no delete.
     */
    public static Cursor groupDBquery(Boolean delete) {
        Cursor cur = null;
        String[] calbrtnStr = new String[]{"1"};
        Bundle queryBundle = new Bundle();
        // Grouping by keytype gives one row per key type. SQLite fills calbrtnvalue and _id for
        // each group from one of that group's rows.
        queryBundle.putString("RAW_SQL", "select keytype, calbrtnvalue, _id from events WHERE calibrationkeytype =? group by keytype");
        queryBundle.putStringArray("SELECTION_ARGS", calbrtnStr);
        if (delete.booleanValue()) {
            // The delete reuses the same bundle and adds a WHERE clause with the same flag
            // argument, so it removes exactly the rows the query would read.
            queryBundle.putString("WHERE_CLAUSE", "calibrationkeytype = ?");
            queryBundle.putStringArray("WHERE_ARGS", calbrtnStr);
            InstrumentReportDBAccessor.LazyLoader.INSTANCE.deleteData(queryBundle);
        } else {
            cur = InstrumentReportDBAccessor.LazyLoader.INSTANCE.rawQueryData(queryBundle);
        }
        return cur;
    }

/**
 * Developer-menu hook kept by the controller: entering the debug screen snapshots the AWB, AF and
 * lens shading calibration settings, and leaving it compares them against that snapshot.
 */
public static final class DebugUiListener {
    /**
     * The three snapshot fields stay null until action 0 runs. The comparison in action 1 treats a
     * null field as unchanged.
     */
    public String mAwbCalibration;
    public String mAfCalibration;
    public String mLensShadingCalibration;
    /**
     * Both actions are bound to this listener: action 0 records the three settings, and action 1
     * compares against them. Which event triggers each action is decided inside
     * DebugBroadcastHelper.
     */
    public final DebugBroadcastHelper debugBroadcastHelper = new DebugBroadcastHelper(
            new CalibrationSettingsAction(this, 0),
            new CalibrationSettingsAction(this, 1));
}
}
