/*
 * Launches Google Lens through an explicit VIEW intent to the Google app. isAvailable checks
 * synchronously that the intent resolves and that the installed app meets a minimum version code,
 * then caches the result for getStatus. launch starts the activity for a result with request code
 * 7 and reports whether it started. The caller then passes the returned result code to
 * onLaunchResult, which translates it through LaunchResult.
 */
package com.motorola.camera.utility.lens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

import com.motorola.camera.utility.ActivityUtilKt;
import kotlin.jvm.internal.ArrayIteratorKt;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LensApiV2 implements LensApiWrapper {
    public static final Uri GOOGLE_LENS_DATA;
    public static final String TAG = String.valueOf(Reflection.getOrCreateKotlinClass(LensApiV2.class).getSimpleName());
    /**
     * Written by each isAvailable(Continuation) call and false until the first one, so getStatus
     * reports 1 before any check has run.
     */
    public boolean isAvailable;

    static {
        Uri parse = Uri.parse("google://lens");
        Intrinsics.checkNotNullExpressionValue(parse, "parse(\"google://lens\")");
        GOOGLE_LENS_DATA = parse;
    }

    public final int getStatus() {
        // 0 means available and 1 means unavailable.
        return this.isAvailable ? 0 : 1;
    }

    /**
     * Never suspends: it returns the Boolean directly, which a coroutine caller receives as an
     * immediate result.
     */
    public final Object isAvailable(Continuation<? super Boolean> completion) {
        try {
            PackageManager packageManager = CameraApp.sInstance.getPackageManager();
            Intrinsics.checkNotNullExpressionValue(packageManager, "packageManager");
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(GOOGLE_LENS_DATA);
            intent.setPackage("com.google.android.googlequicksearchbox");
            // When this is false, the && below short-circuits, so getPackageInfo is never called.
            boolean activityAvailable = ActivityUtilKt.resolveActivityCompat(packageManager, intent, 0) != null;
            // The installed Google app must be at least this version code
            boolean validVersion = activityAvailable && (Util.isAtLeastBuildVersion(33)
                    ? packageManager.getPackageInfo("com.google.android.googlequicksearchbox",
                    PackageManager.PackageInfoFlags.of(0L))
                    : packageManager.getPackageInfo("com.google.android.googlequicksearchbox", 0)).getLongVersionCode()
                    >= 301267787L;
            Log.i(TAG, "Lens activity available: " + activityAvailable + ", valid version: " + validVersion);
            boolean available = activityAvailable && validVersion;
            this.isAvailable = available;
            return Boolean.valueOf(available);
        } catch (Throwable th) {
            // Any failure, such as NameNotFoundException from getPackageInfo, reaches the caller
            // unchanged, and the cached isAvailable keeps its previous value.
            throw rethrow(th);
        }
    }

    public final void launch(Activity activity, Function1<? super Boolean, Unit> onLaunchStatus) {
        Boolean launched;
        Intrinsics.checkNotNullParameter(activity, "activity");
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(GOOGLE_LENS_DATA);
            intent.setPackage("com.google.android.googlequicksearchbox");
            // Android returns request code 7 with the result in the activity's onActivityResult,
            // where the code can be passed to onLaunchResult.
            activity.startActivityForResult(intent, 7);
            launched = Boolean.TRUE;
        } catch (ActivityNotFoundException unused) {
            // Only a missing activity is caught. Other exceptions propagate, and onLaunchStatus is
            // then not invoked.
            launched = Boolean.FALSE;
        }
        onLaunchStatus.invoke(launched);
    }

    public final boolean onLaunchResult(int resultCode) {
        Object next;
        // Linear search for the first constant whose value equals resultCode. Codes are unique, so
        // there is at most one match.
        Iterator it = ArrayIteratorKt.iterator(LensApiV2$Companion$LaunchResult.values());
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            LensApiV2$Companion$LaunchResult launchResult = (LensApiV2$Companion$LaunchResult) next;
            if (launchResult.value == resultCode) {
                break;
            }
        }
        LensApiV2$Companion$LaunchResult result = (LensApiV2$Companion$LaunchResult) next;
        // Codes that match no constant, for example 2 or 4, are treated as RESULT_UNKNOWN_ERROR.
        if (result == null) {
            result = LensApiV2$Companion$LaunchResult.RESULT_UNKNOWN_ERROR;
        }
        boolean isError = result != LensApiV2$Companion$LaunchResult.RESULT_OK;
        if (isError) {
            Log.w(TAG, "Error launching Lens " + result);
        }
        // True for every outcome except RESULT_OK (-1), including a user cancel (0).
        return isError;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked, so a checked Throwable passes through
        // without being declared. The RuntimeException return type lets callers write throw
        // rethrow(th).
        throw (T) thrown;
    }
}
