/*
 * Click listener for one row of the control panel options list, bound to the option, its adapter
 * and the row position at bind time. A click on a disabled option calls the adapter's
 * disabledToast. On an enabled option it asks canChangeValue and, if allowed and the position
 * still lies within the adapter's item count, passes the position to onItemSelected.
 */
package com.motorola.camera.ui.controls_2020.controlpanel;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ControlPanelOptionClickListener implements View.OnClickListener {
    public final ControlPanelSettingOption option;
    public final ControlPanelOptionsAdapter adapter;
    public final int position;

    public ControlPanelOptionClickListener(ControlPanelSettingOption controlPanelSettingOption, ControlPanelOptionsAdapter controlPanelOptionsAdapter, int position) {
        this.option = controlPanelSettingOption;
        this.adapter = controlPanelOptionsAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ControlPanelSettingOption controlPanelSettingOption = this.option;
        ControlPanelOptionsAdapter controlPanelOptionsAdapter = this.adapter;
        int i = this.position;
        // Disabled options always show the notice, even when canChangeValue would refuse the
        // change.
        Intrinsics.checkNotNullParameter(controlPanelOptionsAdapter, "this$0");
        if (!controlPanelSettingOption.enabled) {
            controlPanelOptionsAdapter.disabledToast.invoke();
        } else {
            boolean inRange = false;
            // canChangeValue is asked on every click; when it returns false the click is dropped
            // without any notice.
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
