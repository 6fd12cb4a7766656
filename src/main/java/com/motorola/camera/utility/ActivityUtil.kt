/*
 * Activity helpers: a resolveActivity that takes int flags on every API level, and a gallery
 * launch that logs a missing gallery instead of crashing.
 */
package com.motorola.camera.utility

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.util.Log
import com.motorola.camera.Util

/**
 * resolveActivity with int flags on every API level: from TIRAMISU on the flags are wrapped in
 * ResolveInfoFlags. Null when no activity takes the intent.
 */
fun PackageManager.resolveActivityCompat(intent: Intent, flags: Int): ResolveInfo? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // ResolveInfoFlags takes a long, so the int flags are widened; 0x10000, for example,
        // becomes 65536L.
        resolveActivity(intent, PackageManager.ResolveInfoFlags.of(flags.toLong()))
    } else {
        @Suppress("DEPRECATION")
        resolveActivity(intent, flags)
    }
}

/**
 * Opens the gallery to review what an editor activity (cinemagraph, super slow motion) just
 * saved. Request code 0 is the gallery request, as in the camera activity; a missing gallery is
 * logged and nothing opens.
 */
fun launchGallery(activity: Activity, info: Util.ActivityLaunchRequestInfo?) {
    // A null info, like a null intent, returns without starting anything and without logging.
    if (info == null) {
        return
    }
    val intent = info.intent ?: return
    try {
        // info.bundle may be null, and is passed as the launch options.
        activity.startActivityForResult(intent, 0, info.bundle)
    } catch (e: ActivityNotFoundException) {
        Log.e("ActivityUtil", "No gallery for $intent", e)
    }
}
