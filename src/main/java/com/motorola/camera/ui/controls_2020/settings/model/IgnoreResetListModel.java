/*
 * Each constant stores only the name of its SettingsManager key, read once in the constructor.
 * Callers therefore compare plain strings with the stored key names instead of Key objects.
 */
package com.motorola.camera.ui.controls_2020.settings.model;

import com.motorola.camera.settings.SettingsManager;

/**
 * Settings that "reset to defaults" in the general settings keeps: the user's answers to the
 * privacy (CTA) permission dialogs, so a reset does not ask for them again.
 */
public enum IgnoreResetListModel {
    CTA_ALL_PERMISSIONS(SettingsManager.CTA_ALL_PERMISSIONS),
    CTA_ADVANCE_PERMISSIONS(SettingsManager.CTA_ADVANCE_PERMISSIONS);

    /** The stored key name of the setting, as reset compares it with the stored keys. */
    public final String settingString;

    IgnoreResetListModel(SettingsManager.Key setting) {
        this.settingString = setting.mName;
    }
}
