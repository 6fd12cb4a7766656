/*
 * Tracks the device thermal level reported through Notifier and turns it into camera feature
 * limits. start resets the level, registers for ENV_THERMAL_LEVEL updates and pushes an initial
 * limit state. Each onUpdate stores the new level taken from a Bundle and tells FeatureLimiter
 * whether limiting applies, while getLimitedFeatures picks which feature set that means. The level
 * is static, so every instance and the static isHighThermalLevel query share one value; stop only
 * unregisters.
 */
package com.motorola.camera.limitfunctionality;

import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.settings.CustomKeyHelper;

import java.util.EnumSet;

public final class ThermalHandler extends LimiterHandler implements Notifier.Listener {
    public static final EnumSet<FeatureLimiter.FeatureType> FEATURES_LEVEL_2 = EnumSet.of(FeatureLimiter.FeatureType.ALWAYS_AWARE, FeatureLimiter.FeatureType.BRIGHTNESS, FeatureLimiter.FeatureType.MOTION_PHOTOS, FeatureLimiter.FeatureType.MULTI_SHOT_RATE, FeatureLimiter.FeatureType.SURFACE_SIZE, FeatureLimiter.FeatureType.VIDEO_SIZE, FeatureLimiter.FeatureType.VIDEO_RESOLUTION);
    /**
     * Holds the level-2 features plus CAMERA_EXIT and VIDEO_RECORD, built per instance in the
     * constructor.
     */
    public final EnumSet<FeatureLimiter.FeatureType> FEATURES_LEVEL_3;
    /**
     * Volatile so that a level written by onUpdate is seen by readers on other threads.
     */
    public static volatile int mThermalLevel;

    /**
     * True from level 2 up, the level from which getLimitedFeatures limits features.
     */
    public static boolean isHighThermalLevel() {
        return mThermalLevel >= 2;
    }

    public ThermalHandler() {
        this.FEATURES_LEVEL_3 = EnumSet.copyOf(FEATURES_LEVEL_2);
        this.FEATURES_LEVEL_3.add(FeatureLimiter.FeatureType.CAMERA_EXIT);
        this.FEATURES_LEVEL_3.add(FeatureLimiter.FeatureType.VIDEO_RECORD);
    }

    @Override
    public final EnumSet<FeatureLimiter.FeatureType> getLimitedFeatures() {
        // The extra level-3 features apply only on the SoftBank SKU: level 3 on any other SKU
        // falls through to the level-2 set, and level 0 or 1 gives an empty set.
        return mThermalLevel >= 3 && Util.isSoftBankSKU() ? this.FEATURES_LEVEL_3 : mThermalLevel >= 2 ? FEATURES_LEVEL_2 : EnumSet.noneOf(FeatureLimiter.FeatureType.class);
    }

    @Override
    public final void onUpdate(Notifier.TYPE type, Object extra) {
        // Extras that are not a Bundle, or that lack the thermal key, leave the stored level
        // unchanged.
        if (extra instanceof Bundle) {
            Bundle data = (Bundle) extra;
            if (data.containsKey(CustomKeyHelper.THERMAL_LEVEL_KEY.mName)) {
                mThermalLevel = data.getInt(CustomKeyHelper.THERMAL_LEVEL_KEY.mName);
                if (Util.KPI_DEBUG) {
                    Log.d("ThermalHandler", "thermal level " + mThermalLevel);
                }
                if (Util.isSoftBankSKU() && mThermalLevel >= 3) {
                    this.mLimited = false;
                }
                FeatureLimiter.limitFeatures("ThermalHandler", mThermalLevel >= 2);
            }
        }
    }

    @Override
    public final void start() {
        // Reset before registering so the limitFeatures call below passes false until the first
        // notification arrives.
        mThermalLevel = 0;
        Notifier.addListener(Notifier.TYPE.ENV_THERMAL_LEVEL, this);
        if (Util.isSoftBankSKU() && mThermalLevel >= 3) {
            this.mLimited = false;
        }
        FeatureLimiter.limitFeatures("ThermalHandler", mThermalLevel >= 2);
    }

    @Override
    public final void stop() {
        // The last level stays in mThermalLevel after this, so isHighThermalLevel keeps reporting
        // it.
        Notifier.removeListener(Notifier.TYPE.ENV_THERMAL_LEVEL, this);
    }
}
