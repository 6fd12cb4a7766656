package com.motorola.camera.fragments;

public class KpiReportFragment extends ReportFragment {
    @Override // com.motorola.camera.fragments.ReportFragment
    public final void getGroup() {
    }
}
