package com.motorola.camera.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;

import androidx.recyclerview.widget.DiffUtil$Callback;

import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor$LazyLoader;

/**
 * Loads the rows behind one group, using the group's own keys as filters.
 */
public final class ReportFragment$GetChildDataDBOperation extends DiffUtil$Callback {
    public final ReportFragment fragment;
    public final Cursor mGroupCursor;
    public final int mGroupPosition;

    public ReportFragment$GetChildDataDBOperation(ReportFragment reportFragment, Cursor cursor) {
        super(0);
        this.fragment = reportFragment;
        this.mGroupCursor = cursor;
        // The position is saved now because the shared group cursor may be moved before the query
        // runs.
        this.mGroupPosition = cursor.getPosition();
    }

    @Override
    public final void query() {
        // The group cursor may be closed by the time this runs on the worker; then nothing is
        // sent.
        if (this.mGroupCursor.isClosed()) {
            return;
        }
        Bundle bundle = new Bundle();
        int groupPosition = this.mGroupPosition;
        Cursor cursor = this.mGroupCursor;
        // Moves the shared cursor back to the saved row before reading its key columns.
        cursor.moveToPosition(groupPosition);
        String[] selectionArgs = {cursor.getString(cursor.getColumnIndexOrThrow("keytag")), cursor.getString(cursor.getColumnIndexOrThrow("camera")), cursor.getString(cursor.getColumnIndexOrThrow("coldstart")), cursor.getString(cursor.getColumnIndexOrThrow("mode"))};
        // Unlike the group query, these are raw rows, not averaged, newest first.
        bundle.putString("RAW_SQL", "SELECT keytag, keyvalue, camera, coldstart, mode, flash, focus, hdr, _id FROM events WHERE keytag = ? AND camera = ? AND coldstart = ? AND mode = ? ORDER BY timestamp DESC");
        bundle.putStringArray("SELECTION_ARGS", selectionArgs);
        Cursor rawQueryData = InstrumentReportDBAccessor$LazyLoader.INSTANCE.rawQueryData(bundle);
        if (rawQueryData != null) {
            ReportFragment$ReportCursorWrapper reportCursorWrapper = new ReportFragment$ReportCursorWrapper(rawQueryData, 2);
            Message message = new Message();
            message.what = 2;
            message.obj = reportCursorWrapper;
            // arg1 carries the group position so the handler knows which group these children
            // belong to.
            message.arg1 = groupPosition;
            this.fragment.mHandler.sendMessage(message);
        }
    }
}
