/*
 * A value object that describes a control bar row through a setting key, two display flags and an
 * integer named values. Equality and hashing cover all four fields, so equal models compare and
 * hash alike in collections.
 */
package com.motorola.camera.ui.controls_2020.controlbar;

import androidx.annotation.NonNull;

import com.motorola.camera.settings.SettingsManager;

import java.util.Objects;

public final class ControlBarSettingModel {

    @NonNull public final SettingsManager.Key key;
    public final boolean isAutoTrigger;
    public final boolean isAlwaysOn;
    public final int values;

    public ControlBarSettingModel(int values, @NonNull SettingsManager.Key key, boolean isAutoTrigger, boolean isAlwaysOn) {
        this.values = values;
        this.key = key;
        this.isAutoTrigger = isAutoTrigger;
        this.isAlwaysOn = isAlwaysOn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(o instanceof ControlBarSettingModel)) {
            return false;
        }
        ControlBarSettingModel model = (ControlBarSettingModel) o;
        if (!Objects.equals(this.key, model.key)) {
            return false;
        }
        if (isAutoTrigger != model.isAutoTrigger) {
            return false;
        }
        if (isAlwaysOn != model.isAlwaysOn) {
            return false;
        }
        // values is compared last, after the key and both flags have matched.
        return values == model.values;
    }

    @Override
    public int hashCode() {
        // With key hash h, auto-trigger true, always-on false and values 2, the result is
        // ((h*31+1)*31+0)*31+2.
        int result = key.hashCode();
        result = result * 31 + (isAutoTrigger ? 1 : 0);
        result = result * 31 + (isAlwaysOn ? 1 : 0);
        return result * 31 + Integer.hashCode(values);
    }

    @NonNull
    @Override
    public String toString() {
        return "ControlBarSettingModel(key=" + key + ", isAutoTrigger=" + isAutoTrigger + ", isAlwaysOn=" + isAlwaysOn
                + ", values=" + values + ")";
    }
}
