/*
 * Maps the rear and front photo-resolution preference keys to their picture-size settings, and to
 * a supplier of the camera type each one applies to.
 */
package com.motorola.camera.ui.controls_2020.settings.model;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

import kotlin.jvm.functions.Function0;

public enum ResolutionSelectedListModel {
    /**
     * The method references are stored, not called, so the camera type is looked up again each
     * time getCameraType is invoked.
     */
    RESOLUTIONS_REAR(R.string.settings_list_photos_resolutions_rear_key, SettingsManager.PICTURE_SIZE_REAR, SettingsManager::getRearCameraType),
    RESOLUTIONS_FRONT(R.string.settings_list_photos_resolutions_front_key, SettingsManager.PICTURE_SIZE_FRONT, SettingsManager::getFrontCameraType);

    /**
     * The entry whose preference key (the string of its key resource) is the given key, or null.
     */
    public static ResolutionSelectedListModel getSingleSelected(String preferenceKey) {
        if (preferenceKey == null) {
            return null;
        }
        // Uses the same lookup as the integer-list model: entries in declaration order, key
        // resources resolved through the application context, and null when nothing matches or the
        // key is null.
        for (ResolutionSelectedListModel model : values()) {
            if (preferenceKey.equals(CameraApp.sInstance.getString(model.key))) {
                return model;
            }
        }
        return null;
    }
    public final Function0<CameraType> getCameraType;
    public final int key;
    public final SettingsManager.Key setting;

    ResolutionSelectedListModel(int key, SettingsManager.Key setting, Function0<CameraType> getCameraType) {
        this.key = key;
        this.setting = setting;
        this.getCameraType = getCameraType;
    }
}
