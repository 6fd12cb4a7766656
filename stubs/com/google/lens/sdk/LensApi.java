// Stand-in for the Google Lens SDK (com.google.lens.sdk, not served here): Lens is offered by the Google app;
// it counts as available when that app is installed and can open a Lens deep link, and a launch opens that
// link. Status 0 means ready / launched.
package com.google.lens.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class LensApi {
    public static final int LENS_READY = 0;
    public static final int LENS_UNAVAILABLE = 1;

    public static final int LAUNCH_STATUS_SUCCESS = 0;
    public static final int LAUNCH_STATUS_FAILED = 1;

    static final String GOOGLE_APP_PACKAGE = "com.google.android.googlequicksearchbox";
    static final Uri LENS_URI = Uri.parse("googleapp://lens");

    private final Context mContext;

    public LensApi(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public interface LensAvailabilityCallback {
        void onAvailabilityStatusFetched(int status);
    }

    public interface LensLaunchStatusCallback {
        void onLaunchStatusFetched(int status);
    }

    public void checkLensAvailability(LensAvailabilityCallback callback) {
        callback.onAvailabilityStatusFetched(isLensReady() ? LENS_READY : LENS_UNAVAILABLE);
    }

    public void launchLensActivity(Activity activity, LensLaunchStatusCallback callback) {
        if (!isLensReady()) {
            callback.onLaunchStatusFetched(LAUNCH_STATUS_FAILED);
            return;
        }
        try {
            activity.startActivity(lensIntent());
            callback.onLaunchStatusFetched(LAUNCH_STATUS_SUCCESS);
        } catch (ActivityNotFoundException | SecurityException e) {
            callback.onLaunchStatusFetched(LAUNCH_STATUS_FAILED);
        }
    }

    private Intent lensIntent() {
        return new Intent(Intent.ACTION_VIEW, LENS_URI).setPackage(GOOGLE_APP_PACKAGE);
    }

    private boolean isLensReady() {
        PackageManager packageManager = mContext.getPackageManager();
        try {
            packageManager.getPackageInfo(GOOGLE_APP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return lensIntent().resolveActivity(packageManager) != null;
    }
}
