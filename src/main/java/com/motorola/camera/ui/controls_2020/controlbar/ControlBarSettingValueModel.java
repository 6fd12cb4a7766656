/*
 * Pairs a setting key with one candidate value and bases equality and hashing on both.
 */
package com.motorola.camera.ui.controls_2020.controlbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.motorola.camera.settings.SettingsManager;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/**
 * Data model pairing a setting key with one of its values.
 */
public final class ControlBarSettingValueModel {

    @NonNull
    public final SettingsManager.Key key;
    @NonNull
    public final Object value;

    /**
     * Both arguments are annotated non-null, and hashCode calls key.hashCode and value.hashCode
     * directly.
     */
    public ControlBarSettingValueModel(@NonNull SettingsManager.Key key, @NonNull Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Equal only for another model whose key and value both match under Objects.equals.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ControlBarSettingValueModel)) {
            return false;
        } else {
            ControlBarSettingValueModel model = (ControlBarSettingValueModel) o;
            if (!Objects.equals(this.key, model.key)) {
                return false;
            } else if (!Objects.equals(this.value, model.value)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // With key hash 5 and value hash 2, the result is 5*31+2 = 157.
        int result = key.hashCode();
        result = result * 31 + value.hashCode();
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "ControlBarSettingValueModel(key=" + this.key + ", value=" + value + ")";
    }
}
