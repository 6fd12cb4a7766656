/*
 * Shows instrument report data in a two-level expandable list backed by database cursors, with all
 * database work run in order on one background thread. onCreateView builds the list and its cursor
 * tree adapter, then queues a query that averages KPI event values per keytag, camera, coldstart
 * and mode; that group cursor comes back to mHandler as message 1. When the list asks for a
 * group's children, the adapter queues a second query for that group's individual events and
 * returns null at once, so the child cursor arrives later as message 2 with the group position in
 * arg1. Deleting all KPI rows reports back as message 3, and expanded groups are tracked in
 * mOpenGroupSet.
 */
package com.motorola.camera.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.media3.common.util.MessageCallback;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CtaPrivacyClickListener;
import com.motorola.camera.Util;
import com.motorola.camera3.R;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import android.database.Cursor;
import android.widget.SimpleCursorTreeAdapter;
import android.database.CursorWrapper;
import android.os.Message;
import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor;

public abstract class ReportFragment extends Fragment {
    // Always 0; read by the list adapter and the view binder
    public static final int CLASS_INIT;
    public ReportFragment.ReportListAdapter mAdapter;
    public ExecutorService mExecutor;
    public ExpandableListView mExpandableListView;
    /**
     * Positions of currently expanded groups; the adapter adds on expand and removes on collapse,
     * and as a set it holds one entry per position however often a group is expanded.
     */
    public final HashSet mOpenGroupSet = new HashSet();
    /**
     * Subclass simple name, used both as the log tag and as the per-subclass key of the switch
     * preference, so each subclass keeps its own switch state.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Receives the results that operations post from the worker thread: what 1 for the group
     * cursor, 2 for a child cursor and 3 after a delete.
     */
    public final Handler mHandler = new Handler(new MessageCallback(this, 3));

    static {
        CLASS_INIT = 0;
    }

    public abstract void getGroup();

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.instrument_report_container, container, false);
        ((Button) inflate.findViewById(R.id.instrument_report_clear_btn)).setOnClickListener(new CtaPrivacyClickListener(this, 10));
        ExpandableListView expandableListView = (ExpandableListView) inflate.findViewById(R.id.instrumentReport);
        this.mExpandableListView = expandableListView;
        expandableListView.setOnChildClickListener(new ReportFragment.ReportListChildClickListener());
        // The trailing 0 is the adapter's classId, which makes it treat its owner as a
        // ReportFragment rather than a CalibrationDataFragment.
        ReportFragment.ReportListAdapter reportListAdapter = new ReportFragment.ReportListAdapter(this, CameraApp.sInstance, new String[]{"keytag", "keyvalue"}, new int[]{R.id.tagHeader, R.id.tagValue}, new String[]{"keytag", "keyvalue"}, new int[]{R.id.tagHeader, R.id.tagValue}, 0);
        this.mAdapter = reportListAdapter;
        reportListAdapter.setViewBinder(new ReportViewBinder());
        this.mExpandableListView.setAdapter(this.mAdapter);
        // The Object-taking constructor sets classId 1, so this runs the grouped average query and
        // not the delete.
        doDataIO(new ReportFragment.ClearDataDBOperation(this, null));
        // With no stored value the default false makes the switch start checked.
        boolean checked = !CameraApp.sInstance.getSharedPreferences("com.motorola.camera_debug_report", 0).getBoolean(this.TAG, false);
        Switch switchView = (Switch) inflate.findViewById(R.id.instrument_report_switch_btn);
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Stored inverted, as it is read above.
            CameraApp.sInstance.getSharedPreferences("com.motorola.camera_debug_report", 0).edit()
                    .putBoolean(this.TAG, !isChecked).apply();
        });
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        ExecutorService executorService = this.mExecutor;
        if (executorService != null) {
            try {
                // shutdown stops new tasks but lets already queued queries finish; doDataIO makes
                // a fresh executor if it is called after this.
                executorService.shutdown();
            } catch (SecurityException e) {
            }
        }
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroy() {
        ReportFragment.ReportListAdapter reportListAdapter = this.mAdapter;
        if (reportListAdapter != null && reportListAdapter.getCursor() != null) {
            // Closes the group cursor held by the adapter; queued child queries then see it closed
            // and skip their work.
            Util.closeSilently(this.mAdapter.getCursor());
        }
        super.onDestroy();
    }

    public final void doDataIO(ReportFragment.DBOperation runnable) {
        // Reuses one single-thread executor, so operations run strictly in the order they were
        // submitted, and a new one replaces any executor left shut down by onDestroyView.
        if (this.mExecutor == null || this.mExecutor.isShutdown()) {
            this.mExecutor = Executors.newSingleThreadExecutor();
        }
        Runnable priorityRunnable = runnable::query;
        try {
            // A RejectedExecutionException drops the operation without logging, and a
            // NullPointerException only logs.
            this.mExecutor.execute(priorityRunnable);
        } catch (RejectedExecutionException e) {
        } catch (NullPointerException e2) {
            Log.e(this.TAG, "Error executing current measure runnable:" + e2 + " - " + runnable.getClass().getName());
        }
    }

public static final class ReportListChildClickListener implements ExpandableListView.OnChildClickListener {
    public ReportListChildClickListener() {
    }

    public ReportListChildClickListener(Object obj) {
    }

    @Override // android.widget.ExpandableListView.OnChildClickListener
    public final boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        // Returning true marks the child click as handled, so the list does no further work for
        // it.
        return true;
    }
}

public static final class ReportListAdapter extends SimpleCursorTreeAdapter {
    public final int classId;
    public final Fragment owner;

    public ReportListAdapter(Fragment fragment, CameraApp cameraApp, String[] strArr, int[] iArr, String[] strArr2, int[] iArr2, int i) {
        // Starts with a null group cursor; the real one is set later, once the average query posts
        // its result.
        super(cameraApp, null, R.layout.instrument_report_group_item, strArr, iArr, R.layout.instrument_report_child_item, strArr2, iArr2);
        this.classId = i;
        this.owner = fragment;
    }

    @Override
    public final Cursor getChildrenCursor(Cursor cursor) {
        // Branch 0 casts the owner to ReportFragment; any other classId casts it to
        // CalibrationDataFragment, so the id must match the owner's real type or the cast fails.
        switch (this.classId) {
            case 0:
                ReportFragment reportFragment = (ReportFragment) this.owner;
                ReportFragment.GetChildDataDBOperation runnable = new ReportFragment.GetChildDataDBOperation(reportFragment, cursor);
                int i = ReportFragment.CLASS_INIT;
                reportFragment.doDataIO(runnable);
                // Returning null leaves the group with no children for now; they arrive once the
                // queued query posts message 2.
                return null;
            default:
                CalibrationDataFragment calibrationDataFragment = (CalibrationDataFragment) this.owner;
                CalibrationDataFragment.GetChildDataDBOperation operation = new CalibrationDataFragment.GetChildDataDBOperation(calibrationDataFragment, cursor);
                calibrationDataFragment.doDataIO(operation);
                return null;
        }
    }

    @Override
    public final void onGroupExpanded(int groupPosition) {
        switch (this.classId) {
            case 0:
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

public static final class ReportCursorWrapper extends CursorWrapper {
    /**
     * Marks which query made the cursor: 1 for the grouped averages, 2 for one group's child
     * events; the view binder reads it.
     */
    public final int mTag;

    public ReportCursorWrapper(Cursor cursor, int tag) {
        super(cursor);
        this.mTag = tag;
    }
}

/**
 * A database query run on the fragment's worker thread; it posts its result to mHandler.
 */
public abstract static class DBOperation {
    public abstract void query();
}

public static final class GetChildDataDBOperation extends ReportFragment.DBOperation {
    public final ReportFragment fragment;
    public final Cursor mGroupCursor;
    public final int mGroupPosition;
    private final String[] mSelectionArgs;

    public GetChildDataDBOperation(ReportFragment reportFragment, Cursor cursor) {
        this.fragment = reportFragment;
        this.mGroupCursor = cursor;
        // Position and the four key columns are read here on the calling thread, because the
        // shared group cursor may move or change before query runs on the worker.
        this.mGroupPosition = cursor.getPosition();
        this.mSelectionArgs = new String[]{cursor.getString(cursor.getColumnIndexOrThrow("keytag")), cursor.getString(cursor.getColumnIndexOrThrow("camera")), cursor.getString(cursor.getColumnIndexOrThrow("coldstart")), cursor.getString(cursor.getColumnIndexOrThrow("mode"))};
    }

    @Override
    public final void query() {
        // Skips the query if the group cursor was closed in the meantime, for example by
        // onDestroy.
        if (this.mGroupCursor.isClosed()) {
            return;
        }
        Bundle bundle = new Bundle();
        int groupPosition = this.mGroupPosition;
        Cursor cursor = this.mGroupCursor;
        // The key columns were read from the saved row when this operation was made.
        String[] selectionArgs = this.mSelectionArgs;
        // Selects every individual event matching the group's keytag, camera, coldstart and mode,
        // newest first by timestamp.
        bundle.putString("RAW_SQL", "SELECT keytag, keyvalue, camera, coldstart, mode, flash, focus, hdr, _id FROM events WHERE keytag = ? AND camera = ? AND coldstart = ? AND mode = ? ORDER BY timestamp DESC");
        bundle.putStringArray("SELECTION_ARGS", selectionArgs);
        Cursor rawQueryData = InstrumentReportDBAccessor.LazyLoader.INSTANCE.rawQueryData(bundle);
        // A null result sends no message, so that group simply gets no children.
        if (rawQueryData != null) {
            ReportFragment.ReportCursorWrapper reportCursorWrapper = new ReportFragment.ReportCursorWrapper(rawQueryData, 2);
            Message message = new Message();
            message.what = 2;
            message.obj = reportCursorWrapper;
            // The group position lets the handler attach the child cursor to the right group.
            message.arg1 = groupPosition;
            this.fragment.mHandler.sendMessage(message);
        }
    }
}

public static final class ClearDataDBOperation extends ReportFragment.DBOperation {
    public int classId;
    public final ReportFragment fragment;

    public ClearDataDBOperation(ReportFragment reportFragment) {
        // The one-argument form sets classId 0, the delete branch.
        this(reportFragment, 0);
    }

    public ClearDataDBOperation(ReportFragment reportFragment, Object obj) {
        this(reportFragment, 1);
    }

    public ClearDataDBOperation(ReportFragment reportFragment, int i) {
        this.classId = i;
        this.fragment = reportFragment;
    }

    @Override
    public final void query() {
        switch (this.classId) {
            case 0:
                Bundle bundle = new Bundle();
                // Both branches call the subclass's getGroup first, on the worker thread.
                this.fragment.getGroup();
                String[] whereArgs = {"KPI"};
                bundle.putString("WHERE_CLAUSE", "keytype = ?");
                bundle.putStringArray("WHERE_ARGS", whereArgs);
                // Deletes every row whose keytype is KPI, then message 3 is sent with no cursor.
                InstrumentReportDBAccessor.LazyLoader.INSTANCE.deleteData(bundle);
                Message message = new Message();
                message.what = 3;
                this.fragment.mHandler.sendMessage(message);
                return;
            default:
                Bundle queryBundle = new Bundle();
                this.fragment.getGroup();
                String[] selectionArgs = {"KPI", "0"};
                // Averages keyvalue over taglevel 0 KPI rows for each keytag, camera, coldstart
                // and mode group; values 100, 120 and 131 average 117 and ROUND keeps 117.
                queryBundle.putString("RAW_SQL", "SELECT keytag, ROUND(AVG(keyvalue)) AS keyvalue, camera, coldstart, mode, _id FROM events WHERE keytype = ? AND taglevel = ? GROUP BY keytag, camera, coldstart, mode ORDER BY keytag ASC");
                queryBundle.putStringArray("SELECTION_ARGS", selectionArgs);
                Cursor rawQueryData = InstrumentReportDBAccessor.LazyLoader.INSTANCE.rawQueryData(queryBundle);
                if (rawQueryData != null) {
                    ReportFragment.ReportCursorWrapper reportCursorWrapper = new ReportFragment.ReportCursorWrapper(rawQueryData, 1);
                    Message resultMessage = new Message();
                    resultMessage.what = 1;
                    resultMessage.obj = reportCursorWrapper;
                    this.fragment.mHandler.sendMessage(resultMessage);
                    return;
                }
                return;
        }
    }
}
}
