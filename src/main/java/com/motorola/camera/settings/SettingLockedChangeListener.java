package com.motorola.camera.settings;

/**
 * Called when a setting's locked state changes.
 */
public interface SettingLockedChangeListener<T> {
    void onLockedChange(Setting<T> setting);
}
