package com.motorola.camera.detector.results.tidbit.actions;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.Trigger;

/**
 * Connecting is not done here; the Wi-Fi bundle is handed to the state machine as an
 * ALWAYS_AWARE_CONNECT_WIFI trigger.
 */
public final class WiFiAction extends TidbitAction {
    public WiFiAction(Bundle data) {
        super(Resource.WIFI, data);
    }

    /**
     * Wi-Fi can't be switched on by the app: while it is off, the system's Wi-Fi panel is opened
     * so the user can turn it on (WifiConnection waits a few seconds for it).
     */
    public static void enableWiFiPanel(EventListener eventListener) {
        WifiManager wifiManager = (WifiManager) CameraApp.sInstance.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || wifiManager.isWifiEnabled()) {
            return;
        }
        eventListener.startActivity(
                new Util.ActivityLaunchRequestInfo(new Intent(Settings.Panel.ACTION_WIFI), 17, 0, null));
    }

    @Override // com.motorola.camera.detector.results.tidbit.actions.ITidbitAction
    public final void execute(EventListener eventObserver) {
        eventObserver.dispatchEvent(new Trigger(Trigger.Event.ALWAYS_AWARE_CONNECT_WIFI, this.mData, false));
    }
}
