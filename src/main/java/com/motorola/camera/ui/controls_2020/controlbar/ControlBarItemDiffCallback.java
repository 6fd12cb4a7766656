/*
 * Tells a ListAdapter whether two control bar items occupy the same row and whether that row must
 * be redrawn.
 */
package com.motorola.camera.ui.controls_2020.controlbar;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

/**
 * Simple implementation to compare {@link com.motorola.camera.settings.Setting} items and trigger a
 * re-populate when an item is added/removed or the contents change.
 */
public final class ControlBarItemDiffCallback<T extends BaseControlBarItem> extends DiffUtil.ItemCallback<T> {
    // 0 compares ControlBarSettingItems, any other value ControlBarSettingValueItems
    public final int kind;

    /**
     * kind must match the item type, 0 for setting items and any other value for value items,
     * because areContentsTheSame casts to that type.
     */
    public ControlBarItemDiffCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean areContentsTheSame(T oldItem, T newItem) {
        switch (kind) {
            case 0: {
                ControlBarSettingItem oldSettingItem = (ControlBarSettingItem) oldItem;
                ControlBarSettingItem newSettingItem = (ControlBarSettingItem) newItem;
                // Setting rows redraw when the value, icon, always-on, auto-trigger, lock or
                // multi-value flag changes; description, tint and permanent lock are not compared.
                return Objects.equals(oldSettingItem.value, newSettingItem.value)
                        && oldSettingItem.icon == newSettingItem.icon
                        && oldSettingItem.isAlwaysOn == newSettingItem.isAlwaysOn
                        && oldSettingItem.isAutoTrigger == newSettingItem.isAutoTrigger
                        && oldSettingItem.isLocked == newSettingItem.isLocked
                        && oldSettingItem.areMultiValuesEnabled == newSettingItem.areMultiValuesEnabled;
            }
            default: {
                ControlBarSettingValueItem oldValueItem = (ControlBarSettingValueItem) oldItem;
                ControlBarSettingValueItem newValueItem = (ControlBarSettingValueItem) newItem;
                // Value rows compare value, icon, selection and lock, so a change of the setting's
                // current value shows up through isSelected on freshly built items.
                return Objects.equals(oldValueItem.value, newValueItem.value)
                        && oldValueItem.icon == newValueItem.icon
                        && oldValueItem.isSelected == newValueItem.isSelected
                        && oldValueItem.isLocked == newValueItem.isLocked;
            }
        }
    }

    @Override
    public boolean areItemsTheSame(T oldItem, T newItem) {
        // Rows are matched by setting key alone, and the item's value plays no part in identity.
        return Objects.equals(oldItem.setting.mKey, newItem.setting.mKey);
    }
}
