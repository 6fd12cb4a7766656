package com.motorola.camera.settings;

/**
 * Listener notified when a setting's value changes while the setting is disabled.
 */
public interface SettingDisabledValueListener<T> {
    /**
     * Called with no arguments, so the listener is not told the new value.
     */
    void onValueDisabled();
}
