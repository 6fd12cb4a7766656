package com.motorola.camera.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;

import androidx.recyclerview.widget.DiffUtil$Callback;

import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor$LazyLoader;

/**
 * The int constructor argument picks the action: 0 deletes KPI rows, any other value runs the
 * grouped query.
 */
public final class ReportFragment$ClearDataDBOperation extends DiffUtil$Callback {
    public int classId;
    public final ReportFragment fragment;

    public ReportFragment$ClearDataDBOperation(ReportFragment reportFragment) {
        this(reportFragment, 0);
    }

    /**
     * The extra argument is ignored; it only selects the query action.
     */
    public ReportFragment$ClearDataDBOperation(ReportFragment reportFragment, Object obj) {
        this(reportFragment, 1);
    }

    public ReportFragment$ClearDataDBOperation(ReportFragment reportFragment, int i) {
        super(0);
        this.classId = i;
        this.fragment = reportFragment;
    }

    @Override
    public final void query() {
        switch (this.classId) {
            case 0:
                Bundle bundle = new Bundle();
                // getGroup is called before either action, whatever it returns.
                this.fragment.getGroup();
                String[] whereArgs = {"KPI"};
                bundle.putString("WHERE_CLAUSE", "keytype = ?");
                bundle.putStringArray("WHERE_ARGS", whereArgs);
                InstrumentReportDBAccessor$LazyLoader.INSTANCE.deleteData(bundle);
                Message message = new Message();
                // After the delete, what 3 goes to the handler; no cursor is sent along.
                message.what = 3;
                this.fragment.mHandler.sendMessage(message);
                return;
            default:
                Bundle queryBundle = new Bundle();
                this.fragment.getGroup();
                String[] selectionArgs = {"KPI", "0"};
                // Top-level KPI rows with taglevel 0 are averaged per keytag, camera, coldstart
                // and mode, then rounded, for example 120 and 131 give 126.
                queryBundle.putString("RAW_SQL", "SELECT keytag, ROUND(AVG(keyvalue)) AS keyvalue, camera, coldstart, mode, _id FROM events WHERE keytype = ? AND taglevel = ? GROUP BY keytag, camera, coldstart, mode ORDER BY keytag ASC");
                queryBundle.putStringArray("SELECTION_ARGS", selectionArgs);
                Cursor rawQueryData = InstrumentReportDBAccessor$LazyLoader.INSTANCE.rawQueryData(queryBundle);
                if (rawQueryData != null) {
                    // Tag 1 marks the group cursor; with what 1 the handler can tell it from child
                    // results.
                    ReportFragment$ReportCursorWrapper reportCursorWrapper = new ReportFragment$ReportCursorWrapper(rawQueryData, 1);
                    Message resultMessage = new Message();
                    resultMessage.what = 1;
                    resultMessage.obj = reportCursorWrapper;
                    this.fragment.mHandler.sendMessage(resultMessage);
                    return;
                }
                // A null cursor sends nothing, so the list keeps what it showed before.
                return;
        }
    }
}
