/*
 * Tells a RecyclerView ListAdapter when two control panel setting items are the same row and when
 * that row must be redrawn. Rows match by key. Contents match only when the value, icon, option
 * count, locked flag and anyValueDisabled flag all agree.
 */
package com.motorola.camera.ui.controls_2020.controlpanel;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;

public final class ControlPanelItemDiffUtil extends DiffUtil.ItemCallback {
    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        ControlPanelSettingItem oldSettingItem = (ControlPanelSettingItem) oldItem;
        ControlPanelSettingItem newSettingItem = (ControlPanelSettingItem) newItem;
        // Only the size of controlPanelValues is compared, so two option lists of equal length
        // count as the same content even if their entries differ.
        return Intrinsics.areEqual(oldSettingItem.value, newSettingItem.value) && Intrinsics.areEqual(oldSettingItem.icon, newSettingItem.icon) && oldSettingItem.controlPanelValues.size() == newSettingItem.controlPanelValues.size() && oldSettingItem.locked == newSettingItem.locked && oldSettingItem.anyValueDisabled == newSettingItem.anyValueDisabled;
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        ControlPanelSettingItem oldSettingItem = (ControlPanelSettingItem) oldItem;
        ControlPanelSettingItem newSettingItem = (ControlPanelSettingItem) newItem;
        // Items with equal keys count as the same row even when their contents changed, which lets
        // RecyclerView rebind the row in place.
        return Intrinsics.areEqual(oldSettingItem.key, newSettingItem.key);
    }
}
