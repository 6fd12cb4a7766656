/*
 * A control bar row for one setting, built from the setting's current value. Mutable display flags
 * are set by the caller after construction, and they drive the selected state in the adapter,
 * diffing, click filtering and the icon's alpha.
 */
package com.motorola.camera.ui.controls_2020.controlbar;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

public final class ControlBarSettingItem extends BaseControlBarItem {

    /**
     * Shared callback with kind 0, passed to ControlBarAdapter's constructor.
     */
    public static final ControlBarItemDiffCallback<ControlBarSettingItem> DIFF_UTIL = new ControlBarItemDiffCallback<>(0);

    @ColorRes public int backgroundTint = R.color.overlay_surface_medium;
    public boolean isAlwaysOn;
    public boolean isAutoTrigger;
    /**
     * When false, the row refuses clicks and draws at the disabled alpha.
     */
    public boolean areMultiValuesEnabled;


    /**
     * Uses the setting's current mValue, so the row shows what is selected at construction.
     */
    public ControlBarSettingItem(SettingsManager.Key key, Context context) {
        super(key, context, SettingsManager.get(key), SettingsManager.get(key).mValue);
    }

    @Override
    public boolean shouldIgnoreClick() {
        return super.shouldIgnoreClick() || !areMultiValuesEnabled;
    }

    /**
     * Disabled alpha when multi-values are off, or when the lock is both set and permanent; a lock
     * that is not permanent still draws enabled while multi-values are on.
     */
    public final float getAlpha() {
        if (areMultiValuesEnabled) {
            if (isLocked && isPermanentLock) {
                return context.getResources().getFloat(R.dimen.control_icon_disabled);
            } else {
                return context.getResources().getFloat(R.dimen.control_icon_enabled);
            }
        } else {
            return context.getResources().getFloat(R.dimen.control_icon_disabled);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "ControlBarSettingItem(key=" + key.mName +
                ", value=" + value +
                ", isAutoTrigger=" + isAutoTrigger +
                ", isLocked=" + isLocked +
                ", areMultiValuesEnabled=" + areMultiValuesEnabled + ")";
    }
}
