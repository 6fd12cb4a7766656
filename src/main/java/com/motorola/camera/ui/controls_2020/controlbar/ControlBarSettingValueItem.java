/*
 * A control bar row for one candidate value of a setting, marked selected when it equals the
 * setting's current value.
 */
package com.motorola.camera.ui.controls_2020.controlbar;

import android.content.Context;

import com.motorola.camera.settings.SettingsManager;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class ControlBarSettingValueItem extends BaseControlBarItem {

    public final boolean isSelected;

    public ControlBarSettingValueItem(SettingsManager.Key key, Context context, Object value) {
        super(key, context, SettingsManager.get(key), value);
        // Objects.equals allows a null current value, and the flag is fixed at construction.
        isSelected = Objects.equals(setting.mValue, value);
    }

    /**
     * Kind 1 callback, used by ControlBarSettingValueAdapter.
     */
    public static final ControlBarItemDiffCallback<ControlBarSettingValueItem> DIFF_UTIL = new ControlBarItemDiffCallback<>(1);

    @NotNull
    @Override
    public String toString() {
        return "ControlBarSettingValueItem(" +
                "key=" + key.mName
                + ", value=" + value
                + " locked=" + isLocked;
    }
}
