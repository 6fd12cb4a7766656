/*
 * Names the two video-size settings, one for the normal video format list and one for the
 * slow-motion list.
 */
package com.motorola.camera.ui.controls_2020.settings.model;

import com.motorola.camera.settings.SettingsManager;

public enum VideoFormatListModel {
    VIDEO_SIZE(SettingsManager.VIDEO_SIZE),
    VIDEO_SLOW_MO_SIZE(SettingsManager.VIDEO_SLOW_MO_SIZE);
    
    public final SettingsManager.Key setting;

    private VideoFormatListModel(SettingsManager.Key key) {
        this.setting = key;
    }
}
