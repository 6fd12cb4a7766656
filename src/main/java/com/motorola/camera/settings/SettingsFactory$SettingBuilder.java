package com.motorola.camera.settings;

import java.util.List;

/**
 * Collects a setting's configuration, then builds it. The value defaults are persist type 1, cache
 * type 1, update type NONE and -1 for both resources.
 */
public final class SettingsFactory$SettingBuilder {
    public int[] mResources;
    public int[] mAndroidIcons;
    public int mDialogTitle;
    public int mContentDescription;
    public int[] mToast;
    public List mAllowedValues;
    public final Object mDefaultValue;
    public final String mName;
    public int mPersistType;
    public int mCacheType;
    public Setting$UpdateType mUpdateType;

    public final void allowedValues(final List mAllowedValues) {
        this.mAllowedValues = mAllowedValues;
    }

    /**
     * Always sets cache type 3; no other cache type can be chosen here.
     */
    public final void cacheType() {
        this.mCacheType = 3;
    }

    public final void persistType$enumunboxing$(final int mPersistType) {
        this.mPersistType = mPersistType;
    }

    public final void resources(final int[] mResources) {
        this.mResources = mResources;
    }

    public final void updateType(final Setting$UpdateType mUpdateType) {
        this.mUpdateType = mUpdateType;
    }

    public SettingsFactory$SettingBuilder(final Object mDefaultValue, final String mName) {
        this.mAllowedValues = null;
        this.mPersistType = 1;
        this.mCacheType = 1;
        this.mUpdateType = Setting$UpdateType.NONE;
        this.mToast = null;
        this.mResources = null;
        this.mDialogTitle = -1;
        this.mContentDescription = -1;
        this.mDefaultValue = mDefaultValue;
        this.mName = mName;
    }

    public final void contentDescription(final int mContentDescription) {
        this.mContentDescription = mContentDescription;
    }

    /**
     * The resource, toast and icon arrays are read at the same index as each allowed value, so
     * each must be at least as long as the list or the build throws.
     */
    public final Setting build() {
        final Setting setting = new Setting(this.mName, this.mDefaultValue, this.mPersistType,
                this.mCacheType);

        if (mAllowedValues != null) {
            setting.setAllowedValues(mAllowedValues);

            for (int i = 0; i < mAllowedValues.size(); ++i) {
                final Object value = mAllowedValues.get(i);

                if (mResources != null) {
                    Integer res = mResources[i];
                    setting.mValueToResMap.put(value, res);
                }
                if (mToast != null) {
                    Integer res = mToast[i];
                    setting.mValueToToastResMap.put(value, res);
                }
                if (mAndroidIcons != null) {
                    setting.addValueToAndroidIconEntry(value, mAndroidIcons[i]);
                }
            }
        }

        // -1 means unset, and the setting already starts with -1.
        if (mDialogTitle != -1) {
            setting.mSettingDialogTitleRes = mDialogTitle;
        }

        if(mContentDescription != -1) {
            setting.mContentDescriptionRes = mContentDescription;
        }

        setting.mUpdateType = mUpdateType;

        return setting;
    }
}
