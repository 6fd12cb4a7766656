package com.motorola.camera.fragments;

import android.database.Cursor;
import android.widget.SimpleCursorTreeAdapter;

import androidx.fragment.app.Fragment;

import com.motorola.camera.CameraApp;
import com.motorola.camera3.R;

/**
 * Serves both ReportFragment (classId 0) and CalibrationDataFragment (any other value); the owner
 * is cast to match.
 */
public final class ReportFragment$ReportListAdapter extends SimpleCursorTreeAdapter {
    public final int classId;
    public final Fragment owner;

    public ReportFragment$ReportListAdapter(Fragment fragment, CameraApp cameraApp, String[] strArr, int[] iArr, String[] strArr2, int[] iArr2, int i) {
        // Starts with no cursor; the group cursor arrives later from the background query.
        super(cameraApp, null, R.layout.instrument_report_group_item, strArr, iArr, R.layout.instrument_report_child_item, strArr2, iArr2);
        this.classId = i;
        this.owner = fragment;
    }

    @Override
    public final Cursor getChildrenCursor(Cursor cursor) {
        switch (this.classId) {
            case 0:
                ReportFragment reportFragment = (ReportFragment) this.owner;
                ReportFragment$GetChildDataDBOperation runnable = new ReportFragment$GetChildDataDBOperation(reportFragment, cursor);
                int i = ReportFragment.CLASS_INIT;
                reportFragment.doDataIO(runnable);
                return null;
            default:
                CalibrationDataFragment calibrationDataFragment = (CalibrationDataFragment) this.owner;
                CalibrationDataFragment$GetChildDataDBOperation operation = new CalibrationDataFragment$GetChildDataDBOperation(calibrationDataFragment, cursor);
                int i2 = CalibrationDataFragment.CLASS_INIT;
                calibrationDataFragment.doDataIO(operation);
                return null;
        }
    }

    @Override
    public final void onGroupExpanded(int groupPosition) {
        switch (this.classId) {
            case 0:
                // Base handling runs first, then the position is recorded so the owner knows which
                // groups are open.
                super.onGroupExpanded(groupPosition);
                ((ReportFragment) this.owner).mOpenGroupSet.add(Integer.valueOf(groupPosition));
                return;
            default:
                super.onGroupExpanded(groupPosition);
                ((CalibrationDataFragment) this.owner).mOpenGroupSet.add(Integer.valueOf(groupPosition));
                return;
        }
    }

    @Override
    public final void onGroupCollapsed(int groupPosition) {
        switch (this.classId) {
            case 0:
                // Removing a position that was never added does nothing.
                super.onGroupCollapsed(groupPosition);
                ((ReportFragment) this.owner).mOpenGroupSet.remove(Integer.valueOf(groupPosition));
                return;
            default:
                super.onGroupCollapsed(groupPosition);
                ((CalibrationDataFragment) this.owner).mOpenGroupSet.remove(Integer.valueOf(groupPosition));
                return;
        }
    }
}
