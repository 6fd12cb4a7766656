/*
 * Filters incoming location fixes and publishes the first acceptable one. A fix is accepted when
 * there is no earlier fix, or when it beats the last accepted one on age, accuracy and provider.
 * Accepting a fix stores it, sets GEO_LOCATION and GEO_LOCATION_STATUS 4, stops updates and
 * cancels the timeout, so a search ends at its first accepted fix. Status and provider callbacks
 * set the status to 3 when neither network nor GPS is enabled.
 */
package com.motorola.camera;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.motorola.camera.settings.SettingsManager;

public final class LocationUpdateListener implements LocationListener {
    /**
     * Kept across searches, so a new search compares its fixes with the last one accepted earlier;
     * after the first copy it is overwritten in place.
     */
    public Location mLastLocation;
    public final LocationManager locationManager;

    public LocationUpdateListener(LocationManager locationManager) {
        this.locationManager = locationManager;
        this.mLastLocation = null;
    }

    @Override
    public final void onLocationChanged(Location location) {
        Location lastLocation = this.mLastLocation;
        boolean isBetterLocation = true;
        if (lastLocation != null) {
            // Compare age, accuracy and provider against the previous fix
            long timeDelta = location.getTime() - lastLocation.getTime();
            // Uses a 2-minute window: a fix 3 minutes newer is accepted at once, one 3 minutes
            // older is rejected, and anything in between goes to the accuracy test.
            boolean isSignificantlyNewer = timeDelta > 120000L;
            boolean isSignificantlyOlder = timeDelta < -120000L;
            boolean isNewer = timeDelta > 0L;
            if (!isSignificantlyNewer) {
                if (!isSignificantlyOlder) {
                    // Accuracy is a radius in metres, so larger is worse. The float difference is
                    // cut to int, so 5.0 against 4.6 gives 0 and counts as neither more nor less
                    // accurate.
                    int accuracyDelta = (int) (location.getAccuracy() - lastLocation.getAccuracy());
                    boolean isLessAccurate = accuracyDelta > 0;
                    boolean isMoreAccurate = accuracyDelta < 0;
                    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
                    String lastProvider = lastLocation.getProvider();
                    String newProvider = location.getProvider();
                    boolean isSameProvider = lastProvider == null ? newProvider == null : lastProvider.equals(newProvider);
                    // A fix is rejected unless it is more accurate, newer and no less accurate, or
                    // newer from the same provider at most 200 worse. For example, a newer GPS fix
                    // 50 worse after a GPS fix is kept, but the same fix from network after GPS is
                    // rejected.
                    if (!isMoreAccurate && (!isNewer || isLessAccurate)
                            && (!isNewer || isSignificantlyLessAccurate || !isSameProvider)) {
                        isBetterLocation = false;
                    }
                } else {
                    isBetterLocation = false;
                }
            }
        }
        if (isBetterLocation) {
            Location previous = this.mLastLocation;
            if (previous == null) {
                // The first fix is copied with the Location copy constructor; later fixes
                // overwrite that copy.
                this.mLastLocation = new Location(location);
            } else {
                previous.set(location);
            }
            SettingsManager.set(SettingsManager.GEO_LOCATION, location);
            SettingsManager.set(SettingsManager.GEO_LOCATION_STATUS, Integer.valueOf(4));
            this.locationManager.stopReceivingLocationUpdates();
            // Cancelling the timeout keeps it from later setting status 0 over the accepted status
            // 4.
            LocationManager.postStopReceiveLocationCallback(this.locationManager.mStopReceiveLocationRunnable, false);
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        if (!LocationManager.isAnyProviderEnabled()) {
            SettingsManager.set(SettingsManager.GEO_LOCATION_STATUS, Integer.valueOf(3));
        } else {
            SettingsManager.set(SettingsManager.GEO_LOCATION_STATUS, Integer.valueOf(0));
        }
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
        // Only when network and GPS are both off does it set status 3 and state false, stop
        // updates and cancel the timeout; turning off one while the other is on changes nothing.
        if (!LocationManager.isAnyProviderEnabled()) {
            LocationManager locationManager = this.locationManager;
            if (!LocationManager.isAnyProviderEnabled()) {
                SettingsManager.set(SettingsManager.GEO_LOCATION_STATUS, Integer.valueOf(3));
                SettingsManager.set(SettingsManager.GEO_LOCATION_STATE, Boolean.valueOf(false));
            }
            locationManager.stopReceivingLocationUpdates();
            LocationManager.postStopReceiveLocationCallback(locationManager.mStopReceiveLocationRunnable, false);
        }
    }
}
