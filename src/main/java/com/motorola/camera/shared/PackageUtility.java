/*
 * Process-wide singleton that asks the PackageManager about installed packages and caches the
 * answers: version codes and names, the content AI package name to use, and the imager tuning
 * package present. sAppContext must be assigned before the first getInstance call, and every
 * lookup goes through it. Each answer is computed on first request and then reused, so packages
 * installed or removed later are not noticed.
 */
package com.motorola.camera.shared;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;


import com.motorola.camera.fsm.camera.modes.TransitionHelpersKt;

import java.util.HashMap;

public final class PackageUtility {
    public static Context sAppContext;
    public static PackageUtility sInstance;
    public String mContentAIPackageName = null;
    public final HashMap mPackagesVersionCodeMap = new HashMap();
    public final HashMap mPackagesVersionMap = new HashMap();
    /**
     * Cleared once a probe finds no tuning package, so later calls return null without probing
     * again.
     */
    public boolean mDeviceHasImagerTuning = true;
    public String mImagerTuningPackageName = null;

    public static synchronized PackageUtility getInstance() {
        PackageUtility packageUtility;
        synchronized (PackageUtility.class) {
            // Creation is lazy and guarded by the class lock, so only one instance is ever made.
            if (sInstance == null) {
                if (sAppContext == null) {
                    throw new RuntimeException("Context is null. Have you called init?");
                }
                sInstance = new PackageUtility();
            }
            packageUtility = sInstance;
        }
        return packageUtility;
    }

    public final void cacheVersionForPackage(String... packageNames) {
        HashMap versionCodeMap = this.mPackagesVersionCodeMap;
        PackageManager packageManager = sAppContext.getPackageManager();
        for (String packageName : packageNames) {
            // Null names are skipped. A package that is not installed gets version code 0 and no
            // version name.
            if (packageName != null) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 128);
                    this.mPackagesVersionMap.put(packageName, packageInfo.versionName);
                    versionCodeMap.put(packageName, Long.valueOf(packageInfo.getLongVersionCode()));
                } catch (PackageManager.NameNotFoundException e) {
                    versionCodeMap.put(packageName, 0L);
                }
            }
        }
    }

    public final String getContentAiPackageName() {
        boolean installed;
        if (this.mContentAIPackageName == null) {
            try {
                sAppContext.getPackageManager().getPackageInfo("com.motorola.camera3.content.ai", 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            // Prefers the camera3 package when it is installed; otherwise it falls back to the
            // camera2 name without checking that one.
            this.mContentAIPackageName = installed ? "com.motorola.camera3.content.ai" : "com.motorola.camera2.content.ai";
        }
        return this.mContentAIPackageName;
    }

    public final String getImagerTuningName() {
        boolean installed;
        if (this.mDeviceHasImagerTuning && this.mImagerTuningPackageName == null) {
            // Candidate codes 1 to 6
            for (int i = 1; i <= 6; i++) {
                String packageName = TransitionHelpersKt.getMPackageName(i);
                try {
                    sAppContext.getPackageManager().getPackageInfo(packageName, 0);
                    installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    installed = false;
                }
                // Stops at the first installed candidate, so with codes 2 and 5 both installed,
                // code 2's package is kept.
                if (installed) {
                    this.mImagerTuningPackageName = TransitionHelpersKt.getMPackageName(i);
                    break;
                }
            }
            if (this.mImagerTuningPackageName == null) {
                this.mDeviceHasImagerTuning = false;
            }
        }
        return this.mImagerTuningPackageName;
    }

    public final Long getLongVersionForPackage(String packageName) {
        // Null or empty names answer 0 without touching the cache.
        if (TextUtils.isEmpty(packageName)) {
            return 0L;
        }
        HashMap versionCodeMap = this.mPackagesVersionCodeMap;
        // Only names never looked up are queried; a missing package was cached as 0 and stays 0.
        if (!versionCodeMap.containsKey(packageName)) {
            cacheVersionForPackage(packageName);
        }
        return (Long) versionCodeMap.get(packageName);
    }
}
