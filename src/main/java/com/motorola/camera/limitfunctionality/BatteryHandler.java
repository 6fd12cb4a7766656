/*
 * Turns battery broadcasts and the BATTERY_LIMIT_OVR setting into the limited state of the
 * BatteryHandler entry in FeatureLimiter. start registers the receiver and the setting listener,
 * then processes the returned intent at once. Each battery intent updates the AC flag and the
 * charge fraction, and processEvent reports the result. Below five percent, a larger feature set
 * counts as limited.
 */
package com.motorola.camera.limitfunctionality;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.SharedBroadcastReceiver;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingChangeListener;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.ReceiverUtil;
import com.motorola.camera3.R;

import com.motorola.camera.limitfunctionality.FeatureLimiter.FeatureType;

import java.util.EnumSet;

public final class BatteryHandler extends LimiterHandler implements SettingChangeListener {

    /**
     * Id under which this handler reports to FeatureLimiter (its simple class name).
     */
    public static final String BATTERY_HANDLER = "BatteryHandler";

    /**
     * True only for AC power; USB or wireless charging leaves it false, so limits still apply
     * then.
     */
    public boolean mACCharging;
    /**
     * Charge as a fraction from 0 to 1; for example, level 8 of scale 100 gives 0.08.
     */
    public float mBatteryLevel;


    public static final EnumSet FEATURES_10_PERC;
    public static final EnumSet FEATURES_5_PERC;

    static {
        FEATURES_10_PERC = EnumSet.of(FeatureType.ALWAYS_AWARE,
                FeatureType.BRIGHTNESS,
                FeatureType.MULTI_SHOT_RATE,
                FeatureType.PREVIEW_RATE_LVL_2,
                FeatureType.PREVIEW_RATE_DEPTH,
                FeatureType.SURFACE_SIZE,
                FeatureType.VIDEO_STABILIZATION);
        // A copy, so adding VIDEO_RECORD and LONG_EXPOSURE_LIMITED here leaves the ten percent set
        // unchanged.
        FEATURES_5_PERC = EnumSet.copyOf(FEATURES_10_PERC);
        FEATURES_5_PERC.add(FeatureType.VIDEO_RECORD);
        FEATURES_5_PERC.add(FeatureType.LONG_EXPOSURE_LIMITED);
    }

    @Override
    public EnumSet getLimitedFeatures() {
        boolean override = (boolean) SettingsManager.get(SettingsManager.BATTERY_LIMIT_OVR).mValue;
        // With the override on, the ten percent set is returned even below five percent; a level
        // of 0.04 without the override returns the five percent set.
        if (!override && mBatteryLevel < 0.05f) {
            return FEATURES_5_PERC;
        }
        return FEATURES_10_PERC;
    }

    @Override
    public void start() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        Intent batteryIntent = ReceiverUtil.registerReceiver(
                CameraApp.sInstance,
                mBatterySaverReceiver,
                filter,
                false
        );

        SettingsManager.registerChangeListener(SettingsManager.BATTERY_LIMIT_OVR, this);
        // Processing the intent returned by registration sets the state right away instead of
        // waiting for the next broadcast.
        processBatteryStatus(batteryIntent);
    }

    @Override
    public void stop() {
        ReceiverUtil.unregisterReceiver(
                CameraApp.sInstance,
                mBatterySaverReceiver
        );

        SettingsManager.unregisterChangeListener(SettingsManager.BATTERY_LIMIT_OVR, this);
    }

    @Override
    public void onChange(Setting setting) {
        processEvent();
    }

    public void processBatteryStatus(Intent intent) {
        int pluggedIn = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        mACCharging = pluggedIn == BatteryManager.BATTERY_PLUGGED_AC;

        int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // When both level and scale are missing, the previous fraction is kept.
        if (current != -1 || total != -1) {
            mBatteryLevel = (float)current / total;
        }

        processEvent();
    }

    public void processEvent() {
        boolean override = (boolean) SettingsManager.get(SettingsManager.BATTERY_LIMIT_OVR).mValue;
        // Example: unplugged at 0.08 is limited, on AC at 0.08 is not, and the override forces
        // limited at any level.
        boolean limitFeatures = override || (!mACCharging & mBatteryLevel < 0.10f);
        FeatureLimiter.limitFeatures("BatteryHandler", limitFeatures);
    }

    /**
     * The same receiver instance must be passed to register in start and to unregister in stop.
     */
    public final SharedBroadcastReceiver mBatterySaverReceiver = new SharedBroadcastReceiver(this, 10);

    /**
     * What the low battery limit blocked, with the toast text that explains it to the user (see
     * FeatureLimiter.showBatteryLowToast).
     */
    public enum Action {
        /** A control was used while the level is below the limit threshold. */
        LOW_BEYOND_THRESHOLD(R.string.dialog_battery_low);

        public final int mMessageId;

        Action(int messageId) {
            mMessageId = messageId;
        }
    }
}
