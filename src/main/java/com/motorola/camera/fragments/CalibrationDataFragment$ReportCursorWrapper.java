package com.motorola.camera.fragments;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Wraps report cursors so the view binder can cast to a single known type.
 */
public final class CalibrationDataFragment$ReportCursorWrapper extends CursorWrapper {
    protected CalibrationDataFragment$ReportCursorWrapper(Cursor cursor) {
        super(cursor);
    }
}
