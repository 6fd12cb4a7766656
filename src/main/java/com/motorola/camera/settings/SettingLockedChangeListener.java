package com.motorola.camera.settings;

/**
 * Has no methods; notification casts each listener to the control bar lambda, so other
 * implementations fail at that cast.
 */
public interface SettingLockedChangeListener {
}
