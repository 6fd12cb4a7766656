/*
 * Keeps the camera's geotagging running: it brings the persisted geo-location settings up to date,
 * checks permission and provider availability, and asks the platform location service for network
 * and GPS updates, which go to a LocationUpdateListener. startLocationUpdates is the entry point.
 * It caches the permission result, adjusts GEO_LOCATION_STATE and starts updates. It also
 * subscribes a SettingChangeDispatcher to GEO_LOCATION_ALLOW and registers a receiver for provider
 * changes. The platform service sits in one static field that each method fetches lazily when it
 * is still null. mIsLocating blocks a second request, and a delayed LocationRunnableDispatcher
 * ends a search that never gets a fix.
 */
package com.motorola.camera;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.ReceiverUtil;

import java.util.List;

public final class LocationManager {
    /**
     * Static, so every instance shares one platform service; filled from the application context
     * the first time a method finds it null.
     */
    public static android.location.LocationManager mLocationManager;
    /**
     * Set after at least one provider request succeeds and cleared by
     * stopReceivingLocationUpdates; while true, startReceivingLocationUpdates does nothing.
     */
    public boolean mIsLocating;
    /**
     * Holds the result of the most recent permission check in startLocationUpdates, including a
     * denial.
     */
    public boolean mIsPermissionCache;
    /**
     * While true, stopReceivingLocationUpdates leaves the listener registered and mIsLocating
     * unchanged.
     */
    public boolean mIsStarSearchingMode;
    public final SharedBroadcastReceiver mProviderChangedReceiver;
    /**
     * Selector 0 makes a change to GEO_LOCATION_ALLOW post a start (true) or a stop (false) of
     * updates for this manager.
     */
    public final SettingChangeDispatcher mGeoLocationStateListener = new SettingChangeDispatcher(this, 0);
    /**
     * Selector 0 is the timeout path: it sets GEO_LOCATION_STATUS to 0 and stops updates. It is
     * posted when a search starts and removed once a fix is accepted or the providers go off.
     */
    public final LocationRunnableDispatcher mStopReceiveLocationRunnable = new LocationRunnableDispatcher(this, 0);
    public final LocationUpdateListener mLocationListener = new LocationUpdateListener(this);

    public LocationManager() {
        this.mProviderChangedReceiver = new SharedBroadcastReceiver(this, 7);
        // Settings are migrated and re-read before any start call can read them.
        applyLocationPersistedValues();
    }

    /**
     * After the one-time migration, re-reads the state, allow and EULA settings through each one's
     * persist behavior, so their in-memory values match what is stored.
     */
    public static void applyLocationPersistedValues() {
        // Migrate the legacy preference into the GEO_LOCATION_ALLOW setting
        if (CameraApp.getPreferences().getAll().containsKey("com.motorola.camera.geo_location_enable")) {
            SharedPreferences sharedPreferences = CameraApp.getPreferences();
            SharedPreferences.Editor edit = sharedPreferences.edit();
            boolean preferenceValue = sharedPreferences.getBoolean("com.motorola.camera.geo_location_enable", false);
            SettingsManager.Key locationAllowKey = SettingsManager.GEO_LOCATION_ALLOW;
            // The legacy value is copied only while GEO_LOCATION_ALLOW is false, so an allow value
            // that is already true is never turned off by the old key.
            if (!((Boolean) SettingsManager.get(locationAllowKey).mValue).booleanValue()) {
                SettingsManager.set(locationAllowKey, Boolean.valueOf(preferenceValue));
            }
            // Removing the old key means the migration block runs at most once; apply() writes the
            // change asynchronously.
            edit.remove("com.motorola.camera.geo_location_enable");
            edit.apply();
        }
        Setting settingLocationState = SettingsManager.get(SettingsManager.GEO_LOCATION_STATE);
        Setting settingLocationAllow = SettingsManager.get(SettingsManager.GEO_LOCATION_ALLOW);
        Setting settingLocationEula = SettingsManager.get(SettingsManager.GEO_LOCATION_EULA);
        settingLocationState.mPersistBehavior.performRead(settingLocationState);
        settingLocationAllow.mPersistBehavior.performRead(settingLocationAllow);
        settingLocationEula.mPersistBehavior.performRead(settingLocationEula);
    }

    /**
     * True when the network or GPS provider is on; the passive provider is not checked, so passive
     * alone gives false.
     */
    public static boolean isAnyProviderEnabled() {
        boolean anyEnabled = false;
        if (mLocationManager == null) {
            mLocationManager = (android.location.LocationManager) CameraApp.sInstance.getSystemService("location");
        }
        boolean isProviderEnabled = mLocationManager.isProviderEnabled("network");
        boolean isProviderEnabled2 = mLocationManager.isProviderEnabled("gps");
        if (isProviderEnabled || isProviderEnabled2) {
            anyEnabled = true;
        }
        return anyEnabled;
    }

    /**
     * With post true, schedules the runnable after 10 s if the network provider is enabled,
     * otherwise after 60 s; with post false, removes any pending copy of it instead.
     */
    public static void postStopReceiveLocationCallback(LocationRunnableDispatcher locationRunnableDispatcher, boolean post) {
        if (post) {
            CameraApp instance = CameraApp.sInstance;
            if (mLocationManager == null) {
                mLocationManager = (android.location.LocationManager) instance.getSystemService("location");
            }
            // The network provider answers faster, so give up on it sooner
            instance.postDelayed(locationRunnableDispatcher, mLocationManager.isProviderEnabled("network") ? 10000L : 60000L);
            return;
        }
        CameraApp.sInstance.removeCallbacks(locationRunnableDispatcher);
    }

    /**
     * Without location permission, neither updates nor the allow listener are set up, but the
     * provider-change receiver is still registered on the activity.
     */
    public final void startLocationUpdates(Activity activity) {
        PermissionsManager instance = PermissionsManager.getInstance();
        String[] locationPermissions = PermissionsManager.LOCATION_PERMISSIONS;
        instance.getClass();
        this.mIsPermissionCache = PermissionsManager.isAnyPermissionGranted(locationPermissions, activity);
        if (this.mIsPermissionCache) {
            boolean shouldStart = false;
            if (SettingsHelper.isGeoEnabled()) {
                // Updates start only if geo is enabled and a provider is on. The state is forced
                // true only when location is also allowed. With both network and GPS off, the
                // state is set false and nothing starts.
                if (isAnyProviderEnabled()) {
                    if (((Boolean) SettingsManager.get(SettingsManager.GEO_LOCATION_ALLOW).mValue).booleanValue()) {
                        SettingsManager.set(SettingsManager.GEO_LOCATION_STATE, Boolean.valueOf(true));
                    }
                    shouldStart = true;
                } else {
                    SettingsManager.set(SettingsManager.GEO_LOCATION_STATE, Boolean.valueOf(false));
                }
            }
            if (shouldStart) {
                startReceivingLocationUpdates();
            }
            // Registered only after permission is found, so later toggles of GEO_LOCATION_ALLOW
            // can start or stop updates.
            SettingsManager.registerChangeListener(SettingsManager.GEO_LOCATION_ALLOW, this.mGeoLocationStateListener);
        }
        ReceiverUtil.registerReceiver(activity, this.mProviderChangedReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"), false);
    }

    /**
     * Requests updates every 1000 ms with a 0 m minimum distance from network and GPS, arms the
     * timeout, then seeds GEO_LOCATION with a recent cached fix so a location exists before the
     * first update arrives.
     */
    public final void startReceivingLocationUpdates() {
        LocationUpdateListener locationUpdateListener = this.mLocationListener;
        if (mLocationManager == null) {
            mLocationManager = (android.location.LocationManager) CameraApp.sInstance.getSystemService("location");
        }
        // If both requests below fail, mIsLocating stays false and a later call retries; once it
        // is set, repeated calls neither add the listener again nor re-post the timeout.
        if (mLocationManager != null && !this.mIsLocating) {
            // A provider that is missing or not permitted is skipped
            try {
                mLocationManager.requestLocationUpdates("network", 1000, 0.0f, locationUpdateListener);
                this.mIsLocating = true;
            } catch (IllegalArgumentException | SecurityException e) {
            }
            try {
                mLocationManager.requestLocationUpdates("gps", 1000, 0.0f, locationUpdateListener);
                this.mIsLocating = true;
            } catch (IllegalArgumentException | SecurityException e) {
            }
            // The timeout is posted even when both requests failed, so it still runs and resets
            // mIsLocating.
            postStopReceiveLocationCallback(this.mStopReceiveLocationRunnable, true);
            try {
                String bestProvider = mLocationManager.getBestProvider(new Criteria(), true);
                // Tries the best enabled provider first, then network, gps and passive in that
                // order, stopping at the first cached fix that is not null.
                Location lastKnownLocation = bestProvider != null ? mLocationManager.getLastKnownLocation(bestProvider) : null;
                if (lastKnownLocation == null) {
                    List<String> allProviders = mLocationManager.getAllProviders();
                    if (allProviders.contains("network")) {
                        lastKnownLocation = mLocationManager.getLastKnownLocation("network");
                    }
                    if (lastKnownLocation == null && allProviders.contains("gps")) {
                        lastKnownLocation = mLocationManager.getLastKnownLocation("gps");
                    }
                    if (lastKnownLocation == null && allProviders.contains("passive")) {
                        lastKnownLocation = mLocationManager.getLastKnownLocation("passive");
                    }
                }
                // Age is measured on the elapsed-realtime clock, so wall-clock changes don't
                // affect it. For example, a fix from 90 s ago differs by 90,000,000,000 ns and is
                // used, while one from 150 s ago is skipped.
                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                if (lastKnownLocation != null) {
                    // Only use a cached fix younger than two minutes
                    if (elapsedRealtimeNanos - lastKnownLocation.getElapsedRealtimeNanos() < 120000000000L) {
                        SettingsManager.set(SettingsManager.GEO_LOCATION, lastKnownLocation);
                    }
                }
            } catch (SecurityException e) {
            }
        }
    }

    /**
     * Skipped entirely in star-searching mode. Otherwise it unregisters the listener, logging any
     * failure, and clears mIsLocating so the next start can register again. It does not cancel a
     * pending timeout.
     */
    public final void stopReceivingLocationUpdates() {
        if (!this.mIsStarSearchingMode) {
            if (mLocationManager != null) {
                try {
                    mLocationManager.removeUpdates(this.mLocationListener);
                } catch (Exception e) {
                    Log.e("LocationManager", e.getMessage(), e);
                }
            }
            this.mIsLocating = false;
        }
    }
}
