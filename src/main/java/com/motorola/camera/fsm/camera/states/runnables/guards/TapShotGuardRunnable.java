/*
 * Guards tap-to-capture transitions. The generic canTransition casts the context, and the typed
 * overload dispatches on classId. Both paths need CAPTURE_ACTION 0 and a LOCATION inside the
 * preview rectangle and off every visible keep-out. Neither checks the trigger type or the edge
 * margin used by tapAllowed.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.graphics.PointF;
import android.os.Bundle;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

public final class TapShotGuardRunnable extends TapGuardTransitionRunnable {
    // 0 checks the tap only, any other value also requires capture to be allowed
    public final int classId;

    @Override
    public final boolean canTransition(Object obj, Object arg) {
        switch (this.classId) {
            case 0:
                return canTransition((FsmContext) obj, arg);
            default:
                return canTransition((FsmContext) obj, arg);
        }
    }

    public final boolean canTransition(FsmContext context, Object arg) {
        if (this.classId != 0) {
            return canTransitionIfCaptureAllowed(context, (Bundle) arg);
        }
        Bundle event = (Bundle) arg;
        // equals(0) autoboxes 0, so this compares values, not references.
        boolean zsl = ((Integer) SettingsManager.get(SettingsManager.CAPTURE_ACTION).mValue).equals(0);
        PointF point = (PointF) event.getParcelable("LOCATION");
        boolean allowedLocation = false;
        // A missing LOCATION leaves allowedLocation false, and the guard rejects the event.
        if (point != null) {
            allowedLocation = TapGuardTransitionRunnable.isInAllowedAreaForTapAnyWhere(point);
        }
        if (!(zsl && allowedLocation)) {
            return false;
        }
        return true;
    }

    private boolean canTransitionIfCaptureAllowed(FsmContext context, Bundle event) {
        boolean zsl = ((Integer) SettingsManager.get(SettingsManager.CAPTURE_ACTION).mValue).equals(0);
        PointF point = (PointF) event.getParcelable("LOCATION");
        boolean allowedLocation = false;
        if (point != null) {
            allowedLocation = TapGuardTransitionRunnable.isInAllowedAreaForTapAnyWhere(point);
        }
        // Unlike classId 0, this path also rejects the tap when SettingsHelper reports that
        // capture is not allowed.
        if (!SettingsHelper.isCaptureAllowed() || !allowedLocation || !zsl) {
            return false;
        }
        return true;
    }

    public TapShotGuardRunnable(int classId) {
        this.classId = classId;
    }
}
