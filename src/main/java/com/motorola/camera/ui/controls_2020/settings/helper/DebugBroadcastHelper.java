/*
 * Holds an entering callback and an exiting callback, together with a receiver built around this
 * helper. registerActionReceiver subscribes that receiver to the app's debug action on the
 * in-process local broadcast bus.
 */
package com.motorola.camera.ui.controls_2020.settings.helper;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.SharedBroadcastReceiver;

import kotlin.jvm.functions.Function0;

public final class DebugBroadcastHelper {
    public final SharedBroadcastReceiver debugActionReceiver;
    public final Function0 enteringAction;
    public final Function0 exitingAction;

    public DebugBroadcastHelper(Function0 enteringAction, Function0 exitingAction) {
        this.enteringAction = enteringAction;
        this.exitingAction = exitingAction;
        // Created last, after both callbacks are assigned, because the receiver is handed this
        // helper.
        this.debugActionReceiver = new SharedBroadcastReceiver(this, 17);
    }

    public final void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.motorola.camera3.DEBUG");
        // LocalBroadcastManager delivers only intents sent through the same process's manager, so
        // system-wide broadcasts of this action never reach the receiver.
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(CameraApp.sInstance);
        BroadcastReceiver broadcastReceiver = this.debugActionReceiver;
        instance.registerReceiver(broadcastReceiver, intentFilter);
    }
}
