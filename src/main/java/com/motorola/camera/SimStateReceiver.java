package com.motorola.camera;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class SimStateReceiver extends BroadcastReceiver {
    // region Public methods

    /**
     * Enables/Disables this SIM state receiver
     */
    public static void enableReceiver(Context context, boolean enable) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(),
                SimStateReceiver.class.getCanonicalName());
        int newState = enable
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        pm.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);
    }

    // endregion

    // region BroadcastReceiver overrides

    @Override
    public final void onReceive(Context context, Intent intent) {
    // Null intents are ignored; only SIM_STATE_CHANGED is handled, on a new thread so onReceive
    // returns quickly.
    if (intent == null) return;

    if ("android.intent.action.SIM_STATE_CHANGED".equals(intent.getAction())) {
        // Once the SIM is loaded the country can be read from it; after it has been stored, this
        // receiver is no longer needed.
        Thread broadcastHandleThread = new Thread(() -> {
            Context appContext = CameraApp.sInstance;
            if ("LOADED".equals(intent.getStringExtra("ss"))
                    && CountryDetector.getCountryIso(appContext) != null) {
                enableReceiver(appContext, false);
            }
        });
        broadcastHandleThread.start();
    }
}

    // endregion

}
