package com.motorola.camera.fragments;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Consumes every child click, so no default handling follows.
 */
public final class ReportFragment$ReportListChildClickListener implements ExpandableListView.OnChildClickListener {
    public ReportFragment$ReportListChildClickListener() {
    }

    public ReportFragment$ReportListChildClickListener(Object obj) {
    }

    @Override // android.widget.ExpandableListView.OnChildClickListener
    public final boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        return true;
    }
}
