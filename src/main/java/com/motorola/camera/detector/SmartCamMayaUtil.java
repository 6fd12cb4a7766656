/*
 * Clears a smart-camera suggestion held by an assist content provider, and writes only after a
 * probe shows the provider is reachable. The probe needs the com.motorola.moto package enabled,
 * the listed system feature present, and a non-null cursor from a query on the suggestion URI. The
 * write then updates that same URI with a fixed value. Every failure is swallowed, so callers get
 * no result.
 */
package com.motorola.camera.detector;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.camera.CameraApp;

public abstract class SmartCamMayaUtil {
    /**
     * CameraApp.sInstance must be set: a null there throws a NullPointerException, which neither
     * catch handles.
     */
    public static void removeSmartCamSuggestion() {
        boolean remove = false;
        try {
            PackageManager packageManager = CameraApp.sInstance.getPackageManager();
            // Check whether assist providers are available
            if (packageManager.getApplicationInfo("com.motorola.moto", 0).enabled &&
                    packageManager.hasSystemFeature("com.motorola.software.mya")){
                // Try query using the provider. If there is no provider, an exception will be raised
                Cursor cursor = CameraApp.sInstance.getContentResolver().query(
                        new Uri.Builder()
                                .scheme(ContentResolver.SCHEME_CONTENT)
                                .authority("com.motorola.assist.provider.SuggestionProvider")
                                .appendPath("smartcamera")
                                .build(), null, null, null, null);
                // The cursor is closed at once because only its existence matters; a null cursor
                // leaves remove false.
                if (cursor != null) {
                    cursor.close();
                    remove = true;
                }
            }
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException exception) {
            // Continue, provider is not available on this device
        }

        if (!remove) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("content", "no suggestion");
        // The row count returned by update is discarded.
        try {
            CameraApp.sInstance.getContentResolver().update(
                    new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_CONTENT)
                            .authority("com.motorola.assist.provider.SuggestionProvider")
                            .appendPath("smartcamera")
                            .build(), contentValues, null, null);
        }
        catch (Exception e) {
            // Ignore, if the suggestion could not be updated
        }
    }
}
