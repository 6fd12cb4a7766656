package com.motorola.camera.ui.controls_2020.settings.model;

import com.google.mlkit.common.internal.zzb;
import com.motorola.camera.ai.model.TipsModel$1;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

import kotlin.jvm.functions.Function0;

/**
 * Photo resolution settings, one per facing, each carrying its own camera type supplier.
 */
public enum ResolutionSelectedListModel {
    RESOLUTIONS_REAR(R.string.settings_list_photos_resolutions_rear_key, SettingsManager.PICTURE_SIZE_REAR, TipsModel$1.INSTANCE$22),
    RESOLUTIONS_FRONT(R.string.settings_list_photos_resolutions_front_key, SettingsManager.PICTURE_SIZE_FRONT, TipsModel$1.INSTANCE$23);

    public static final zzb Companion = new zzb();
    public final Function0 getCameraType;
    public final int key;
    public final SettingsManager.Key setting;

    ResolutionSelectedListModel(int key, SettingsManager.Key setting, TipsModel$1 getCameraType) {
        this.key = key;
        this.setting = setting;
        // A per-entry supplier, unlike IntListModel, where getCameraType is always null.
        this.getCameraType = getCameraType;
    }
}
