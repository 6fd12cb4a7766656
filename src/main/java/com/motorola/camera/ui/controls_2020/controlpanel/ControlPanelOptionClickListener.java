package com.motorola.camera.ui.controls_2020.controlpanel;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ControlPanelOptionClickListener implements View.OnClickListener {
    public final ControlPanelSettingOption f$0;
    public final ControlPanelOptionsAdapter f$1;
    public final int f$2;

    public ControlPanelOptionClickListener(ControlPanelSettingOption controlPanelSettingOption, ControlPanelOptionsAdapter controlPanelOptionsAdapter, int i) {
        this.f$0 = controlPanelSettingOption;
        this.f$1 = controlPanelOptionsAdapter;
        this.f$2 = i;
    }

    @Override
    public final void onClick(View view) {
        ControlPanelSettingOption controlPanelSettingOption = this.f$0;
        ControlPanelOptionsAdapter controlPanelOptionsAdapter = this.f$1;
        int i = this.f$2;
        // Disabled options always show the notice, even when canChangeValue would refuse the
        // change.
        Intrinsics.checkNotNullParameter(controlPanelOptionsAdapter, "this$0");
        if (!controlPanelSettingOption.enabled) {
            controlPanelOptionsAdapter.disabledToast.invoke();
        } else {
            boolean inRange = false;
            if (((Boolean) controlPanelOptionsAdapter.canChangeValue.invoke()).booleanValue()) {
                // The bound position can be stale after the list shrinks, so out of range clicks
                // are dropped instead of reported.
                if (i >= 0 && i < controlPanelOptionsAdapter.getItemCount()) {
                    inRange = true;
                }
                if (inRange) {
                    controlPanelOptionsAdapter.onItemSelected.invoke(Integer.valueOf(i));
                }
            }
        }
    }
}
