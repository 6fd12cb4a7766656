/*
 * Guard for single taps. It passes only when tapAllowed accepts the event Bundle, the trigger is
 * TOUCH, and the rule chosen by mType fits the capture action setting, timer, ROI lock and tap
 * position. SINGLE_TAP_UNLOCK can also clear the lock focus flag in the context's ROI bundle.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.graphics.PointF;
import android.os.BaseBundle;
import android.os.Bundle;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

public final class SingleTapGuardRunnable extends TapGuardTransitionRunnable {
    public final SingleTapCondition mType;

    /**
     * Which single-tap rule applies; canTransition (and LongPressGuardRunnable's single-tap
     * branch) match it by ordinal.
     */
    public enum SingleTapCondition {
        SINGLE_TAP_CAPTURE,
        SINGLE_TAP_ROI,
        SINGLE_TAP_TIMER,
        SINGLE_TAP_UNLOCK
    }

    public SingleTapGuardRunnable(SingleTapCondition type) {
        mType = type;
    }

    @Override
    public final boolean canTransition(Object context, Object object) {
        FsmContext fsmContext = (FsmContext) context;
        Bundle bundle = (Bundle) object;
        Trigger.TriggerType triggerType =
                (Trigger.TriggerType) bundle.getSerializable("CAPTURE_TRIGGER");
        boolean isSingleTap = Trigger.TriggerType.TOUCH.equals(triggerType);
        boolean result = false;

        if (tapAllowed(bundle) && isSingleTap) {
            // A missing TIMER key reads as 0, which counts as no timer.
            boolean captureTimerSet = bundle.getInt("TIMER", 0) != 0;
            int captureAction =
                    (Integer) SettingsManager.get(SettingsManager.CAPTURE_ACTION).mValue;
            // Capture action 1 counts as shutter and 0 as preview; any other value satisfies no
            // rule.
            boolean captureActionIsshutter = 1 == captureAction;
            boolean captureActionIsPreview = 0 == captureAction;
            BaseBundle roiBundle = fsmContext.getBundle(FsmContext.BundleType.ROI);
            boolean isRoiLocked =
                    (Boolean) SettingsManager.get(SettingsManager.ROI_LOCK).mValue;
            boolean isTapInPreview = false;
            boolean tapInAllowedArea = false;

            PointF location = (PointF) bundle.getParcelable("LOCATION");
            // Without a LOCATION both area flags stay false, so every rule fails, since each one
            // needs the tap inside the preview or the allowed area.
            if (location != null) {
                isTapInPreview = isTapInPreview(location);
                tapInAllowedArea = isInAllowedAreaForTapAnyWhere(location);
            }

            switch (mType.ordinal()) {
                case 0:

                    // Capture on tap needs the preview action, a tap in the allowed area, no timer
                    // and capture allowed; with a timer set, only SINGLE_TAP_TIMER can pass.
                    result = (captureActionIsPreview &&
                            tapInAllowedArea &&
                            captureTimerSet == false &&
                            SettingsHelper.isCaptureAllowed());
                    break;
                case 1:
                    result = (SettingsHelper.isAutoFocusTrackingEnabled() == false &&
                            SettingsHelper.isRoiSupported(
                                    fsmContext.isCliDisplay()) &&
                            isTapInPreview &&
                            isRoiLocked == false &&
                            captureActionIsshutter);
                    break;
                case 2:
                    result = (captureActionIsPreview && tapInAllowedArea && captureTimerSet);
                    break;
                case 3:
                    // The lock focus flag is cleared whenever ROI is locked and AF tracking is
                    // off, before and regardless of the outcome, so a tap outside the preview
                    // still clears it.
                    if (SettingsHelper.isAutoFocusTrackingEnabled() == false) {
                        if (isRoiLocked) {
                            roiBundle.putBoolean("LOCK_FOCUS_STATE", false);
                        }
                        result = (SettingsHelper.isRoiSupported(
                                fsmContext.isCliDisplay()) &&
                                isTapInPreview &&
                                isRoiLocked &&
                                captureActionIsshutter);
                    }
                    break;
            }
        }
        return result;
    }
}
