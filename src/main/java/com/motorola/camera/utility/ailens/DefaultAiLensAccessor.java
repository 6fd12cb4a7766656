/*
 * Decides whether the AI lens entry point can be offered by running checks in order: a feature
 * flag, a non-PRC build, a system feature, and finally whether a specific package is installed and
 * enabled. The first failed check returns false, so the later and more costly package lookup only
 * runs when all earlier gates pass.
 */
package com.motorola.camera.utility.ailens;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class DefaultAiLensAccessor implements AiLensAccessor {
    static {
        Reflection.getOrCreateKotlinClass(DefaultAiLensAccessor.class).getSimpleName();
    }

    public final boolean isAvailable() {
        boolean available = false;
        if (!AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AI_LENS)) {
            return false;
        }
        if (com.motorola.camera.shared.Util.isPrcBuild()) {
            return false;
        }
        if (!CameraApp.sInstance.getBaseContext().getPackageManager().hasSystemFeature("com.motorola.aiphone")) {
            return false;
        }
        PackageManager packageManager = CameraApp.sInstance.getPackageManager();
        try {
            // A missing package throws NameNotFoundException, which is swallowed so the result
            // stays false.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.microsoft.appmanager", 0);
            Intrinsics.checkNotNullExpressionValue(applicationInfo, "packageManager.getApplic…OSOFT_COPILOT_PACKAGE, 0)");
            // A package that is installed but disabled also yields false.
            available = applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException unused) {
        }
        return available;
    }
}
