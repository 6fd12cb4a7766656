package com.motorola.camera

import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera.ui.controls_2020.settings.preferences.LocationSettingsClickListener
import com.motorola.camera.ui.controls_2020.settings.preferences.LocationSwitchComponent

/**
 * Carries out a location switch change on the settings screen's UI thread (see
 * LocationSwitchComponent.requestLocationChange). classId names the caller's job; the switch
 * posts it with 5.
 */
class LocationChangeRunnable(
    private val activity: SettingsActivity,
    private val preference: LocationSwitchComponent,
    private val enable: Boolean,
    private val classId: Int
) : Runnable {

    override fun run() {
        if (enable) {
            // Without any location permission the system asks first; request code 2 is the
            // location request PermissionsManager.permissionRequestResult reads back.
            if (!PermissionsManager.isAnyPermissionGranted(PermissionsManager.LOCATION_PERMISSIONS, activity)) {
                PermissionsManager.getInstance().mWaitingUserAction = true
                activity.requestPermissions(PermissionsManager.LOCATION_PERMISSIONS, 2)
                return
            }
            // With no provider on, the system location settings open (listener code 0 also
            // records the EULA acceptance).
            if (!LocationManager.isAnyProviderEnabled()) {
                LocationSettingsClickListener(activity, 0).onClick(null, 0)
                return
            }
        }
        // Location state and EULA follow the allowed flag, the grants and the providers.
        PermissionsManager.updateLocationPermission(activity)
        preference.isChecked = SettingsManager.get(SettingsManager.GEO_LOCATION_STATE).mValue as Boolean
    }
}
