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
import androidx.media3.common.util.ListenerSet$$ExternalSyntheticLambda0;
import androidx.recyclerview.widget.DiffUtil$Callback;
import androidx.work.Worker$1;

import com.google.android.material.chip.Chip$$ExternalSyntheticLambda0;
import com.google.android.play.core.splitcompat.zzc;
import com.motorola.camera.CameraApp;
import com.motorola.camera.ClearClickListener;
import com.motorola.camera.Util;
import com.motorola.camera3.R;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Base for debug report screens: subclasses supply getGroup, this class owns the list, the
 * background executor and the handler that takes query results.
 */
public abstract class ReportFragment extends Fragment {
    // Always 0; read by the list adapter and the view binder
    public static final int CLASS_INIT;
    public ReportFragment$ReportListAdapter mAdapter;
    public ExecutorService mExecutor;
    public ExpandableListView mExpandableListView;
    /**
     * Holds the positions of expanded groups; the adapter adds on expand and removes on collapse.
     */
    public final HashSet mOpenGroupSet = new HashSet();
    public final String TAG = getClass().getSimpleName();
    /**
     * Worker threads post results here so that cursor and list updates run on the handler's
     * thread, not on the executor.
     */
    public final Handler mHandler = new Handler(new ListenerSet$$ExternalSyntheticLambda0(this, 3));

    static {
        CLASS_INIT = 0;
    }

    public abstract void getGroup();

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.instrument_report_container, container, false);
        ((Button) inflate.findViewById(R.id.instrument_report_clear_btn)).setOnClickListener(new ClearClickListener(this, 10));
        ExpandableListView expandableListView = (ExpandableListView) inflate.findViewById(R.id.instrumentReport);
        this.mExpandableListView = expandableListView;
        expandableListView.setOnChildClickListener(new ReportFragment$ReportListChildClickListener());
        // Group and child rows bind the same two columns to the same two views; the final 0 picks
        // the ReportFragment branches in the adapter.
        ReportFragment$ReportListAdapter reportListAdapter = new ReportFragment$ReportListAdapter(this, CameraApp.sInstance, new String[]{"keytag", "keyvalue"}, new int[]{R.id.tagHeader, R.id.tagValue}, new String[]{"keytag", "keyvalue"}, new int[]{R.id.tagHeader, R.id.tagValue}, 0);
        this.mAdapter = reportListAdapter;
        reportListAdapter.setViewBinder(new ReportViewBinder());
        this.mExpandableListView.setAdapter(this.mAdapter);
        // The object built with the extra null argument runs the grouped query, not the delete, so
        // this loads the report on start.
        doDataIO(new ReportFragment$ClearDataDBOperation(this, null));
        // The stored preference is the inverse of the switch: a missing key leaves the switch on.
        boolean checked = !CameraApp.sInstance.getSharedPreferences("com.motorola.camera_debug_report", 0).getBoolean(this.TAG, false);
        Switch switchView = (Switch) inflate.findViewById(R.id.instrument_report_switch_btn);
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(new Chip$$ExternalSyntheticLambda0(this, 1));
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        // Shutdown stops new work but lets queued queries finish; doDataIO makes a new executor if
        // the view is built again.
        ExecutorService executorService = this.mExecutor;
        if (executorService != null) {
            try {
                executorService.shutdown();
            } catch (SecurityException e) {
            }
        }
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroy() {
        // The adapter's cursor is only released when the fragment is destroyed, not with the view.
        ReportFragment$ReportListAdapter reportListAdapter = this.mAdapter;
        if (reportListAdapter != null && reportListAdapter.getCursor() != null) {
            Util.closeSilently(this.mAdapter.getCursor());
        }
        super.onDestroy();
    }

    public final void doDataIO(DiffUtil$Callback runnable) {
        // A shut-down or never-made executor is replaced, so this is safe to call again after
        // onDestroyView.
        if (this.mExecutor == null || this.mExecutor.isShutdown()) {
            // One thread keeps queries in order, so a clear and the reload behind it run in the
            // order they were queued.
            this.mExecutor = Executors.newSingleThreadExecutor(new zzc((Object) null));
        }
        Runnable priorityRunnable = new Worker$1(runnable, 25);
        try {
            this.mExecutor.execute(priorityRunnable);
        } catch (RejectedExecutionException e) {
        } catch (NullPointerException e2) {
            Log.e(this.TAG, "Error executing current measure runnable:" + e2 + " - " + runnable.getClass().getName());
        }
    }
}
