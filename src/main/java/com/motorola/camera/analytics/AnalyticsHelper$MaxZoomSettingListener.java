package com.motorola.camera.analytics;

import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsManager;

public final class AnalyticsHelper$MaxZoomSettingListener extends AnalyticsHelper$MaxSettingListenerBase {
    // 0 tracks zoom, 1 exposure compensation, 2 torch
    public final int mSettingIndex;

    public AnalyticsHelper$MaxZoomSettingListener(int index) {
        super(index == 1 ? SettingsManager.AE_COMPENSATION :
                (index == 2 ? SettingsManager.TORCH : SettingsManager.ZOOM));
        mSettingIndex = index;
    }

    @Override
    public final void onChange(Setting oldSetting) {
        switch(mSettingIndex) {
            case 0:
                // For zoom the smallest value is kept, which the caller converts into a
                // percentage.
                mMaxValue = Math.min((Float) mMaxValue, (Float) oldSetting.mValue);
                break;
            case 1:
                Integer valueAsInteger = (Integer) oldSetting.mValue;
                // For exposure the value furthest from zero is kept, with its sign; on equal
                // magnitude the newer value wins, so -2 replaces 2.
                if (Math.abs((Integer) mMaxValue) <= Math.abs(valueAsInteger)) {
                    mMaxValue = valueAsInteger;
                }
                break;
            default:
                // For torch the largest value is kept.
                mMaxValue = Math.max((Integer) mMaxValue, (Integer) oldSetting.mValue);
                break;
        }
    }
}
