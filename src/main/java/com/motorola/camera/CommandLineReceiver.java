/*
 * Turns a zoom broadcast into a camera state-machine event: onReceive accepts only
 * ACTION_SET_ZOOM. For a non-negative zoom value it wraps the value, with the current camera type,
 * in a ZOOM_JUMP Trigger and hands it to the EventListener given at construction.
 */
package com.motorola.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.SettingsManager;

public final class CommandLineReceiver extends BroadcastReceiver {
    public final EventListener mEventListener;

    public CommandLineReceiver(EventListener eventListener) {
        mEventListener = eventListener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.motorola.camera.ACTION_SET_ZOOM".equals(action)) {
            // The default -1 marks a missing extra; it and any other negative value are dropped,
            // while 0 still passes, and 2.5 becomes ZOOM_JUMP_X 2.5.
            float zoomValue = intent.getFloatExtra("com.motorola.camera_zoom_value", -1.0f);
            if (zoomValue >= 0f) {
                Bundle bundle = new Bundle();
                bundle.putFloat("ZOOM_JUMP_X", zoomValue);
                bundle.putParcelable("CAMERA_TYPE", SettingsManager.getCurrentCameraType());
                Trigger zoomJumpTrigger = new Trigger(Trigger.Event.ZOOM_JUMP, bundle, false);
                mEventListener.dispatchEvent(zoomJumpTrigger);
            }
        }
    }
}
