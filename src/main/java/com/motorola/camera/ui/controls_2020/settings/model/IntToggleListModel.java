/*
 * Each constant bundles a SettingsManager key with the string resource of its preference key and
 * the two switch icons. The icons are boxed Integers, so they can be passed to the nullable icon
 * parameters of configSwitchPreferenceCompat.
 */
package com.motorola.camera.ui.controls_2020.settings.model;

import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

/**
 * Switch rows backed by an int setting, where 1 means on and any other value off.
 */
public enum IntToggleListModel {
    VIDEO_STABILIZATION(SettingsManager.VIDEO_STABILIZATION,
            R.string.settings_list_videos_video_stabilization_key,
            R.drawable.ic_stabilize_on, R.drawable.ic_stabilize_off);

    private final SettingsManager.Key<Integer> setting;
    /** String resource holding the preference key. */
    public final int key;
    /**
     * The drawable used while the switch is on; iconUncheckedId is used while it is off.
     */
    public final Integer iconCheckedId;
    public final Integer iconUncheckedId;

    IntToggleListModel(SettingsManager.Key<Integer> setting, int key, Integer iconCheckedId,
            Integer iconUncheckedId) {
        this.setting = setting;
        this.key = key;
        this.iconCheckedId = iconCheckedId;
        this.iconUncheckedId = iconUncheckedId;
    }

    public SettingsManager.Key<Integer> getSetting() {
        return setting;
    }
}
