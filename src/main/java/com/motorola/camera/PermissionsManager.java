/*
 * Tracks runtime permission state for the camera app through one lazily created shared instance.
 * The constructor marks every entry of PERMISSIONS as granted. updatePermissions then reads the
 * real state from an Activity, sorts missing ones into critical and optional flags, and syncs the
 * location settings. When a request ends, permissionRequestResult adjusts flags and settings by
 * request type, then passes a snapshot of the map to a one-shot callback.
 */
package com.motorola.camera;

import android.app.Activity;

import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PermissionsManager {
    /**
     * Fine and coarse location; holding either one counts as location access, both here and in
     * updateLocationPermission.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };
    /**
     * Chosen once at class load: the two media-read permissions when
     * Util.isAtLeastBuildVersion(33) holds, otherwise external-storage write alone;
     * updatePermissions treats each entry as critical.
     */
    public static final List MEDIA_PERMISSIONS = Util.isAtLeastBuildVersion(33) ? List.of(
            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
            : Collections.singletonList("android.permission.WRITE_EXTERNAL_STORAGE");
    /**
     * Immutable list built by the static block; it fixes the keys of mPermissionsMap and the order
     * in which updatePermissions checks them.
     */
    public static final List PERMISSIONS;
    public static PermissionsManager mInstance;
    public boolean mCriticalPermissionsDenied;
    public PermissionResultCallback mCallback;
    public int mLastRequestedPermission;
    public boolean mLastAskShouldShowRationale;
    public boolean mMissingCriticalPermissions;
    public boolean mMissingOptionalPermissions;
    public boolean mOptionalPermissionsDenied;
    public boolean mRequestAlwaysOptionalPermissions;
    public boolean mWaitingUserAction;
    /**
     * Maps a permission name to its Boolean grant state and never holds a null value, which
     * Map.copyOf in permissionRequestResult relies on.
     */
    public final HashMap mPermissionsMap;

    static {
        ArrayList<String> permissions = new ArrayList<>(Arrays.asList(
                "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
        ));
        // Notifications are added only when Util.isAtLeastBuildVersion(33) holds, and media
        // permissions go last, giving seven entries in that case and five otherwise.
        if (Util.isAtLeastBuildVersion(33)) {
            permissions.add("android.permission.POST_NOTIFICATIONS");
        }
        permissions.addAll(MEDIA_PERMISSIONS);
        PERMISSIONS = Collections.unmodifiableList(permissions);
    }

    public PermissionsManager() {
        mPermissionsMap = new HashMap<>(PERMISSIONS.size());
        mMissingCriticalPermissions = false;
        mMissingOptionalPermissions = false;
        mRequestAlwaysOptionalPermissions = false;
        mCriticalPermissionsDenied = false;
        mOptionalPermissionsDenied = false;
        mLastAskShouldShowRationale = false;
        mLastRequestedPermission = 0;
        mWaitingUserAction = false;
        // Every key starts as TRUE, so isPermissionGranted reports each listed permission as
        // granted until updatePermissions replaces the values.
        for (String str : (List<String>) PERMISSIONS) {
            mPermissionsMap.put(str, Boolean.TRUE);
        }
    }

    public static PermissionsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsManager();
        }
        return mInstance;
    }

    public static void updateLocationPermission(Activity activity) {
        LocationManager.applyLocationPersistedValues();
        // A result of 0 from checkSelfPermission means granted, so locationDenied is true only
        // when neither fine nor coarse location is held.
        boolean locationDenied = activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0 && activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != 0;
        if (locationDenied || !((Boolean) SettingsManager.get(SettingsManager.GEO_LOCATION_ALLOW).mValue).booleanValue()) {
            SettingsManager.Key key = SettingsManager.GEO_LOCATION_STATE;
            Boolean bool = Boolean.FALSE;
            SettingsManager.set(key, bool);
            SettingsManager.set(SettingsManager.GEO_LOCATION_EULA, bool);
        }
        // Both settings are turned on only when access is held, a provider is enabled and the
        // allow setting is on. With access and allow but no enabled provider, neither branch runs
        // and the values stay as they were.
        if (!locationDenied && LocationManager.isAnyProviderEnabled() && ((Boolean) SettingsManager.get(SettingsManager.GEO_LOCATION_ALLOW).mValue).booleanValue()) {
            SettingsManager.Key key2 = SettingsManager.GEO_LOCATION_STATE;
            Boolean bool2 = Boolean.TRUE;
            SettingsManager.set(key2, bool2);
            SettingsManager.set(SettingsManager.GEO_LOCATION_EULA, bool2);
        }
    }

    /**
     * Reads the cached map, so it reflects the last updatePermissions call; a name outside
     * PERMISSIONS gives null and therefore false.
     */
    public final boolean isPermissionGranted(String permission) {
        return Boolean.TRUE.equals(this.mPermissionsMap.get(permission));
    }

    public final void permissionRequestResult(Activity activity, int requestType) {
        mWaitingUserAction = false;
        mLastRequestedPermission = requestType;
        // Only types 1, 2, 3, 4 and 7 change state here; any other type is just recorded in
        // mLastRequestedPermission before the callback runs.
        switch (requestType) {
            case 1:
                // Copies the missing flags from the previous updatePermissions into the denied
                // flags, so that call must come first for these values to mean anything.
                mCriticalPermissionsDenied = mMissingCriticalPermissions;
                mOptionalPermissionsDenied = mMissingOptionalPermissions;
                break;
            case 2:
                // Asks the Activity rather than the cached map, so the setting follows the current
                // grant even if the map is stale.
                SettingsManager.set(SettingsManager.GEO_LOCATION_EULA, Boolean.valueOf(isAnyPermissionGranted(LOCATION_PERMISSIONS, activity)));
                mMissingOptionalPermissions = false;
                mRequestAlwaysOptionalPermissions = false;
                break;
            case 3:
                SettingsManager.set(SettingsManager.CAMERA_FACING, 0);
                SettingsManager.set(SettingsManager.GEO_LOCATION_EULA, Boolean.valueOf(isAnyPermissionGranted(LOCATION_PERMISSIONS, activity)));
                break;
            case 4:
                mLastAskShouldShowRationale = activity.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO");
                break;
            case 7:
                mMissingOptionalPermissions = false;
                mRequestAlwaysOptionalPermissions = false;
                break;
        }
        PermissionResultCallback callback = this.mCallback;
        if (callback != null) {
            // Map.copyOf hands the callback an immutable snapshot, so later changes to the cached
            // map don't reach it and it can't alter them.
            callback.onPermissionRequestResult(Map.copyOf(this.mPermissionsMap));
            // The callback fires once; a caller that wants the next result must set mCallback
            // again.
            this.mCallback = null;
        }
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("PermissionsManager{mCriticalPermissionsDenied=");
        sb.append(this.mCriticalPermissionsDenied);
        sb.append(", mPermissionsMap=");
        sb.append(this.mPermissionsMap);
        sb.append(", mMissingCriticalPermissions=");
        sb.append(this.mMissingCriticalPermissions);
        sb.append(", mMissingOptionalPermissions=");
        sb.append(this.mMissingOptionalPermissions);
        sb.append(", mOptionalPermissionsDenied=");
        sb.append(this.mOptionalPermissionsDenied);
        sb.append(", mLastRequestedPermission=");
        sb.append(this.mLastRequestedPermission);
        sb.append(", mWaitingUserAction=");
        sb.append(this.mWaitingUserAction);
        sb.append('}');
        return sb.toString();
    }

    public final synchronized void updatePermissions(Activity activity, boolean ignoreOptional) {
        boolean granted;
        // The flags are cleared first so that each call recomputes them from scratch instead of
        // keeping earlier misses.
        this.mMissingCriticalPermissions = false;
        this.mMissingOptionalPermissions = false;
        this.mRequestAlwaysOptionalPermissions = false;
        for (String permission : (List<String>) PERMISSIONS) {
            if (activity.checkSelfPermission(permission) == 0) {
                granted = true;
            } else {
                granted = false;
            }
            this.mPermissionsMap.put(permission, Boolean.valueOf(granted));
            if (!granted) {
                // Camera and media permissions are critical and are flagged even when
                // ignoreOptional is true.
                if (permission.equals("android.permission.CAMERA") || MEDIA_PERMISSIONS.contains(permission)) {
                    this.mMissingCriticalPermissions = true;
                } else if (!ignoreOptional) {
                    this.mMissingOptionalPermissions = true;
                    // A missing optional permission for which the Activity shows no rationale sets
                    // mRequestAlwaysOptionalPermissions.
                    if (!activity.shouldShowRequestPermissionRationale(permission)) {
                        this.mRequestAlwaysOptionalPermissions = true;
                    }
                }
            }
        }
        updateLocationPermission(activity);
    }

    public interface PermissionResultCallback {
        void onPermissionRequestResult(Map<String, Boolean> permissions);
    }

    /**
     * Checks the cached map and returns false for an empty array; once one entry is TRUE, the
     * short-circuit or stops consulting the map.
     */
    public final boolean isAnyPermissionGranted(String[] permissions) {
        boolean isGranted = false;
        for (String str : permissions) {
            isGranted = isGranted || Boolean.TRUE.equals(mPermissionsMap.get(str));
        }
        return isGranted;
    }

    /**
     * Runs the same test against the Activity's live grants, so fine denied and coarse granted
     * gives true.
     */
    public static boolean isAnyPermissionGranted(String[] permissions, final Activity activity) {
        boolean isGranted = false;
        for (String str : permissions) {
            isGranted = isGranted || activity.checkSelfPermission(str) == 0;
        }
        return isGranted;
    }
}
