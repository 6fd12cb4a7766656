/*
 * Runnable whose classId picks one action on its LocationManager. Id 0 is the search timeout,
 * which sets GEO_LOCATION_STATUS to 0 before stopping updates. Id 1 starts updates, and any other
 * id stops them; SettingChangeDispatcher posts ids 1 and 2.
 */
package com.motorola.camera;

import com.motorola.camera.settings.SettingsManager;

public final class LocationRunnableDispatcher implements Runnable {
    public final int classId;
    public final LocationManager locationManager;

    public LocationRunnableDispatcher(LocationManager locationManager, int classId) {
        this.classId = classId;
        this.locationManager = locationManager;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                // Location search timed out
                SettingsManager.set(SettingsManager.GEO_LOCATION_STATUS, Integer.valueOf(0));
                this.locationManager.stopReceivingLocationUpdates();
                return;
            case 1:
                this.locationManager.startReceivingLocationUpdates();
                return;
            default:
                this.locationManager.stopReceivingLocationUpdates();
                return;
        }
    }
}
