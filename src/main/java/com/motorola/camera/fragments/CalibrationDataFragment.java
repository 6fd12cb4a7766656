/*
 * Shows calibration records from the instrument report database in an expandable list, one group
 * per key type, under a header with the device's QCOM version tag and the app's version name.
 * onCreateView builds the adapter and submits the group query to a single-thread executor; each
 * query runs off the main thread and posts its wrapped cursor to mHandler. The handler installs
 * the group cursor, then submits a child query for every group listed in mOpenGroupSet, and
 * installs each child cursor under the group passed in arg1. The executor is created on demand in
 * doDataIO and shut down in onDestroyView, and the adapter's cursor is closed in onDestroy.
 */
package com.motorola.camera.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.shared.DeviceProperties;
import com.motorola.camera3.R;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor;

public class CalibrationDataFragment extends Fragment {
    public ReportFragment.ReportListAdapter mAdapter;
    public ExecutorService mExecutor;
    public ExpandableListView mExpandableListView;
    /**
     * Worker threads post query results here, so cursor and list updates run on the main thread:
     * what 1 delivers the group cursor, what 2 one group's child cursor with the group in arg1.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                CalibrationDataFragment.ReportCursorWrapper groupCursor = (CalibrationDataFragment.ReportCursorWrapper) msg.obj;
                // A cursor closed before this message runs is ignored, so a stale result cannot
                // replace the adapter's cursor.
                if (groupCursor != null && !groupCursor.isClosed()) {
                    mAdapter.setGroupCursor(groupCursor);
                    // Every group in the new cursor is checked against mOpenGroupSet, which holds
                    // group positions as Integer values.
                    for (int group = 0; group < mAdapter.getGroupCount(); group++) {
                        // Child rows are reloaded for the groups that were open before.
                        if (mOpenGroupSet.contains(Integer.valueOf(group))) {
                            // The child operation's constructor reads the position and column 0 of
                            // the cursor's current row, so the cursor must be moved to the group
                            // first; the loop may move it again once the operation is built.
                            groupCursor.moveToPosition(group);
                            doDataIO(new CalibrationDataFragment.GetChildDataDBOperation(CalibrationDataFragment.this, groupCursor));
                        }
                    }
                }
            } else if (msg.what == 2) {
                CalibrationDataFragment.ReportCursorWrapper childCursor = (CalibrationDataFragment.ReportCursorWrapper) msg.obj;
                int group = msg.arg1;
                if (childCursor != null) {
                    mAdapter.setChildrenCursor(group, childCursor);
                    if (mOpenGroupSet.contains(Integer.valueOf(group))) {
                        // A child cursor that arrives for a group not in the open set is stored,
                        // but its group is left collapsed.
                        mExpandableListView.expandGroup(group);
                    }
                }
            }
        }
    };
    /**
     * Positions of groups whose children are reloaded and expanded whenever a new group cursor
     * arrives; the handler reads it on the main thread.
     */
    public final HashSet mOpenGroupSet = new HashSet();
    public final String TAG = getClass().getSimpleName();

    public final void doDataIO(final CalibrationDataFragment.DBOperation currentMeasureRunnable) {
        ExecutorService executorService = this.mExecutor;
        // A missing or shut-down executor is replaced, so queries submitted after onDestroyView
        // still run on a fresh single thread, in the order they were submitted.
        if (executorService == null || executorService.isShutdown()) {
            this.mExecutor = Executors.newSingleThreadExecutor();
        }
        Runnable task = currentMeasureRunnable::query;
        try {
            // A rejected task is dropped without logging; a null pointer during submission is
            // logged with the operation's class name.
            this.mExecutor.execute(task);
        } catch (RejectedExecutionException e) {
        } catch (NullPointerException e) {
            Log.e(this.TAG, "Error executing current measure runnable:" + e + " - " + currentMeasureRunnable.getClass().getName());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.instrument_calibration_report_container, viewGroup, false);
        TextView textView = (TextView) view.findViewById(R.id.au_tag_text_item);
        String string = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.QCOM_VERSION);
        // i holds the visibility for the QCOM tag: it keeps its initial value when the property is
        // null or empty and becomes 0 once the formatted tag is set.
        int i = 8;
        if (string == null || string.isEmpty()) {
            textView.setText("");
        } else {
            textView.setText(String.format(getResources().getString(R.string.camera_info_qcom_tag), string));
            i = 0;
        }
        textView.setVisibility(i);
        TextView textView2 = (TextView) view.findViewById(R.id.camera_app_version);
        PackageManager packageManager = getContext().getPackageManager();
        String str = null;
        try {
            // A failed package-name lookup leaves str null, which is handled the same way as an
            // empty version name below.
            str = packageManager.getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (str == null || str.isEmpty()) {
            textView2.setText("");
            textView2.setVisibility(8);
        } else {
            textView2.setText(String.format(getResources().getString(R.string.camera_info_app_version), str));
            textView2.setVisibility(0);
        }
        this.mExpandableListView = (ExpandableListView) view.findViewById(R.id.calibrationinstrumentReport);
        this.mExpandableListView.setOnChildClickListener(new ReportFragment.ReportListChildClickListener());
        this.mExpandableListView.setEmptyView((TextView) view.findViewById(R.id.empty_expandable_list_item));
        // Group rows bind the keytype column to the header view; child rows bind keytag and
        // calbrtnvalue to the header and value views, matching the columns the two queries select.
        ReportFragment.ReportListAdapter reportListAdapter = new ReportFragment.ReportListAdapter(this, CameraApp.sInstance, new String[]{"keytype"}, new int[]{R.id.tagHeader}, new String[]{"keytag", "calbrtnvalue"}, new int[]{R.id.tagHeader, R.id.tagValue}, 1);
        this.mAdapter = reportListAdapter;
        reportListAdapter.setViewBinder(new CalibrationColumnViewBinder(this));
        this.mExpandableListView.setAdapter(this.mAdapter);
        // Only the group data is loaded here; children load from the handler once the group cursor
        // arrives.
        doDataIO(new CalibrationDataFragment.GetGroupDataDBOperation(this));
        return view;
    }

    @Override
    public final void onDestroy() {
        ReportFragment.ReportListAdapter reportListAdapter = this.mAdapter;
        if (reportListAdapter != null && reportListAdapter.getCursor() != null) {
            // Closes the cursor the adapter currently reports, once the fragment is finally
            // destroyed.
            Util.closeSilently(this.mAdapter.getCursor());
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        ExecutorService executorService = this.mExecutor;
        if (executorService != null) {
            try {
                // shutdown lets queries already queued finish but accepts no new ones; a
                // SecurityException from it is ignored.
                executorService.shutdown();
            } catch (SecurityException e) {
            }
        }
        super.onDestroyView();
    }

/**
 * A database query run on the fragment's worker thread; it posts its result to mHandler.
 */
public abstract static class DBOperation {
    public abstract void query();
}

/**
 * Marks the cursors this fragment posts to mHandler, which casts msg.obj to this type for both
 * message kinds.
 */
public static final class ReportCursorWrapper extends CursorWrapper {
    protected ReportCursorWrapper(Cursor cursor) {
        super(cursor);
    }
}

public static final class GetGroupDataDBOperation extends CalibrationDataFragment.DBOperation {
    public final CalibrationDataFragment mFragment;

    public GetGroupDataDBOperation(final CalibrationDataFragment calibrationDataFragment) {
        this.mFragment = calibrationDataFragment;
    }

    @Override
    public final void query() {
        Bundle bundle = new Bundle();
        String[] selectionArgs = {"1"};
        // Gives one row per keytype among events whose calibrationkeytype equals "1"; column 0 is
        // the keytype that GetChildDataDBOperation reads from each group row.
        bundle.putString("RAW_SQL", "select keytype, calbrtnvalue, _id from events WHERE calibrationkeytype =? group by keytype");
        bundle.putStringArray("SELECTION_ARGS", selectionArgs);
        Cursor rawQueryData = InstrumentReportDBAccessor.LazyLoader.INSTANCE.rawQueryData(bundle);
        // A null cursor posts nothing, so the list keeps its current content.
        if (rawQueryData != null) {
            CalibrationDataFragment.ReportCursorWrapper wrapper = new CalibrationDataFragment.ReportCursorWrapper(rawQueryData);
            Message message = new Message();
            message.what = 1;
            message.obj = wrapper;
            this.mFragment.mHandler.sendMessage(message);
        }
    }
}

public static final class GetChildDataDBOperation extends CalibrationDataFragment.DBOperation {
    public final Cursor mGroupCursor;
    public final int mGroupPosition;
    public final CalibrationDataFragment mFragment;
    private final String mKeyType;

    public GetChildDataDBOperation(final CalibrationDataFragment calibrationDataFragment, final Cursor cursor) {
        this.mFragment = calibrationDataFragment;
        this.mGroupCursor = cursor;
        // Position and keytype are copied now, so later moves of the shared group cursor do not
        // change which group this operation loads.
        this.mGroupPosition = cursor.getPosition();
        this.mKeyType = cursor.getString(0);
    }

    @Override
    public final void query() {
        Cursor cursor = this.mGroupCursor;
        // Nothing is queried or posted once the group cursor is closed.
        if (!cursor.isClosed()) {
            Bundle bundle = new Bundle();
            int i = this.mGroupPosition;
            // The keytype was read from the recorded group row when this operation was made.
            String[] backCamArgs = {"CalibrationBackCam"};
            String[] frontCamArgs = {"CalibrationFrontCam"};
            bundle.putString("RAW_SQL", "select keytag, calbrtnvalue, _id from events WHERE keytype = ? ");
            // Only the exact key type CalibrationBackCam selects back-camera rows; any other key
            // type, including an unknown one, queries CalibrationFrontCam.
            if (this.mKeyType.equals("CalibrationBackCam")) {
                bundle.putStringArray("SELECTION_ARGS", backCamArgs);
            } else {
                bundle.putStringArray("SELECTION_ARGS", frontCamArgs);
            }
            Cursor rawQueryData = InstrumentReportDBAccessor.LazyLoader.INSTANCE.rawQueryData(bundle);
            if (rawQueryData != null) {
                CalibrationDataFragment.ReportCursorWrapper wrapper = new CalibrationDataFragment.ReportCursorWrapper(rawQueryData);
                Message message = new Message();
                message.what = 2;
                message.obj = wrapper;
                // arg1 carries the group position so the handler knows which group's children this
                // cursor holds.
                message.arg1 = i;
                this.mFragment.mHandler.sendMessage(message);
            }
        }
    }
}
}
