/*
 * Runs a stored Intent by handing it to the EventListener as an activity launch request. A SEARCH
 * action first checks that a data network is connected; when none is, it shows a "no active data
 * connection" toast and launches nothing. Every other resource launches straight away.
 */
package com.motorola.camera.detector.results.tidbit.actions;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera3.R;

public final class IntentAction extends TidbitAction {
    public IntentAction(Resource kind, Intent data) {
        super(kind, data);
    }

    @Override // com.motorola.camera.detector.results.tidbit.actions.ITidbitAction
    public final void execute(EventListener eventListener) {
        if (this.mResource == Resource.SEARCH) {
            ConnectivityManager connectivityManager = (ConnectivityManager) CameraApp.sInstance.getSystemService("connectivity");
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network, which also counts
            // as not connected.
            boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            if (!connected) {
                Notifier.sNotifier.notifyEvent(R.string.dialog_no_active_data_connection, Notifier.TYPE.SHOW_TOAST);
                return;
            }
        }
        eventListener.startActivity(new Util.ActivityLaunchRequestInfo((Intent) this.mData, 13, 0, null));
    }
}
