/*
 * Binds each cell of the calibration data tree list. For the keytag, keytype and calbrtnvalue
 * columns it writes the cursor's string into the TextView, and it reports every column as bound.
 */
package com.motorola.camera.fragments;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

public final /* synthetic */ class CalibrationColumnViewBinder implements SimpleCursorTreeAdapter.ViewBinder {
    public final /* synthetic */ CalibrationDataFragment f$0;

    @Override // android.widget.SimpleCursorTreeAdapter.ViewBinder
    public final boolean setViewValue(View view, Cursor cursor, int i) {
        CalibrationDataFragment calibrationDataFragment = this.f$0;
        // This getClass() call, and the one on columnName, only make a null value throw
        // NullPointerException early.
        calibrationDataFragment.getClass();
        // The cast fails unless the adapter's cursors are always ReportCursorWrapper instances.
        CalibrationDataFragment.ReportCursorWrapper reportCursorWrapper = (CalibrationDataFragment.ReportCursorWrapper) cursor;
        TextView textView = (TextView) view;
        String columnName = reportCursorWrapper.getColumnName(i);
        columnName.getClass();
        switch (columnName) {
            case "keytag":
            case "keytype":
            case "calbrtnvalue":
                textView.setText(reportCursorWrapper.getString(i));
                break;
        }
        // Returning true for every column tells the adapter the view is already bound, so views of
        // any other column are left unchanged.
        return true;
    }

    public /* synthetic */ CalibrationColumnViewBinder(CalibrationDataFragment calibrationDataFragment) {
        this.f$0 = calibrationDataFragment;
    }
}
