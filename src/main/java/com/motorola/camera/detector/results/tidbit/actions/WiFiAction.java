package com.motorola.camera.detector.results.tidbit.actions;

import android.os.Bundle;

import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.camera.Trigger;

/**
 * Connecting is not done here; the Wi-Fi bundle is handed to the state machine as an
 * ALWAYS_AWARE_CONNECT_WIFI trigger.
 */
public final class WiFiAction extends TidbitAction {
    public WiFiAction(Bundle data) {
        super(Resource.WIFI, data);
    }

    @Override // com.motorola.camera.detector.results.tidbit.actions.ITidbitAction
    public final void execute(EventListener eventObserver) {
        eventObserver.dispatchEvent(new Trigger(Trigger.Event.ALWAYS_AWARE_CONNECT_WIFI, this.mData, false));
    }
}
