package com.motorola.camera.fragments;

import _COROUTINE._BOUNDARY;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;

import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor$LazyLoader;

public final class CalibrationDataFragment$GetChildDataDBOperation extends _BOUNDARY {
    public final Cursor mGroupCursor;
    public final int mGroupPosition;
    public final CalibrationDataFragment mFragment;

    /**
     * Records the group cursor's position at construction time, because the cursor may have moved
     * by the time query runs on the worker thread.
     */
    public CalibrationDataFragment$GetChildDataDBOperation(final CalibrationDataFragment calibrationDataFragment, final Cursor cursor) {
        super(0);
        this.mFragment = calibrationDataFragment;
        this.mGroupCursor = cursor;
        this.mGroupPosition = cursor.getPosition();
    }

    @Override // _COROUTINE._BOUNDARY
    public final void query() {
        Cursor cursor = this.mGroupCursor;
        if (!cursor.isClosed()) {
            Bundle bundle = new Bundle();
            int i = this.mGroupPosition;
            // Moves the cursor back to the recorded group row before reading its keytype.
            cursor.moveToPosition(i);
            String[] backCamArgs = {"CalibrationBackCam"};
            String[] frontCamArgs = {"CalibrationFrontCam"};
            bundle.putString("RAW_SQL", "select keytag, calbrtnvalue, _id from events WHERE keytype = ? ");
            // Any keytype other than the back camera's is queried as the front camera.
            if (cursor.getString(0).equals("CalibrationBackCam")) {
                bundle.putStringArray("SELECTION_ARGS", backCamArgs);
            } else {
                bundle.putStringArray("SELECTION_ARGS", frontCamArgs);
            }
            Cursor rawQueryData = InstrumentReportDBAccessor$LazyLoader.INSTANCE.rawQueryData(bundle);
            if (rawQueryData != null) {
                CalibrationDataFragment$ReportCursorWrapper wrapper = new CalibrationDataFragment$ReportCursorWrapper(rawQueryData);
                Message message = new Message();
                // Message.what 2 marks a child cursor, and arg1 carries the group position it
                // belongs to.
                message.what = 2;
                message.obj = wrapper;
                message.arg1 = i;
                this.mFragment.mHandler.sendMessage(message);
            }
        }
    }
}
