package com.motorola.camera.fragments;

import _COROUTINE._BOUNDARY;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat$1;
import androidx.work.Worker$1;

import com.google.android.play.core.splitcompat.zzc;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.shared.DeviceProperties$DEV_PROP_STR;
import com.motorola.camera3.R;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import kotlin.UnsignedKt;

public class CalibrationDataFragment extends Fragment {
    public ReportFragment$ReportListAdapter mAdapter;
    public ExecutorService mExecutor;
    public ExpandableListView mExpandableListView;
    public final PreferenceFragmentCompat$1 mHandler = new PreferenceFragmentCompat$1(this);
    public final HashSet mOpenGroupSet = new HashSet();
    public final String TAG = getClass().getSimpleName();

    /**
     * Runs the operation on a single background thread. The executor is rebuilt whenever it is
     * missing or has been shut down, since onDestroyView shuts it down and the view can be created
     * again.
     */
    public final void doDataIO(final _BOUNDARY currentMeasureRunnable) {
        ExecutorService executorService = this.mExecutor;
        if (executorService == null || executorService.isShutdown()) {
            this.mExecutor = Executors.newSingleThreadExecutor(new zzc());
        }
        Worker$1 task = new Worker$1(currentMeasureRunnable, 24);
        try {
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
        String string = UnsignedKt.getString(DeviceProperties$DEV_PROP_STR.QCOM_VERSION);
        // 8 is View.GONE and 0 is View.VISIBLE. The tag is shown only when the property has a
        // value.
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
        this.mExpandableListView.setOnChildClickListener(new ReportFragment$ReportListChildClickListener());
        this.mExpandableListView.setEmptyView((TextView) view.findViewById(R.id.empty_expandable_list_item));
        // Group rows bind "keytype" to the header view. Child rows bind "keytag" and
        // "calbrtnvalue" to the header and value views.
        ReportFragment$ReportListAdapter reportListAdapter = new ReportFragment$ReportListAdapter(this, CameraApp.sInstance, new String[]{"keytype"}, new int[]{R.id.tagHeader}, new String[]{"keytag", "calbrtnvalue"}, new int[]{R.id.tagHeader, R.id.tagValue}, 1);
        this.mAdapter = reportListAdapter;
        reportListAdapter.setViewBinder(new CalibrationDataFragment$$ExternalSyntheticLambda0(this));
        this.mExpandableListView.setAdapter(this.mAdapter);
        // Loading the groups starts only after the adapter is attached to the list.
        doDataIO(new CalibrationDataFragment$GetGroupDataDBOperation(this));
        return view;
    }

    /**
     * The adapter's cursor is closed here in onDestroy, while the executor is stopped in
     * onDestroyView.
     */
    @Override
    public final void onDestroy() {
        ReportFragment$ReportListAdapter reportListAdapter = this.mAdapter;
        if (reportListAdapter != null && reportListAdapter.getCursor() != null) {
            Util.closeSilently(this.mAdapter.getCursor());
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        ExecutorService executorService = this.mExecutor;
        if (executorService != null) {
            try {
                executorService.shutdown();
            } catch (SecurityException e) {
            }
        }
        super.onDestroyView();
    }
}
