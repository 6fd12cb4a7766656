package com.motorola.camera.fragments;

import _COROUTINE._BOUNDARY;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;

import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor$LazyLoader;

public final class CalibrationDataFragment$GetGroupDataDBOperation extends _BOUNDARY {
    public final CalibrationDataFragment mFragment;

    public CalibrationDataFragment$GetGroupDataDBOperation(final CalibrationDataFragment calibrationDataFragment) {
        super(0);
        this.mFragment = calibrationDataFragment;
    }

    @Override // _COROUTINE._BOUNDARY
    public final void query() {
        Bundle bundle = new Bundle();
        String[] selectionArgs = {"1"};
        // Rows are grouped by keytype, giving one group row per camera type among the rows whose
        // calibrationkeytype is "1".
        bundle.putString("RAW_SQL", "select keytype, calbrtnvalue, _id from events WHERE calibrationkeytype =? group by keytype");
        bundle.putStringArray("SELECTION_ARGS", selectionArgs);
        Cursor rawQueryData = InstrumentReportDBAccessor$LazyLoader.INSTANCE.rawQueryData(bundle);
        // When the query returns null, no message is sent and the list stays on its empty view.
        if (rawQueryData != null) {
            CalibrationDataFragment$ReportCursorWrapper wrapper = new CalibrationDataFragment$ReportCursorWrapper(rawQueryData);
            Message message = new Message();
            // Message.what 1 marks the group cursor.
            message.what = 1;
            message.obj = wrapper;
            this.mFragment.mHandler.sendMessage(message);
        }
    }
}
