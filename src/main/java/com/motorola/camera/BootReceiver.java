/*
 * Reacts to a broadcast with any non-null action by fitting the app's optional components to the
 * device. It turns the document-scan activity, the QR scanner tile and the mirror camera activity
 * on or off, copies algorithm assets, and enables SimStateReceiver while no country code is
 * stored. Calling AppFeatures.getInstance here also starts the feature asset load if nothing has
 * done so yet. After a package replacement it also opens the results database, queues cache
 * clearing and kills another package's background process; after boot it starts the content AI
 * provider helper.
 */
package com.motorola.camera;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.JobIntentService;

import com.motorola.camera.detector.SmartCamResultsDBHelper;
import com.motorola.camera.mcf.McfAlgoAssets;
import com.motorola.camera.service.QrScannerTileService;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.DeviceProperties;
import com.motorola.camera.shared.ai.model.ContentAiProviderHelper;
import com.motorola.camera.utility.ClearCacheService;

import java.util.List;


public class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        boolean hasCountryIso;
        synchronized (CountryDetector.class) {
            List list = CameraApp.LOCALES_RTL;
            hasCountryIso = context.getSharedPreferences("com.motorola.camera_preferences", 0)
                    .contains("com.motorola.camera.country_iso");
        }
        if (!hasCountryIso) {
            SimStateReceiver.enableReceiver(context, true);
        }
        AppFeatures instance = AppFeatures.getInstance();
        AppFeatures.Feature scanFeature = AppFeatures.Feature.SCAN_DOCUMENT;
        boolean mirrorEnabled = false;
        boolean scanSupported = instance.supports(scanFeature);
        Context applicationContext = context.getApplicationContext();
        PackageManager packageManager = applicationContext.getPackageManager();
        ComponentName scanComponent = new ComponentName(context, CameraScan.class);
        // State 1 enables and 2 disables the component, and flag 1 (DONT_KILL_APP) keeps the app's
        // process running while the change is applied.
        packageManager.setComponentEnabledSetting(scanComponent, scanSupported ? 1 : 2, 1);
        ComponentName qrTileComponent = new ComponentName(context, QrScannerTileService.class);
        packageManager.setComponentEnabledSetting(qrTileComponent,
                com.motorola.camera.shared.Util.isPrcBuild() ? 1 : 2, 1);
        if (SettingsHelper.isCliMirrorSupported()) {
            String carrier = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.CARRIER_INFO);
            // The mirror shortcut stays hidden for listed carriers only
            if (carrier == null || !SettingsManager.MIRROR_MODE_SHORTCUT_HIDE_CARRIER_VALUES.contains(carrier)) {
                mirrorEnabled = true;
            }
        }
        ComponentName mirrorComponent = new ComponentName(context, MirrorCameraActivity.class);
        packageManager.setComponentEnabledSetting(mirrorComponent, mirrorEnabled ? 1 : 2, 1);
        boolean packageReplaced = action.equals("android.intent.action.MY_PACKAGE_REPLACED");
        // The last argument is true only for MY_PACKAGE_REPLACED; boot and any other action pass
        // false.
        McfAlgoAssets.copyAssets(context.getAssets(), context.getFilesDir().getAbsolutePath(), packageReplaced);
        if (packageReplaced) {
            // Opens the database and closes it at once, so any setup the helper does on open
            // happens during this broadcast.
            new SmartCamResultsDBHelper(context).getReadableDatabase().close();
            Intent workIntent = new Intent();
            // Adds an empty work item to ClearCacheService through the JobIntentService queue.
            JobIntentService.enqueueWork(context, new ComponentName(context, ClearCacheService.class),
                    ClearCacheService.JOB_ID, workIntent);
            ActivityManager activityManager = context.getSystemService(ActivityManager.class);
            if (activityManager != null) {
                activityManager.killBackgroundProcesses("com.google.android.apps.photos");
            }
        } else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            ContentAiProviderHelper.initIfNot(context);
        }
    }
}
