/*
 * Guards shutter-button and stylus captures, and fails unless capture is allowed. mType 1 accepts
 * an untimed capture and mType 2 a timed one; both need CAPTURE_ACTION 0 or 1. Any other mType
 * returns false.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.Bundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger.TriggerType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

public final class ShutterButtonGuardRunnable implements GuardedTransitionRunnable {

    public final int mType;

    public ShutterButtonGuardRunnable(int type) {
        this.mType = type;
    }

    @Override
    public boolean canTransition(Object objContext, Object objEvent) {
        FsmContext context = (FsmContext) objContext;
        // The event must be a non-null Bundle. A missing CAPTURE_TRIGGER is null and fails both
        // equals checks.
        Bundle bundle = (Bundle) objEvent;
        TriggerType type = (TriggerType) bundle.getSerializable("CAPTURE_TRIGGER");
        boolean fromCaptureTrigger = TriggerType.SHUTTER_BTN.equals(type) || TriggerType.STYLUS.equals(type);
        if (!fromCaptureTrigger || !SettingsHelper.isCaptureAllowed()) {
            return false;
        }
        // Any non-zero TIMER counts as timed, so types 1 and 2 never both pass for one event.
        boolean timerEnabledCapture = bundle.getInt("TIMER", 0) != 0;
        int captureMode = (Integer) SettingsManager.get(SettingsManager.CAPTURE_ACTION).mValue;
        boolean zsl = ((1 == captureMode) || (0 == captureMode));
        // Types are numbered from 1
        switch (this.mType) {
            case 1:
                return zsl && !timerEnabledCapture;
            case 2:
                return zsl && timerEnabledCapture;
            default:
                return false;
        }
    }
}
