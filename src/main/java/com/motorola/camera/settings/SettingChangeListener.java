package com.motorola.camera.settings;

/**
 * Called after each value change of a setting, including unchanged values applied by force.
 */
public interface SettingChangeListener {
    void onChange(Setting setting);
}
