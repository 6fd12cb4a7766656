/*
 * Maps settings-screen preference keys to the integer-list settings they edit, and provides a
 * lookup from a key string back to its entry.
 */
package com.motorola.camera.ui.controls_2020.settings.model;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

import kotlin.jvm.functions.Function0;

public enum IntListModel {
    EXTERNAL_PREVIEW(R.string.settings_list_external_display_preview_key, SettingsManager.DUAL_SCREEN_PREVIEW_MODE),
    STORAGE(R.string.settings_list_storage_key, SettingsManager.STORAGE),
    AI_LENS(R.string.settings_list_ai_lens_key, SettingsManager.AI_LENS_MODE),
    VIDEO_DV_START_DELAY(R.string.settings_list_video_dv_start_delay_key, SettingsManager.VIDEO_DV_START_DELAY);

    /**
     * The entry whose preference key (the string of its key resource) is the given key, or null.
     */
    public static IntListModel getSingleSelected(String preferenceKey) {
        if (preferenceKey == null) {
            return null;
        }
        // Scans entries in declaration order and resolves each key resource through the
        // application context; the first entry whose string equals the key wins, and an unknown
        // key falls through to null.
        for (IntListModel model : values()) {
            if (preferenceKey.equals(CameraApp.sInstance.getString(model.key))) {
                return model;
            }
        }
        return null;
    }
    public final Function0<CameraType> getCameraType;
    public final int key;
    public final SettingsManager.Key setting;

    IntListModel(int key, SettingsManager.Key setting) {
        this.key = key;
        this.setting = setting;
        // None of these entries supplies a camera type, so this field is null for all of them.
        this.getCameraType = null;
    }
}
