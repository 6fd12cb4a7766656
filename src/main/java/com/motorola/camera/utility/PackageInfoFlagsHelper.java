/*
 * Keeps PackageManager flag values and two fixed package lookups in static helpers. The flag
 * methods wrap constant long values in PackageInfoFlags or ResolveInfoFlags. The lookup methods
 * pass the caller's PackageManager and flags straight to getPackageInfo with a hard-coded package
 * name.
 */
package com.motorola.camera.utility;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Abstract with only static methods, so it is used without an instance.
 */
public abstract /* synthetic */ class PackageInfoFlagsHelper {
    public static /* synthetic */ PackageManager.PackageInfoFlags getDefaultPackageInfoFlags() {
        // Flag value 0 requests no extra package details, only the basic PackageInfo fields.
        return PackageManager.PackageInfoFlags.of(0L);
    }

    public static /* synthetic */ PackageManager.ResolveInfoFlags getResolvedFilterResolveInfoFlags() {
        // ResolveInfo flag 64 is GET_RESOLVED_FILTER, so each result carries the intent filter
        // that matched.
        return PackageManager.ResolveInfoFlags.of(64L);
    }

    public static /* synthetic */ PackageManager.PackageInfoFlags getHighBitPackageInfoFlags() {
        // Passes a single high-bit package flag as-is; the wrapper holds whatever long value is
        // given.
        return PackageManager.PackageInfoFlags.of(1073741824L);
    }

    public static /* synthetic */ PackageInfo getPhotosPackageInfo(PackageManager packageManager, PackageManager.PackageInfoFlags packageInfoFlags) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when the package is not installed, and callers must handle
        // it.
        return packageManager.getPackageInfo("com.google.android.apps.photos", packageInfoFlags);
    }

    /**
     * Like the lookup above, this lets NameNotFoundException reach the caller when the package is
     * absent.
     */
    public static /* synthetic */ PackageInfo getSearchBoxPackageInfo(PackageManager packageManager, PackageManager.PackageInfoFlags packageInfoFlags) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo("com.google.android.googlequicksearchbox", packageInfoFlags);
    }
}
