/*
 * Runs one of three lookups, chosen by the int given at construction, each time get() is called.
 * Id 0 returns a job count from JsonConfig, and id 1 returns whether the Photos version check
 * passes. Any other id returns Unit and only fills static fields of LaunchGalleryTask: the Photos
 * version array on non-PRC builds, and the filmstrip-transition and folding-activity flags on PRC
 * builds.
 */
package com.motorola.camera.fsm.camera.states;

import android.content.ComponentName;
import android.util.Log;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.SystemClock;

import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask;
import com.motorola.camera.CameraApp;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Util;
import com.motorola.camera.provider.photos.AutoEnhanceManager;

import java.util.Collection;
import java.util.function.Supplier;

import com.motorola.camera.utility.ActivityUtilKt;
import kotlin.Unit;
import kotlin.text.Regex;

public final class SingleShotSupplier implements Supplier {

    /**
     * Set once in the constructor; only 0 and 1 have their own branches, and every other value
     * takes the default branch.
     */
    public final /* synthetic */ int classId;

    public /* synthetic */ SingleShotSupplier(int classId) {
        this.classId = classId;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        boolean userDebugBuild;
        int i = this.classId;
        // Starts false, so case 1 returns false on PRC builds and the folding flag stays false
        // unless the activity resolves.
        boolean result = false;
        // The class id selects which supplier body runs.
        switch (i) {
            case 0:
                return Integer.valueOf(JsonConfig.getMaxJobsCnt(4));
            case 1:
                int bgProcessingLimit = AutoEnhanceManager.BG_PROCESSING_LIMIT;
                userDebugBuild = Util.USERDEBUG_BUILD;
                if (!com.motorola.camera.shared.Util.isPrcBuild()) {
                    // Captured only to log how long the version check took when KPI_DEBUG is on.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    result = LaunchGalleryTask.isPhotosVersionSupported(6, 31);
                    if (Util.KPI_DEBUG) {
                        Log.d("AutoEnhanceManager", new StringBuilder("isSupportedInternal: ").append(result).append(", dur:").append(SystemClock.elapsedRealtime() - elapsedRealtime).toString());
                    }
                }
                return Boolean.valueOf(result);
            default:
                userDebugBuild = Util.USERDEBUG_BUILD;
                boolean isPrcBuild = com.motorola.camera.shared.Util.isPrcBuild();
                if (!isPrcBuild) {
                    PackageManager packageManager = CameraApp.sInstance.getPackageManager();
                    int[] photosVersion = LaunchGalleryTask.mPhotosVersion;
                    // Reset to zero before probing, so a PRC build, a missing or disabled app, or
                    // a null versionName leaves the array at {0, 0}.
                    photosVersion[0] = 0;
                    photosVersion[1] = 0;
                    // A failure partway keeps what was already written; for a versionName of
                    // "7.x", slot 0 becomes 7 and the parse of "x" throws, leaving slot 1 at 0.
                    try {
                        // API 33 and later use the PackageInfoFlags overload, and older levels use
                        // the int-flags one.
                        PackageInfo photosPackageInfo = Util.isAtLeastBuildVersion(33) ? packageManager.getPackageInfo("com.google.android.apps.photos", PackageManager.PackageInfoFlags.of(0L)) : packageManager.getPackageInfo("com.google.android.apps.photos", 0);
                        String versionName = photosPackageInfo.versionName;
                        if (versionName != null) {
                            String[] versionParts = (String[]) ((Collection) new Regex("\\.").split(versionName, 3)).toArray(new String[0]);
                            ApplicationInfo applicationInfo = photosPackageInfo.applicationInfo;
                            // A disabled app, or one with no ApplicationInfo, is treated like a
                            // missing one.
                            if (applicationInfo != null ? applicationInfo.enabled : false) {
                                photosVersion[0] = Integer.parseInt(versionParts[0]);
                                photosVersion[1] = Integer.parseInt(versionParts[1]);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException | NumberFormatException ignored) {
                    }
                }
                if (isPrcBuild) {
                    ApplicationInfo galleryApplicationInfo = LaunchGalleryTask.getGalleryApplicationInfo(128, true);
                    if (galleryApplicationInfo != null) {
                        BaseBundle metaData = galleryApplicationInfo.metaData;
                        if (metaData != null) {
                            // Updated only when the gallery has metadata; otherwise the field
                            // keeps its earlier value.
                            LaunchGalleryTask.isPRCFilmstripTransitionSupported = metaData.getBoolean("com.motorola.camera.filmstrip.transition");
                        }
                    }
                    ComponentName componentName = new ComponentName("com.motorola.cn.gallery", "com.motorola.cn.gallery.app.FoldingGalleryActivity");
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    PackageManager galleryPackageManager = CameraApp.sInstance.getPackageManager();
                    if (galleryPackageManager != null && ActivityUtilKt.resolveActivityCompat(galleryPackageManager, intent, 131072) != null) {
                        result = true;
                    }
                    // Written on every PRC call, so a later failed lookup replaces an earlier true
                    // with false.
                    LaunchGalleryTask.isFoldingActivityAvailable = result;
                }
                return Unit.INSTANCE;
        }
    }
}
