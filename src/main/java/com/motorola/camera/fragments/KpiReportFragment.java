package com.motorola.camera.fragments;

public class KpiReportFragment extends ReportFragment {
    /** A new KPI report page (the debug screen's KPI tab). */
    public static KpiReportFragment newInstance() {
        return new KpiReportFragment();
    }

    @Override // com.motorola.camera.fragments.ReportFragment
    public final void getGroup() {
    }
}
