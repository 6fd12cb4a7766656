/*
 * Binds one cursor column to a TextView in the report list: the keyvalue column is shown as stored
 * text, while any other column's value is used as a key into the shared DebugReportDisplayStrings
 * map, whose entry builds the display text knowing whether the row is a group or a child. It casts
 * every cursor to ReportCursorWrapper, so only wrapped cursors can be bound.
 */
package com.motorola.camera.fragments;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.motorola.camera.instrumentreport.DebugReportDisplayStrings;

public final class ReportViewBinder implements SimpleCursorTreeAdapter.ViewBinder {
    @Override // android.widget.SimpleCursorTreeAdapter.ViewBinder
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        int classInit = ReportFragment.CLASS_INIT;
        String text;
        String displayString;
        TextView textView = (TextView) view;
        if (((ReportFragment.ReportCursorWrapper) cursor).getColumnName(columnIndex).equals("keyvalue")) {
            text = ((ReportFragment.ReportCursorWrapper) cursor).getString(columnIndex);
        } else {
            // Creates the shared display-string table on first use and reuses it afterwards.
            if (DebugReportDisplayStrings.mDebugReportDisplayStrings == null) {
                DebugReportDisplayStrings.mDebugReportDisplayStrings = new DebugReportDisplayStrings();
            }
            DebugReportDisplayStrings debugReportDisplayStrings = DebugReportDisplayStrings.mDebugReportDisplayStrings;
            ReportFragment.ReportCursorWrapper reportCursorWrapper = (ReportFragment.ReportCursorWrapper) cursor;
            String key = reportCursorWrapper.getString(columnIndex);
            // Tag 2 marks a cursor of child rows
            boolean isChild = reportCursorWrapper.mTag == 2;
            // The cell's own value, such as a keytag, is the lookup key.
            DebugReportDisplayStrings.TranslateObject translateObject = (DebugReportDisplayStrings.TranslateObject) debugReportDisplayStrings.mTranslateObjectMap.get(key);
            if (translateObject == null) {
                // Keys with no map entry are shown as the text Invalid.
                displayString = "Invalid";
            } else {
                displayString = translateObject.getDisplayString(key, cursor, isChild);
            }
            text = displayString;
        }
        textView.setText(text);
        // Returning true tells the adapter the view is already bound, so it does no default
        // binding.
        return true;
    }
}
