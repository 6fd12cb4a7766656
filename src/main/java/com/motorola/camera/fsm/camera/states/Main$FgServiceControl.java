package com.motorola.camera.fsm.camera.states;

import com.google.android.gms.internal.mlkit_vision_barcode.zzqo;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.service.CameraForegroundServiceManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

public final class Main$FgServiceControl extends CameraRunnable {
    public final boolean mEnter;

    public Main$FgServiceControl(boolean enter) {
        this.mEnter = enter;
    }

    @Override // com.motorola.camera.fsm.camera.CameraRunnable
    public final void run(StateKey stateKey, FsmContext fsmContext, Object obj) {
        super.run(stateKey, fsmContext, obj);
        // The setting is written only on devices that support background processing; elsewhere it
        // is left as it was.
        if (SettingsHelper.isBGServiceProcessingSupported()) {
            // Stored as 1 only when photo processing is also supported, otherwise 0.
            SettingsManager.set(SettingsManager.BG_SERVICE_PROCESSING, Integer.valueOf((SettingsHelper.isBGServiceProcessingSupported() && zzqo.isPhotosProcessingSupported()) ? 1 : 0));
        }
        // Entering adds the "Fg Service" request and leaving removes it, so enter and exit must be
        // paired with the same tag.
        if (this.mEnter) {
            CameraForegroundServiceManager.add("Fg Service");
        } else {
            CameraForegroundServiceManager.remove("Fg Service");
        }
    }
}
