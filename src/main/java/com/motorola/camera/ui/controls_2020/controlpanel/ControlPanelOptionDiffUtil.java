package com.motorola.camera.ui.controls_2020.controlpanel;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;

public final class ControlPanelOptionDiffUtil extends DiffUtil.ItemCallback {
    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        ControlPanelSettingOption controlPanelSettingOption = (ControlPanelSettingOption) oldItem;
        ControlPanelSettingOption controlPanelSettingOption2 = (ControlPanelSettingOption) newItem;
        // The content description is not compared, so a change to it alone does not rebind the
        // option.
        return controlPanelSettingOption.selected == controlPanelSettingOption2.selected && Intrinsics.areEqual(controlPanelSettingOption.icon, controlPanelSettingOption2.icon) && controlPanelSettingOption.enabled == controlPanelSettingOption2.enabled;
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        ControlPanelSettingOption controlPanelSettingOption = (ControlPanelSettingOption) oldItem;
        ControlPanelSettingOption controlPanelSettingOption2 = (ControlPanelSettingOption) newItem;
        // Options are matched by their value, so two options with equal values in one list would
        // be confused by the diff.
        return Intrinsics.areEqual(controlPanelSettingOption.value, controlPanelSettingOption2.value);
    }
}
