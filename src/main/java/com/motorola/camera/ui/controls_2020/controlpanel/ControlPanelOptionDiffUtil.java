/*
 * Diff callback for the options inside one control panel setting. An option keeps its identity by
 * its value, and its row is rebound only when its selected state, icon or enabled flag changes.
 */
package com.motorola.camera.ui.controls_2020.controlpanel;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;

public final class ControlPanelOptionDiffUtil extends DiffUtil.ItemCallback {
    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        ControlPanelSettingOption oldOption = (ControlPanelSettingOption) oldItem;
        ControlPanelSettingOption newOption = (ControlPanelSettingOption) newItem;
        // contentDescription is left out, so a change in only the spoken text does not rebind the
        // row.
        return oldOption.selected == newOption.selected && Intrinsics.areEqual(oldOption.icon, newOption.icon) && oldOption.enabled == newOption.enabled;
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        ControlPanelSettingOption oldOption = (ControlPanelSettingOption) oldItem;
        ControlPanelSettingOption newOption = (ControlPanelSettingOption) newItem;
        return Intrinsics.areEqual(oldOption.value, newOption.value);
    }
}
