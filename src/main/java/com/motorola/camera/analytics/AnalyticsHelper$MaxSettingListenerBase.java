package com.motorola.camera.analytics;

import com.motorola.camera.settings.SettingChangeListener;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager$Key;

/**
 * Records a setting's value when created, tracks its extreme while registered, and must be
 * unregistered to stop receiving updates.
 */
public abstract class AnalyticsHelper$MaxSettingListenerBase implements SettingChangeListener {
    public final SettingsManager$Key mListened;
    public Object mMaxValue;

    public AnalyticsHelper$MaxSettingListenerBase(SettingsManager$Key setting) {
        mListened = setting;
        // Seeded with the current value, so the result is meaningful even if the setting never
        // changes.
        mMaxValue = SettingsManager.get(setting).mValue;
        SettingsManager.registerChangeListener(setting, this);
    }

    public final void unregister() {
        SettingsManager.unregisterChangeListener(mListened, this);
    }
}
