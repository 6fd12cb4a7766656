/*
 * Reports the BatterySaverHandler entry to FeatureLimiter as limited whenever system power save
 * mode is on or the BATTERY_SAVER_LIMIT_OVR setting is set. start fetches the PowerManager,
 * registers for power save changes and for the setting, and evaluates the state once. Broadcasts
 * and setting changes both lead to processEvent. The limited feature set is fixed.
 */
package com.motorola.camera.limitfunctionality;

import android.content.Context;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.SharedBroadcastReceiver;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingChangeListener;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.ReceiverUtil;

import com.motorola.camera.limitfunctionality.FeatureLimiter.FeatureType;

import java.util.EnumSet;

public final class BatterySaverHandler extends LimiterHandler implements SettingChangeListener {

    public PowerManager mPowerManager;

    public static final EnumSet FEATURES;

    static {
        FEATURES = EnumSet.of(FeatureType.ALWAYS_AWARE,
                FeatureType.BRIGHTNESS,
                FeatureType.CINEMAGRAPH,
                FeatureType.MULTI_SHOT_RATE,
                FeatureType.PREVIEW_RATE_LVL_1,
                FeatureType.PREVIEW_RATE_DEPTH,
                FeatureType.SURFACE_SIZE,
                FeatureType.VIDEO_STABILIZATION);
    }

    @Override
    public EnumSet getLimitedFeatures() {
        return FEATURES;
    }

    @Override
    public void start() {
        // Fetched once and kept across stop and start; processEvent needs it, so start must run
        // first.
        if (mPowerManager == null) {
            mPowerManager = (PowerManager) CameraApp.sInstance.getSystemService(Context.POWER_SERVICE);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);

        ReceiverUtil.registerReceiver(
                CameraApp.sInstance,
                mBatterySaverReceiver,
                filter,
                false
        );

        SettingsManager.registerChangeListener(SettingsManager.BATTERY_SAVER_LIMIT_OVR, this);
        // Evaluated at once so the state matches the current power save mode without waiting for a
        // broadcast.
        processEvent();
    }

    @Override
    public void stop() {
        ReceiverUtil.unregisterReceiver(
                CameraApp.sInstance,
                mBatterySaverReceiver
        );

        SettingsManager.unregisterChangeListener(SettingsManager.BATTERY_SAVER_LIMIT_OVR, this);
    }

    @Override
    public void onChange(Setting setting) {
        processEvent();
    }

    public void processEvent() {
        boolean override = (boolean) SettingsManager.get(SettingsManager.BATTERY_SAVER_LIMIT_OVR).mValue;
        boolean powerSaveMode = mPowerManager.isPowerSaveMode();
        // FeatureLimiter ignores a report equal to the stored state, so repeated calls notify
        // listeners only on a change.
        FeatureLimiter.limitFeatures("BatterySaverHandler", override || powerSaveMode);
    }

    /**
     * The same instance is used to register and to unregister.
     */
    public final SharedBroadcastReceiver mBatterySaverReceiver = new SharedBroadcastReceiver(this, 11);
}
