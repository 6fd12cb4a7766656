/*
 * Callback a Setting fires from setValuePriv after assigning its value.
 */
package com.motorola.camera.settings;

public interface SettingChangeListener<T> {
    void onChange(Setting<T> setting);
}
