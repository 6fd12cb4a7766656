/*
 * Prepares a launch of an external scan app and passes its result back. The constructor registers
 * an activity-result launcher whose callback, AdobeScanResultCallback, turns the returned intent
 * into a result for onResult. createLaunchIntent gives an explicit intent only when
 * isAdobeScanInstalled finds the package, and null otherwise, so callers must check for null
 * before launching.
 */
package app.live;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import androidx.activity.result.contract.ActivityResultContracts;

public final class AdobeScanLauncher {
    public final ComponentActivity activity;
    public final ActivityResultLauncher launcher;
    public final Function1 onResult;
    public final String scanPackage;

    public AdobeScanLauncher(ComponentActivity componentActivity, Function1 function1) {
        Intrinsics.checkNotNullParameter(componentActivity, "activity");
        this.activity = componentActivity;
        this.onResult = function1;
        // AndroidX requires result launchers to be registered before the activity is started, so
        // this object must be built while the activity is being created.
        this.launcher = componentActivity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new AdobeScanResultCallback(this));
        this.scanPackage = "com.adobe.scan.android";
    }

    public final Intent createLaunchIntent() {
        try {
            if (isAdobeScanInstalled()) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this.scanPackage, "com.adobe.scan.android.SplashActivity"));
                return intent;
            }
        } catch (Throwable e) {
            // any failure means the scan app cannot be launched
        }
        return null;
    }

    public final boolean isAdobeScanInstalled() {
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package instead of
            // returning null, so the catch below is the usual not-installed path.
            if (this.activity.getPackageManager().getPackageInfo(this.scanPackage, 0) != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException unused) {
            // not installed
        }
        return installed;
    }
}
